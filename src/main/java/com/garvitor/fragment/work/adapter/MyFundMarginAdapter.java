/*
 * Lists margin transactions, each showing a title, an optional remark, a date, a status label and
 * an amount. The title is auCode; when auCode is empty, a transfer-in or transfer-out label is
 * chosen from status "40" or "50". Types 3 and 4 hide the remark line. getStatus turns the status
 * code into its label.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.garvitor.R;
import com.garvitor.bean.FinanceMarginBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class MyFundMarginAdapter extends BaseQuickAdapter<FinanceMarginBean,BaseViewHolder> {

    private Context mContext;
    private int type;

    public MyFundMarginAdapter(Context context, int type) {
        super(R.layout.item_keep_money);
        mContext = context;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, FinanceMarginBean item) {
        // Example: an empty auCode with status "40" gets the transfer-in title. An empty auCode
        // with status "10" keeps the empty auCode as its title.
        String title = item.auCode;
        if (TextUtils.isEmpty(title)) {
            if ("40".equals(item.status)) {
                title = "保证金转入";
            } else if ("50".equals(item.status)) {
                title = "保证金转出";
            }
        }

        helper.setText(R.id.title, title);
        // A null or empty remark shows a placeholder instead, so the line is never blank.
        String remark = TextUtils.isEmpty(item.remark) ? "无" : item.remark;
        if (type == 3 || type == 4) {
            helper.setGone(R.id.message, false);
        } else {
            helper.setGone(R.id.message, true);
            helper.setText(R.id.message, "备注：" + remark);
        }
        helper.setText(R.id.date, item.optionDate);
        helper.setText(R.id.state, getStatus(item.status));
        helper.setText(R.id.money, "￥ " + NumberUtils.numberToString(item.marginAmount, 2, true));
    }

    /**
     * A null or empty code, "10", and any unlisted code all return the frozen label.
     */
    private String getStatus(String status) {
        String statusStr = "已冻结";
        if (TextUtils.isEmpty(status)) {
            return statusStr;
        }

        switch (status) {
            case "10":
                statusStr = "已冻结";
                break;
            case "20":
                statusStr = "已解冻";
                break;
            case "30":
                statusStr = "已扣除";
                break;
            case "40":
                statusStr = "已转入";
                break;
            case "50":
                statusStr = "已转出";
                break;
            default:
                break;
        }
        return statusStr;
    }
}
