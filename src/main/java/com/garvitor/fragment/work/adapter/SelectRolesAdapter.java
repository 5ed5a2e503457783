/*
 * Lists roles for multi-selection and shows a checked or unchecked icon on each row, depending on
 * whether a role with the same roleId is in the selection list. The selection list is held by
 * reference: setSelectList swaps it and refreshes, and changes the caller makes to the held list
 * show after the next refresh. Views are reused through a holder stored in each row's tag.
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
import com.garvitor.bean.EmployeeRoleListBean;

import java.util.ArrayList;
import java.util.List;

public class SelectRolesAdapter extends BaseAdapter {
    private List<EmployeeRoleListBean> list;
    private Context context;
    //已选择的角色
    private ArrayList<EmployeeRoleListBean> selectList;

    public SelectRolesAdapter(Context context, List<EmployeeRoleListBean> list, ArrayList<EmployeeRoleListBean> selectList) {
        this.context = context;
        this.list = list;
        this.selectList = selectList;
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

    public void setSelectList(ArrayList<EmployeeRoleListBean> selectList) {
        this.selectList = selectList;
        this.notifyDataSetChanged();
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
        EmployeeRoleListBean item = list.get(position);
        // Exactly one of the two icons is visible per row. Both are set on every bind because
        // recycled rows keep the previous row's visibility.
        if (isSelected(item.roleId)) { // 已选中
            layout.item_selected.setVisibility(View.VISIBLE);
            layout.item_select_normal.setVisibility(View.GONE);
        } else { // 未选中
            layout.item_selected.setVisibility(View.GONE);
            layout.item_select_normal.setVisibility(View.VISIBLE);
        }
        layout.item_name.setText(item.roleName);
        return convertView;
    }

    /**
     * Scans selectList by roleId, so each bind costs the size of selectList; duplicates do no harm
     * because the loop stops at the first match. selectList must not be null, or the for-each
     * throws NullPointerException.
     */
    private boolean isSelected(long id) {
        boolean isSelected = false;
        for (EmployeeRoleListBean bean : selectList) {
            if (bean.roleId == id) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    class BorderItemLayout {
        public TextView item_name;
        public ImageView item_selected;
        public ImageView item_select_normal;
    }
}
