/*
 * Feeds a picker list of CarAttributeBean rows. Each row shows extend1 as its label and a tick
 * only where itemCode equals selectCode. Rows are recycled through a holder stored in the view's
 * tag. selectCode is set only in the constructor, so the adapter shows the selection that existed
 * when it was built.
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
import com.garvitor.bean.CarAttributeBean;

import java.util.ArrayList;

/**
 * Single-choice list of car attributes (attribute, plate colour or qualification). The row whose
 * itemCode equals selectCode is marked; selectCode may be null, then no row is marked.
 */
public class SelectCarAttributeAdapter extends BaseAdapter {
    private ArrayList<CarAttributeBean> list;
    private Context context;
    private String selectCode;

    public SelectCarAttributeAdapter(Context context, ArrayList<CarAttributeBean> list, String selectCode) {
        this.context = context;
        this.list = list;
        this.selectCode = selectCode;
    }

    @Override
    public int getCount() {
        // A null list behaves as an empty one.
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so positions are the only way to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BorderItemLayout layout;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered, and its holder is cached in
            // the tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_base, null);
            layout = new BorderItemLayout();
            layout.item_name = convertView.findViewById(R.id.item_name);
            layout.item_selected = convertView.findViewById(R.id.item_selected);
            layout.item_select_normal = convertView.findViewById(R.id.item_select_normal);
            convertView.setTag(layout);
        } else {
            layout = (BorderItemLayout) convertView.getTag();
        }
        // The unselected icon stays hidden; only the tick changes.
        layout.item_select_normal.setVisibility(View.GONE);
        CarAttributeBean item = list.get(position);
        // A row with a null itemCode is never marked, even when selectCode is null.
        if (item.itemCode != null && item.itemCode.equals(selectCode)) { // 已选中
            layout.item_selected.setVisibility(View.VISIBLE);
        } else { // 未选中
            // Hiding the tick here matters because a recycled row may still show it from its
            // previous position.
            layout.item_selected.setVisibility(View.GONE);
        }
        // The label is extend1, not the code that is matched.
        layout.item_name.setText(item.extend1);
        return convertView;
    }

    class BorderItemLayout {
        public TextView item_name;
        public ImageView item_selected;
        public ImageView item_select_normal;
    }
}
