/*
 * Lists third-level category entries as a name beside a checkbox whose state mirrors each entry's
 * isSelect flag. clearData empties the rows and redraws the list.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.ProductCateDetail;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class BuyIntentDetailAdapter  extends
        BaseQuickAdapter<ProductCateDetail.ThiCate, BaseViewHolder> {
    private Context mContext;

    public BuyIntentDetailAdapter(Context context) {
        super(R.layout.item_key_checkbox_right);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductCateDetail.ThiCate item) {
        helper.setText(R.id.name,item.productNameName);
        // The checkbox only reflects the model; this adapter writes nothing back to isSelect.
        helper.setChecked(R.id.checkbox,item.isSelect);
    }

    //清空数据并刷新列表
    public void clearData(){
        // Clears the adapter's own data list in place, then refreshes so no stale rows stay on
        // screen.
        getData().clear();
        notifyDataSetChanged();
    }
}
