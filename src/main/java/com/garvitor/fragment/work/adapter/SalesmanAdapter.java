/*
 * Feeds a list widget with salesman rows showing name, products and mobile number, reusing
 * inflated views through a holder stored in the view tag. The list is kept by reference, so the
 * caller must call notifyDataSetChanged after changing it. Tapping the phone number hands the
 * mobile number to UIUtils.callPhone.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.SalesmanListBean;
import com.garvitor.utils.UIUtils;

import java.util.List;

public class SalesmanAdapter extends BaseAdapter {
    private List<SalesmanListBean> list;
    private Context context;

    public SalesmanAdapter(Context context, List<SalesmanListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
        // findViewById runs only when a new row is inflated; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_salesman, null);
            layout = new BorderItemLayout();
            layout.name = convertView.findViewById(R.id.name);
            layout.product = convertView.findViewById(R.id.product);
            layout.phone = convertView.findViewById(R.id.phone);
            convertView.setTag(layout);
        } else {
            layout = (BorderItemLayout) convertView.getTag();
        }
        SalesmanListBean item = list.get(position);
        layout.name.setText(item.salesmanName);
        StringBuilder productNames = new StringBuilder();
        // Joins product names with "、": for ["A","B"] the loop builds "A、B、" and the trailing
        // separator is deleted, leaving "A、B". An empty list leaves an empty string.
        if(item.prodnameNameList!=null){
            for (String product:item.prodnameNameList) {
                productNames.append(product);
                productNames.append("、");
            }
            if(productNames.length()>0){
                productNames.deleteCharAt(productNames.length()-1);
            }
        }
        layout.product.setText(productNames.toString());
        layout.phone.setText(item.mobile);
        // The listener is replaced on every bind, so a recycled row calls the number of its
        // current item.
        layout.phone.setOnClickListener(v -> UIUtils.callPhone(context,item.mobile));
        return convertView;
    }

    class BorderItemLayout {
        public TextView name;
        public TextView product;
        public TextView phone;
    }
}
