/*
 * Feeds a ListView of product SKUs, marking as selected the one whose itemCode equals the skuId
 * given at construction. Each row shows the SKU's extend1 text. Views are reused through a
 * BorderItemLayout holder stored in the tag. The selection is fixed once the adapter is built,
 * because no method changes skuId.
 */
package com.garvitor.fragment.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.DeliverApplyDetailBean;

import java.util.List;

public class SelectProductAdapter extends BaseAdapter {

    private Context context;
    private List<DeliverApplyDetailBean.SkuItem> list;
    /**
     * Compared against each SkuItem.itemCode to decide which row shows the selected mark.
     */
    private String skuId;//默认选中


    public SelectProductAdapter(Context context, List<DeliverApplyDetailBean.SkuItem> list, String skuId) {
        this.context = context;
        this.list = list;
        this.skuId=skuId;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions run from 0 to getCount()-1, where a null list gives zero rows.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BorderItemLayout mBorderItemLayout = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_base, null);
            mBorderItemLayout = new BorderItemLayout();

            mBorderItemLayout.item_name = (TextView) convertView.findViewById(R.id.item_name);
            mBorderItemLayout.item_selected = (ImageView) convertView.findViewById(R.id.item_selected);
            mBorderItemLayout.item_select_normal = (ImageView) convertView.findViewById(R.id.item_select_normal);

            convertView.setTag(mBorderItemLayout);
        }
        mBorderItemLayout = (BorderItemLayout) convertView.getTag();

        DeliverApplyDetailBean.SkuItem mBean = list.get(position);
        // The normal mark is always hidden here, so unselected rows show no mark at all, unlike
        // SelectOrderAdapter.
        mBorderItemLayout.item_select_normal.setVisibility(View.GONE);
        // Called on skuId, so a null itemCode just gives no selection for that row.
        if (skuId.equals(mBean.itemCode)){
            mBorderItemLayout.item_selected.setVisibility(View.VISIBLE);
        }else {
            mBorderItemLayout.item_selected.setVisibility(View.GONE);
        }

        // The name shown comes from extend1, not from itemCode.
        String productName=mBean.extend1;
        mBorderItemLayout.item_name.setText(productName);
        return convertView;
    }

    /**
     * Holds the name view and the two mark views of one item_select_base row.
     */
    class BorderItemLayout {

        public TextView item_name;
        public ImageView item_selected;
        public ImageView item_select_normal;

    }
}
