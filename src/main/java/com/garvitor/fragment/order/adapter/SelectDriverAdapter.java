/*
 * Lists drivers in a ListView-style BaseAdapter, showing each driver's name, ID card and phone. A
 * null list counts as zero rows. getView follows the holder pattern: the first inflation stores a
 * BorderItemLayout in the view's tag, and later reuse reads that holder back instead of looking up
 * the child views again.
 */
package com.garvitor.fragment.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.DriverListBean;

import java.util.List;

public class SelectDriverAdapter extends BaseAdapter {

    private Context context;
    private List<DriverListBean> list;


    public SelectDriverAdapter(Context context, List<DriverListBean> list) {
        this.context = context;
        this.list = list;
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
        // Returns the bean at that position; getCount bounds the positions the list asks for.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_driver_select, null);
            mBorderItemLayout = new BorderItemLayout();

            mBorderItemLayout.name = (TextView) convertView.findViewById(R.id.name);
            mBorderItemLayout.id_card = (TextView) convertView.findViewById(R.id.id_card);
            mBorderItemLayout.mobile = (TextView) convertView.findViewById(R.id.mobile);
            convertView.setTag(mBorderItemLayout);
        }
        // This read covers both paths: the holder just created and tagged, or the one already
        // stored on a recycled view.
        mBorderItemLayout = (BorderItemLayout) convertView.getTag();

        DriverListBean mDriverListBean = list.get(position);
        mBorderItemLayout.name.setText(mDriverListBean.personName);
        mBorderItemLayout.id_card.setText(mDriverListBean.personIdcard);
        mBorderItemLayout.mobile.setText(mDriverListBean.personPhone);
        return convertView;
    }

    /**
     * Caches the three TextViews of one item_driver_select row.
     */
    class BorderItemLayout {

        public TextView name;
        public TextView id_card;
        public TextView mobile;

    }
}
