/*
 * Lists SKUs for single selection and shows the checked icon only on the row whose skuId equals
 * the id given at construction. Rows use the shared selection layout with the unchecked icon
 * hidden, and views are reused through a holder kept in the row tag. The SKU list is held by
 * reference, so changes to it need notifyDataSetChanged before they show.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.LimsSkuBean;

import java.util.List;

public class SelectSkuAdapter extends BaseAdapter {
    private List<LimsSkuBean> list;
    private Context context;
    private long skuId;

    public SelectSkuAdapter(Context context, List<LimsSkuBean> list, long skuId) {
        this.context = context;
        this.list = list;
        this.skuId = skuId;
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BorderItemLayout layout;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_base, null);
            layout = new BorderItemLayout();
            layout.item_name = convertView.findViewById(R.id.item_name);
            layout.item_selected = convertView.findViewById(R.id.item_selected);
            layout.item_select_normal = convertView.findViewById(R.id.item_select_normal);

            convertView.setTag(layout);

        } else {
            layout = (BorderItemLayout) convertView.getTag();
        }
        LimsSkuBean item = list.get(position);
        // Only the checked icon is toggled; the unchecked one stays hidden on every row.
        layout.item_select_normal.setVisibility(View.GONE);
        // If skuId matches no entry, no row shows a checkmark. Both branches set visibility
        // because recycled rows keep their earlier state.
        if (skuId == item.skuId) { // 已选中
            layout.item_selected.setVisibility(View.VISIBLE);
        } else { // 未选中
            layout.item_selected.setVisibility(View.GONE);
        }
        layout.item_name.setText(item.skuName);
        return convertView;
    }

    class BorderItemLayout {
        public TextView item_name;
        public ImageView item_selected;
        public ImageView item_select_normal;
    }
}
