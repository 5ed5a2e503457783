/*
 * Feeds refund records to a list view through BaseAdapter, inflating item_work_refund only for
 * views that are not recycled and caching the four TextViews in a tag holder. getView fills the
 * amount, a status label from getStatus, the remark with a fallback when it is empty, and the
 * apply date. The list is kept as given, with no copy.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.RefundListBean;
import com.garvitor.utils.NumberUtils;

import java.util.List;

public class WorkRefundAdapter extends BaseAdapter {
    Context context;
    List<RefundListBean> list;

    public WorkRefundAdapter(Context context, List<RefundListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view does not ask getView or getItem for any
        // position.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a fresh view is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag, which the cast below depends on.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work_refund, null);
            BorderItemLayout layout = new BorderItemLayout();

            layout.money = convertView.findViewById(R.id.money);
            layout.status = convertView.findViewById(R.id.status);
            layout.remark = convertView.findViewById(R.id.remark);
            layout.time = convertView.findViewById(R.id.time);

            convertView.setTag(layout);
        }

        BorderItemLayout layout = (BorderItemLayout)convertView.getTag();
        RefundListBean data = list.get(position);
        layout.money.setText(NumberUtils.numberToString(data.refundAmount, 2, true));
        layout.status.setText(getStatus(data.status));
        layout.remark.setText(TextUtils.isEmpty(data.remark) ? "无" : data.remark);
        layout.time.setText(data.applyDate);

        return convertView;
    }

    /**
     * Maps refund codes to labels: 10, 50 and 80 give the applied label, 30 and 70 the in-progress
     * label, 40 and 60 the failed label, and 20 the refunded label. Any other code keeps the
     * applied default.
     */
    private String getStatus(String status) {
        String ret = "已申请";

        switch (status) {
            case "10":
                ret = "已申请";
                break;
            case "20":
                ret = "已退款";
                break;
            case "30":
                ret = "退款中";
                break;
            case "40":
                ret = "退款失败";
                break;
            case "50":
                ret = "已申请";
                break;
            case "60":
                ret = "退款失败";
                break;
            case "70":
                ret = "退款中";
                break;
            case "80":
                ret = "已申请";
                break;
        }

        return ret;
    }

    /**
     * Per-row holder stored as the view tag, so findViewById runs once per inflated view.
     */
    class BorderItemLayout {
        public TextView money;
        public TextView status;
        public TextView remark;
        public TextView time;
    }
}
