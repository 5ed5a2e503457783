/*
 * Binds selling-company entries to rows of the company picker layout, showing the entry's extend
 * text as the name along with its item code.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.fragment.work.bean.SellCompBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class SelectSellCompAdapter extends BaseQuickAdapter<SellCompBean, BaseViewHolder> {
    private Context context;

    public SelectSellCompAdapter(Context context) {
        super(R.layout.item_select_company);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SellCompBean item) {
        helper.setText(R.id.name, item.extend);
        helper.setText(R.id.code, item.itemCode);

        // Both calls pass false whatever the item, so the checked icon and the code view get the
        // same visibility on every row.
        helper.setGone(R.id.item_selected, false);
        helper.setGone(R.id.code, false);
    }
}
