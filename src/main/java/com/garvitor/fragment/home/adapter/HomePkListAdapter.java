/*
 * Binds PkInfo.Results entries to a home-page card, choosing the status label, its background and
 * the figures shown from the status code. Rows with status "20" also get a countdown when the
 * start is at most five minutes away. A row bound in its last second posts
 * PK_LIST_HOME_COUNT_DOWN_STOP on EventBus. The countdown is computed from the clock at bind time,
 * so its digits change only when the row is bound again.
 */
package com.garvitor.fragment.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.PkInfo;
import com.garvitor.message.WHEvent;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class HomePkListAdapter extends BaseQuickAdapter<PkInfo.Results, BaseViewHolder> {
    private Context mContext;
    public HomePkListAdapter(Context context) {
        super(R.layout.item_home_pk_info);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PkInfo.Results item) {
        TextView mTitle = helper.getView(R.id.pk_name);
        TextView mState = helper.getView(R.id.status);
        View time_view = helper.getView(R.id.time_view);
        TextView time_title = helper.getView(R.id.time_title);
        TextView time_hour = helper.getView(R.id.time_hour);
        TextView time_minuter = helper.getView(R.id.time_minuter);
        TextView time_second = helper.getView(R.id.time_second);
        TextView pk_code = helper.getView(R.id.pk_code);
        TextView item_text_title1 = helper.getView(R.id.item_text_title1);
        TextView item_text_title2 = helper.getView(R.id.item_text_title2);
        TextView item_num1 = helper.getView(R.id.item_num1);
        TextView item_num2 = helper.getView(R.id.item_num2);
        TextView publish_time = helper.getView(R.id.publish_time);
        // Row views are reused, so the countdown block is hidden and both captions are reset
        // before the switch. Without this, a row bound after a "20" or "50" row could keep that
        // row's countdown or its deal-price captions.
        time_view.setVisibility(View.GONE);
        item_text_title1.setText("竞价总量");
        item_text_title2.setText("起拍价");
        item_num1.setText(item.quantity + "吨");
        item_num2.setText(item.startPrice + "元/吨");
        String status = item.status;
        // status must not be null, because a switch on a null String throws NullPointerException.
        // Unknown codes fall to default and keep the quantity and start-price figures.
        switch (status) {
            case "10":
                mState.setText("待发布");
                mState.setBackgroundResource(R.drawable.pk_info_item_red_bg);
                break;
            case "20":
                mState.setText("即将开始");
                mState.setBackgroundResource(R.drawable.pk_info_item_red_bg);
                time_view.setVisibility(View.VISIBLE);
                time_title.setText("距开始");
                // validBeginDate is read as epoch milliseconds held in a string. A non-numeric
                // value makes Long.parseLong throw.
                long leftTime = Long.parseLong(item.validBeginDate) - System.currentTimeMillis();
                // 小于5分钟，显示倒计时
                if (leftTime > 0 && leftTime <= 5 * 60 * 1000) {
                    time_hour.setText("00");
                    // The window is 5 * 60 * 1000 = 300000 ms. For leftTime = 125000, minuter =
                    // 125 / 60 = 2 and second = 125 % 60 = 5, so the display reads 00:02:05. The
                    // hour field is always "00" because the window is under an hour.
                    long minuter = leftTime / 1000 / 60;
                    long second = leftTime / 1000 % 60;
                    time_minuter.setText((minuter < 10 ? "0" : "") + minuter);
                    time_second.setText((second < 10 ? "0" : "") + second);
                    // 倒计时0秒时，通知倒计时结束
                    if (leftTime > 0 && leftTime < 1000 && TextUtils.equals(item.status, "20")) {
                        EventBus.getDefault().post(new WHEvent(WHEvent.PK_LIST_HOME_COUNT_DOWN_STOP));
                    }
                } else {
                    time_view.setVisibility(View.GONE);
                }
                break;
            case "30":
                mState.setText("竞价中");
                mState.setBackgroundResource(R.drawable.pk_info_item_blue_bg);
                break;
            case "40":
                mState.setText("评标中");
                mState.setBackgroundResource(R.drawable.pk_info_item_blue_bg);
                break;
            case "50":
                mState.setText("已结束");
                mState.setBackgroundResource(R.drawable.pk_info_item_grey_bg);
                item_text_title1.setText("成交底价");
                item_text_title2.setText("成交高价");
                item_num1.setText(item.dealPriceMin + "元/吨");
                item_num2.setText(item.dealPriceMax + "元/吨");
                break;
            default:
                break;
        }
        mTitle.setText(item.auDescription);
        pk_code.setText(item.auCode);
        publish_time.setText(item.validBeginDateStr + " " + item.validBeginTimeStr + "~" + item.validEndDateStr);
    }
}
