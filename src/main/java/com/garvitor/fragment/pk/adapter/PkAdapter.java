/*
 * Binds each auction entry to a row of item_pk_info inside a RecyclerView list. convert looks up
 * the row's views and stores them in instance fields. It then sets the action button, the status
 * badge, a short countdown, the quantity and price lines, the image and the deal flag from the
 * entry. setItemEnable reads those same fields to switch the main text between dark and grey, so
 * it only affects the row currently being bound and must run after the lookups. When a bind falls
 * in the last second before a pending auction opens, it posts an event on the default EventBus.
 */
package com.garvitor.fragment.pk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.PkInfo;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.DateUtil;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.LogUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 竞拍列表Adapter
 */
public class PkAdapter extends BaseQuickAdapter<PkInfo.Results, BaseViewHolder> {
    /**
     * These view fields are overwritten on every convert call, so they point at the views of the
     * row most recently bound and carry no per-row state between binds.
     */
    private Context mContext;
    private TextView mTitle;
    private TextView mPromiseMoney;
    private ImageView mHeaderImg;
    private TextView mState;
    private TextView mDate;
    private TextView mTotal;
    private TextView mStartWeight;
    private TextView mStartWeightMoney;
    private TextView mStartPrice;
    private TextView mCompany;
    private TextView mPkDate;

    private ImageView mFlag; // 拍卖是否成功标识

    /**
     * The context is kept for resolving colours in setItemEnable and for image loading, and the
     * list is handed to the base adapter as its data.
     */
    public PkAdapter(Context context, List<PkInfo.Results> list) {
        super(R.layout.item_pk_info, list);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PkInfo.Results item) {
        mTitle = helper.getView(R.id.title);
        mPromiseMoney = helper.getView(R.id.promise_money);
        mHeaderImg = helper.getView(R.id.header_img);
        mState = helper.getView(R.id.state);
        mDate = helper.getView(R.id.date);
        mTotal = helper.getView(R.id.total);
        mStartWeight = helper.getView(R.id.start_weight);
        mStartWeightMoney = helper.getView(R.id.start_weight_money);
        mStartPrice = helper.getView(R.id.start_price);
        mCompany = helper.getView(R.id.company);
        mPkDate = helper.getView(R.id.pk_date);
        mFlag = helper.getView(R.id.flag);
        helper.addOnClickListener(R.id.promise_money);
        int role = App.getUserRole();
        if (role == 0 || role == 1) {
            helper.setGone(R.id.promise_money, true);
        } else {
            helper.setGone(R.id.promise_money, false);
        }
        // The button is offered only when payDeposit is 1, the user is logged in and status is
        // "20". For example, depositRatio 500 shows the deposit-payment label, while 0 shows the
        // sign-up label with a different background.
        if (item.payDeposit == 1 && App.isLogin() && TextUtils.equals(item.status, "20")) {
            if (item.depositRatio > 0) {
                mPromiseMoney.setVisibility(View.VISIBLE);
                mPromiseMoney.setText("缴纳保证金");
                mPromiseMoney.setEnabled(true);
                mPromiseMoney.setBackgroundResource(R.drawable.pk_btn_bg);
            } else {
                mPromiseMoney.setVisibility(View.VISIBLE);
                mPromiseMoney.setText("报名");
                mPromiseMoney.setEnabled(true);
                mPromiseMoney.setBackgroundResource(R.drawable.bg_2973e4_corner_14);
            }
        } else {
            mPromiseMoney.setVisibility(View.GONE);
            // Re-enabling the hidden button keeps a recycled row from inheriting the disabled
            // state that the parFlag branch set for an earlier entry.
            mPromiseMoney.setEnabled(true);
        }
        // Runs after the block above and overrides it, so a participated entry always shows the
        // disabled button, even when the previous conditions had hidden it.
        if (item.parFlag == 1) {
            mPromiseMoney.setText("已参与");
            mPromiseMoney.setBackgroundResource(R.drawable.pk_btn_bg_disable);
            mPromiseMoney.setVisibility(View.VISIBLE);
            mPromiseMoney.setEnabled(false);
        }
        // The text colour is reset first; "50" and the isDeal branch below grey it again, so a
        // recycled row never keeps the colour of an earlier row.
        setItemEnable(true);
        // A status outside "10" to "50" matches no case, so the badge keeps whatever text and
        // background the recycled view already had.
        switch (item.status) {
            case "10":
                mState.setText("待发布");
                mState.setBackgroundResource(R.drawable.pk_btn_time_red_bg);
                break;
            case "20":
                mState.setText("即将开始");
                mState.setBackgroundResource(R.drawable.pk_btn_time_red_bg);
                setItemEnable(true);
                break;
            case "30":
                mState.setText("竞价中");
                mState.setBackgroundResource(R.drawable.pk_btn_time_bule_bg);
                break;
            case "40":
                mState.setText("评标中");
                mState.setBackgroundResource(R.drawable.pk_btn_time_bule_bg);
                break;
            case "50":
                mState.setText("已结束");
                mState.setBackgroundResource(R.drawable.pk_btn_time_half_bg);
                setItemEnable(false);
                break;
        }
        // 距开始不足5分钟时显示倒计时
        long now = Long.parseLong(item.validBeginDate) - System.currentTimeMillis();
        if (now > 0 && now <= 5 * 60 * 1000) {
            // The window caps now at 300000 ms, so the int cast cannot overflow. For example,
            // 125400 ms left passes 125 seconds to the formatter.
            mDate.setText(DateUtil.formatCostTime1((int) now / 1000));
            mDate.setVisibility(View.VISIBLE);
            // Fires only if a bind happens within the final second of a status "20" entry, so
            // whether the event is posted depends on how often the list is rebound.
            if (now > 0 && now < 1000 && TextUtils.equals(item.status, "20")) {
                LogUtils.d("qifa", "倒计时结束刷新");
                EventBus.getDefault().post(new WHEvent(WHEvent.PK_TAB_LIST_COUNT_DOWN_STOP));
            }
        } else {
            mDate.setVisibility(View.GONE);
        }
        mTitle.setText(item.auDescription);
        mTotal.setText("竞拍总量：" + item.quantity + "吨");
        mStartWeight.setText("起拍量：" + item.quantityMin + "吨");
        mStartWeightMoney.setText("保证金：" + item.depositRatio + "元");
        mStartPrice.setText("起拍价：" + item.startPrice + "元");
        mCompany.setText("中标公司数： " + item.discussDealCount + "家");
        // The begin date and time are joined, then the end date alone, giving start date, start
        // time, a dash and the end date.
        mPkDate.setText("竞拍时间：" + item.validBeginDateStr + " " + item.validBeginTimeStr + " - " + item.validEndDateStr);
        GlideUtils.loadRoundImg(mContext, item.spuPicturePath, mHeaderImg, 12);
        // Both deal outcomes replace the three starting-figure lines with the deal's low price,
        // high price and tonnage and grey the row. Only the flag image differs between them.
        if (item.isDeal == 2) { // 是否成交 1-否 2-是
            mFlag.setVisibility(View.VISIBLE);
            mFlag.setImageResource(R.mipmap.ic_got_win);
            mStartWeight.setText("成交底价：" + item.dealPriceMin + "元");
            mStartWeightMoney.setText("成交高价：" + item.dealPriceMax + "元");
            mStartPrice.setText("成交吨数：" + item.dealQuantityTotal + "吨");
            setItemEnable(false);
        } else if (item.isDeal == 1) {
            mFlag.setVisibility(View.VISIBLE);
            mFlag.setImageResource(R.mipmap.ic_no_got);
            mStartWeight.setText("成交底价：" + item.dealPriceMin + "元");
            mStartWeightMoney.setText("成交高价：" + item.dealPriceMax + "元");
            mStartPrice.setText("成交吨数：" + item.dealQuantityTotal + "吨");
            setItemEnable(false);
        } else {
            // Hiding the flag here clears a flag that a settled entry left on a recycled view.
            mFlag.setVisibility(View.GONE);
        }
    }

    // item文字颜色，false时置灰
    private void setItemEnable(boolean isEnable) {
        // Only the seven descriptive text views change, while the badge, countdown and action
        // button keep their own styling. This reads fields assigned in convert, so calling it
        // before those lookups would colour the previously bound row.
        if (isEnable) {
            mTitle.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            mTotal.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            mStartWeight.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            mStartWeightMoney.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            mStartPrice.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            mCompany.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            mPkDate.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        } else {
            mTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            mTotal.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            mStartWeight.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            mStartWeightMoney.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            mStartPrice.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            mCompany.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            mPkDate.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
    }

}
