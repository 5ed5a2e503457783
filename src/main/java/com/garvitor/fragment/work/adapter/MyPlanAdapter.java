/*
 * Fills each weekly plan row with the product, plan start and end dates, order type, salesman, and
 * the order and shipping figures. Tonnages are formatted with 3 digits and percentages with 2
 * before their unit suffix is appended. The LK-suffixed fields feed the completed-weight and
 * completion-ratio views named by their view ids, for example orderTypeLK into
 * order_complete_weight.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.PlanListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class MyPlanAdapter extends BaseQuickAdapter<PlanListBean, BaseViewHolder> {
    private Context mContext;

    public MyPlanAdapter(Context context) {
        super(R.layout.item_sales_state);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanListBean item) {
        helper.setText(R.id.product_name, item.prodnameName);
        helper.setText(R.id.start_date, StringUtils.getStringDate(item.weekPlanStart));
        helper.setText(R.id.end_date, StringUtils.getStringDate(item.weekPlanEnd));
        helper.setText(R.id.order_type, getOrderType(item.orderType));
        helper.setText(R.id.salesmen_name, item.salemanName);
        helper.setText(R.id.order_weight, NumberUtils.numberToString(item.orderAmount,3)+"吨");
        helper.setText(R.id.order_complete_weight, NumberUtils.numberToString(item.orderTypeLK,3)+"吨");
        helper.setText(R.id.complete_scale, NumberUtils.numberToString(item.unitIdLK,2)+"%");
        helper.setText(R.id.send_weight, NumberUtils.numberToString(item.billAmount,3)+"吨");
        helper.setText(R.id.send_complete_weight, NumberUtils.numberToString(item.planTypeLK,3)+"吨");
        helper.setText(R.id.send_scale, NumberUtils.numberToString(item.unitNameLK,2)+"%");
    }

    /**
     * Maps order type codes 10 to 50 to display labels; any other code keeps the default, which is
     * the same label as 10. status must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private String getOrderType(String status) {
        String type = "现货订单";
        switch (status) {
            case "10":
                type = "现货订单";
                break;
            case "20":
                type = "月度订单";
                break;
            case "30":
                type = "半月订单";
                break;
            case "40":
                type = "同业订单";
                break;
            case "50":
                type = "竞价订单";
                break;
        }
        return type;
    }
}
