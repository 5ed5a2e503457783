/*
 * Displays submitted offers as detail rows: a status badge from wonFlag, a rank or "my bid" label,
 * price, quantity, won quantity and time, on alternating backgrounds.
 */
package com.garvitor.fragment.pk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.PkDetailInfo;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

/**
 * 已报明细
 */
public class PkStateAdapter extends BaseQuickAdapter<PkDetailInfo.PkState, BaseViewHolder> {

    /**
     * Overwritten by initView on every bind, so they refer only to the current row's views.
     */
    private TextView mState, mIndex, mPrice, mPriceNumber, mIntoNumber, mTime;

    private Context mContext;

    public PkStateAdapter(Context context, List<PkDetailInfo.PkState> data) {
        super(R.layout.item_pk_price_2, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PkDetailInfo.PkState item) {
        initView(helper);

        // Flags 0, 1 and 3 each set text, background and text color; any other value leaves the
        // badge as the recycled view last showed it.
        switch (item.wonFlag) {
            case 0:
                mState.setText("淘汰");
                mState.setBackgroundResource(R.drawable.bg_dadada_corner_9);
                mState.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                break;
            case 1:
                mState.setText("入围");
                mState.setBackgroundResource(R.drawable.bg_802973e4_corner_9);
                mState.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case 3:
                mState.setText("领先");
                mState.setBackgroundResource(R.drawable.bg_2973e4_corner_9);
                mState.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
        }

        // Odd adapter positions get the white rounded-bottom background and even positions the
        // color_e5efff background, which stripes the list.
        if ((helper.getAdapterPosition() & 1) == 1) {
            helper.itemView.setBackgroundResource(R.drawable.white_bottom_corner_8_bg);
        } else {
            helper.itemView.setBackgroundResource(R.color.color_e5efff);
        }
        // An extend5 equal to "1" is shown as the user's own bid in the accent color; any other
        // value is shown as given.
        if (TextUtils.equals("1", item.extend5)) {
            mIndex.setText("我的出价");
            mIndex.setTextColor(mContext.getResources().getColor(R.color.color_2973E4));
        } else {
            mIndex.setText(item.extend5);
            mIndex.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        mPrice.setText("￥" + item.confirmPrice);
        mPriceNumber.setText(item.confirmQuantity + "");
        mIntoNumber.setText(item.wonQuantity + "");
        // Shows the second space-separated token of confirmTime; a value without a space makes
        // index 1 out of range, and the bind throws.
        mTime.setText(item.confirmTime.split(" ")[1]);
    }

    private void initView(BaseViewHolder helper) {
        mState = helper.getView(R.id.state);
        mIndex = helper.getView(R.id.index);
        mPrice = helper.getView(R.id.price);
        mPriceNumber = helper.getView(R.id.price_number);
        mIntoNumber = helper.getView(R.id.into_number);
        mTime = helper.getView(R.id.time);
    }
}
