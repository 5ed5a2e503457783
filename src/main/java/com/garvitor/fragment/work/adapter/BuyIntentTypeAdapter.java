/*
 * Renders second-level category entries as name labels whose selected state follows each entry's
 * isSelect flag.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.ProductCateDetail;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class BuyIntentTypeAdapter  extends
        BaseQuickAdapter<ProductCateDetail.SecCate, BaseViewHolder> {
    private Context mContext;

    public BuyIntentTypeAdapter(Context context) {
        super(R.layout.item_buy_intent_type);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductCateDetail.SecCate item) {
        helper.setText(R.id.name,item.shopTypeName);
        TextView nameTv = helper.getView(R.id.name);
        // The state is set on every bind, true or false, so a recycled label never carries over
        // the previous row's selection.
        nameTv.setSelected(item.isSelect);

    }
}
