/*
 * Lists warehouses in a ListView and marks the one whose warehouseId equals the wareId given at
 * construction. Names come from warehouseName. Views are reused through a BorderItemLayout holder
 * kept in the tag, so each bind must reset visibility for both states. The selection cannot change
 * after construction.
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

public class SelectWareHouseAdapter extends BaseAdapter {

    private Context context;
    private List<DeliverApplyDetailBean.WarehouseItem> wareList;
    /**
     * Matched against each WarehouseItem.warehouseId; the match shows the selected mark.
     */
    private String wareId;//默认选中仓库的id


    public SelectWareHouseAdapter(Context context, List<DeliverApplyDetailBean.WarehouseItem> wareList,String wareId) {
        this.context = context;
        this.wareList = wareList;
        this.wareId=wareId;
    }

    @Override
    public int getCount() {
        if (wareList == null) {
            return 0;
        }
        // A null list gives zero rows rather than an exception.
        return wareList.size();
    }

    @Override
    public Object getItem(int position) {
        return wareList.get(position);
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

        // The normal mark stays hidden on every row, so only the selected warehouse shows any
        // mark.
        mBorderItemLayout.item_select_normal.setVisibility(View.GONE);
        DeliverApplyDetailBean.WarehouseItem mBean = wareList.get(position);

        //是否是已经确认的仓库
        if (wareId.equals(mBean.warehouseId)){
            mBorderItemLayout.item_selected.setVisibility(View.VISIBLE);
        }else {
            mBorderItemLayout.item_selected.setVisibility(View.GONE);
        }

        mBorderItemLayout.item_name.setText(mBean.warehouseName);
        return convertView;
    }

    /**
     * Holds the name and mark views of one item_select_base row.
     */
    class BorderItemLayout {

        public TextView item_name;
        public ImageView item_selected;
        public ImageView item_select_normal;

    }
}
