/*
 * Binds each LogisticsListBean, a delivery application, into the item_express_info row, filling
 * the header, status and weight with fixed text for the pending-confirmation state. The
 * distributionType code decides the row's form. Codes 20, 50 and 60 give a delivery row with
 * expected arrival and receiver. Every other code gives a pickup row with a formatted pickup date.
 * Only the cancel button can appear, and only for codes 10, 20 and 30; its clicks go to the
 * adapter's child-click listener.
 */
package com.garvitor.fragment.logistics.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.garvitor.R;
import com.garvitor.bean.LogisticsListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

/**
 * 描述：查询发货列表
 */
public class DeliverAdapter extends BaseQuickAdapter<LogisticsListBean, BaseViewHolder> {
    private Context mContext;

    public DeliverAdapter(Context mContext) {
        // The layout is the same one DispatchListAdapter uses, so convert sets the visibility of
        // every optional section itself rather than relying on the layout defaults.
        super(R.layout.item_express_info);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticsListBean item) {
        helper.setText(R.id.title, "提货单号：");
        helper.setText(R.id.express_status, "待确认");
        helper.setText(R.id.express_code, item.deliveryApplyCode);
        helper.setGone(R.id.credit_view, false);
        helper.setText(R.id.express_name, item.skuName);
        helper.setText(R.id.express_weight_title, "申请提货");
        helper.setText(R.id.express_weight, NumberUtils.numberToString(item.purchaseWeight, 3) + "吨");
        //期望提货时间
        if (!"20".equals(item.distributionType) && !"50".equals(item.distributionType) && !"60".equals(item.distributionType)) {
            helper.setText(R.id.act_weight_title, "预计提货");
            helper.setGone(R.id.receiver_address_view, false);
            helper.setText(R.id.express_act_weight, StringUtils.getStringDate(item.arrivalDate));
        } else {
            helper.setText(R.id.act_weight_title, "期望到货");
            helper.setGone(R.id.receiver_address_view, true);
            helper.setText(R.id.receiver_company, item.receiverName);
            helper.setText(R.id.express_act_weight, item.arrivalDate);
            // The parts are joined with no separator; string concatenation renders a null part as
            // the text null.
            String address = item.receiverProvinces + item.receiverCities + item.receiverRegions + item.receiverAddress;
            helper.setText(R.id.receiver_address, address);
        }
        helper.setGone(R.id.pickup_code_view, false);
        helper.setText(R.id.order_code, item.orderCode);
        helper.setText(R.id.send_type, getSendType(item.distributionType));
        // Both null and empty warehouse names end up as an empty label.
        if (TextUtils.isEmpty(item.warehouseName)) {
            helper.setText(R.id.ware_house, "");
        } else {
            helper.setText(R.id.ware_house, item.warehouseName);
        }
        // These sections hold truck, time and action data that belongs to dispatch rows, so they
        // are always hidden here.
        helper.setGone(R.id.tractor_layout, false);
        helper.setGone(R.id.send_time_layout, false);
        helper.setGone(R.id.receiver_time_layout, false);
        helper.setGone(R.id.cancel, false);
        helper.setGone(R.id.cancel_send, false);
        helper.setGone(R.id.car_change, false);
        helper.setGone(R.id.car_locus, false);
        if ("10".equals(item.distributionType) || "20".equals(item.distributionType)
                || "30".equals(item.distributionType)) {
            helper.setGone(R.id.cancel, true);
        }

        // The click is registered on every bind, even when the button is hidden, so the host tells
        // taps apart by view id.
        helper.addOnClickListener(R.id.cancel);
    }

    /**
     * The result starts as the code-10 label, so an unmatched code such as "70" also returns 汽运自提.
     */
    private String getSendType(String state) {
        String type = "汽运自提";
        switch (state) {
            case "10":
                type = "汽运自提";
                break;
            case "20":
                type = "汽运送货";
                break;
            case "30":
                type = "货权转移";
                break;
            case "40":
                type = "船运自提";
                break;
            case "50":
                type = "船运送货";
                break;
            case "60":
                type = "铁运送货";
                break;
            default:
                break;
        }
        return type;
    }
}
