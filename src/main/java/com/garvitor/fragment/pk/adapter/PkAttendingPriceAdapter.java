/*
 * Shows one nested row per earlier bid, with its confirmed price in yuan and quantity in tons,
 * taken from the list passed to the constructor.
 */
package com.garvitor.fragment.pk.adapter;

import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.PkParticipating;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

/**
 * 竞价
 */
public class PkAttendingPriceAdapter extends BaseQuickAdapter<PkParticipating.UserDiscussAo, BaseViewHolder> {
    /**
     * Reassigned on every bind, so these point only at the row bound most recently.
     */
    private TextView mPrice, mWeight;

    /**
     * The list is handed to the base adapter as its data set.
     */
    public PkAttendingPriceAdapter(List<PkParticipating.UserDiscussAo> data) {
        super(R.layout.item_price_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PkParticipating.UserDiscussAo item) {
        initView(helper);

        mPrice.setText(item.confirmPrice + "元");
        mWeight.setText(item.confirmQuantity + "吨");
    }

    private void initView(BaseViewHolder helper) {
        mPrice = helper.getView(R.id.price);
        mWeight = helper.getView(R.id.weight);
    }
}
