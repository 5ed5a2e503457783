/*
 * Binds refund applications to list rows: amount, status label, remark, apply date, and the edit
 * and detail views registered as child clicks. getStatus turns the status code into a label, and
 * the same code decides the edit view's visibility.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.garvitor.R;
import com.garvitor.bean.RefundListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class MyRefundAdapter extends BaseQuickAdapter<RefundListBean, BaseViewHolder> {
    private Context mContext;

    public MyRefundAdapter(Context context) {
        super(R.layout.item_my_refund);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RefundListBean item) {
        helper.setText(R.id.money, NumberUtils.numberToString(item.refundAmount, 2,true));
        helper.setText(R.id.status, getStatus(item.status));
        String remark;
        // An empty or null remark shows the placeholder label instead of a blank.
        if(TextUtils.isEmpty(item.remark)){
            remark = "无";
        }else{
            remark = item.remark;
        }
        helper.setText(R.id.remark, remark);
        helper.setText(R.id.time, item.applyDate);

        // Codes 40 and 60 are the two that getStatus labels as failed; the edit view's setGone
        // flag follows this test.
        if ("40".equals(item.status) || "60".equals(item.status)){
            helper.setGone(R.id.edit,true);
        }else{
            helper.setGone(R.id.edit,false);
        }
        helper.addOnClickListener(R.id.edit, R.id.detail);
    }

    /**
     * Several codes share a label: 10, 50 and 80 show applied, 30 and 70 in progress, and 40 and
     * 60 failed. Unknown codes fall back to the applied label, and status must not be null or the
     * switch throws NullPointerException.
     */
    private String getStatus(String status) {
        String currentStatus = "已申请";
        switch (status) {
            case "10":
                currentStatus = "已申请";
                break;
            case "20":
                currentStatus = "已退款";
                break;
            case "30":
                currentStatus = "退款中";
                break;
            case "40":
                currentStatus = "退款失败";
                break;
            case "50":
                currentStatus = "已申请";
                break;
            case "60":
                currentStatus = "退款失败";
                break;
            case "70":
                currentStatus = "退款中";
                break;
            case "80":
                currentStatus = "已申请";
                break;
        }
        return currentStatus;
    }
}
