/*
 * Lists salesmen for single selection and shows the checked icon only on the row whose salesmanId
 * equals the id given at construction. It reuses the shared selection row layout but hides the
 * unchecked icon on every row, so unselected rows show no icon. The list is held by reference, and
 * selectId never changes after construction.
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
import com.garvitor.bean.RefundApplyBean;

import java.util.List;

public class SelectSalesmanAdapter extends BaseAdapter {
    private List<RefundApplyBean.SalesmenInfo> list;
    private Context context;
    private long selectId;

    public SelectSalesmanAdapter(Context context, List<RefundApplyBean.SalesmenInfo> list, long selectId) {
        this.context = context;
        this.list = list;
        this.selectId = selectId;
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
        // The shared layout's unchecked icon is not used here.
        layout.item_select_normal.setVisibility(View.GONE);
        RefundApplyBean.SalesmenInfo item = list.get(position);
        // salesmanId and selectId are compared as numbers; if no entry matches, no row shows the
        // checked icon.
        if (item.salesmanId == selectId) { // 已选中
            layout.item_selected.setVisibility(View.VISIBLE);
        } else { // 未选中
            layout.item_selected.setVisibility(View.GONE);
        }
        layout.item_name.setText(item.salesmanName);
        return convertView;
    }

    class BorderItemLayout {
        public TextView item_name;
        public ImageView item_selected;
        public ImageView item_select_normal;
    }
}
