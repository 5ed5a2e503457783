/*
 * A BaseAdapter that shows one row per compensation fund record. Each row holds a group name and
 * the available, frozen and negative frozen amounts, each behind a yuan sign. The list from the
 * constructor or setNewData is kept by reference, and getCount treats null as empty. getView
 * reuses rows through a holder stored in each view's tag.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.FinanceCompensationBean;
import com.garvitor.utils.NumberUtils;

import java.util.List;

public class MyFundCompensationAdapter extends BaseAdapter {
    private Context context;
    private List<FinanceCompensationBean> list;

    public MyFundCompensationAdapter(Context context, List<FinanceCompensationBean> paybills) {
        this.context = context;
        this.list = paybills;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Swaps the list reference and redraws; passing null yields zero rows.
     */
    public void setNewData(List<FinanceCompensationBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BorderItemLayout ci = null;

        // Views are looked up only when the row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_keep_all_money, null);
            ci = new BorderItemLayout();
            ci.name = (TextView) convertView.findViewById(R.id.name);
            ci.visible_money = (TextView) convertView.findViewById(R.id.visible_money);
            ci.freeze_money = (TextView) convertView.findViewById(R.id.freeze_money);
            ci.freeze_money1 = (TextView) convertView.findViewById(R.id.freeze_money1);
            convertView.setTag(ci);
        }

        // The holder is read back from the tag in both cases, so new and recycled rows follow the
        // same path.
        ci = (BorderItemLayout) convertView.getTag();

        FinanceCompensationBean data = list.get(position);

        ci.name.setText(data.maralGroupt);
        // All three amounts use the same NumberUtils call with 2 and true, so they format alike.
        ci.visible_money.setText("￥ " + NumberUtils.numberToString(data.availableAmount, 2, true));
        //冻结资金
        ci.freeze_money.setText("￥ " + NumberUtils.numberToString(data.frozenAmount, 2, true));
        //负数冻结
        ci.freeze_money1.setText("￥ " + NumberUtils.numberToString(data.negativeFrozenAmount, 2, true));

        return convertView;
    }

    /**
     * Holds one row's four TextViews so getView avoids repeated findViewById calls.
     */
    class BorderItemLayout {
        public TextView name, visible_money, freeze_money,freeze_money1;
    }

}
