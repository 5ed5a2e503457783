/*
 * Binds each DispatchListBean, a shipment order, into the shared item_express_info row. Before
 * anything is read, setDispatchDate copies delivery, arrival and remark values from the matching
 * plan entry onto the bean, so the bean is changed in place. App.getUserRole decides whether the
 * bottom action bar is shown. The apply record's distributionType, called sendType here, picks
 * which of the pickup code, receiver address, tractor number and time rows appear. Combinations of
 * status, sapStatus, lmsStatus, isVehiclelock and url then decide which of the four action buttons
 * show. Helper switches turn status, credit and send-type codes into labels and fall back to their
 * first label for unknown codes.
 */
package com.garvitor.fragment.logistics.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.DispatchListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述：物流发运单列表
 */
public class DispatchListAdapter extends BaseQuickAdapter<DispatchListBean, BaseViewHolder> {
    private Context mContext;

    public DispatchListAdapter(Context mContext) {
        super(R.layout.item_express_info);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, DispatchListBean item) {
        // This must run first, because the time rows below read item.deliveryDate and
        // item.arrivalDate after they are overwritten.
        setDispatchDate(item);
        int role = App.getUserRole();
        // Roles 0 and 1 see the action bar and every other role value hides it; the individual
        // buttons are still set below either way.
        if (role == 0 || role == 1) {
            helper.setGone(R.id.bottom_control, true);
        } else {
            helper.setGone(R.id.bottom_control, false);
        }
        helper.setText(R.id.express_code, item.dispatchCode);
        helper.setText(R.id.express_status, getExpressStatus(item.status));
        helper.setText(R.id.credit_status, getCreditStatus(item.creditStatus));
        // deliverDetailSo and its apply may be missing, as setDispatchDate also allows for.
        boolean hasApply = item.deliverDetailSo != null && item.deliverDetailSo.apply != null;
        helper.setText(R.id.express_name, hasApply ? item.deliverDetailSo.apply.skuName : "");
        helper.setText(R.id.express_weight, NumberUtils.numberToString(item.dispatchWeight, 3) + "吨");
        helper.setText(R.id.express_act_weight, NumberUtils.numberToString(item.realWeight, 3) + "吨");
        // sendType is null whenever the apply record is missing. Then no code comparison below
        // matches: the row gets the pickup-time branch and all four buttons stay hidden.
        String sendType = hasApply ? item.deliverDetailSo.apply.distributionType : null;
        // Pickup types 10, 30 and 40 show the pickup code, with "-" standing in for an empty or
        // null deliverySapCode.
        if ("10".equals(sendType) || "30".equals(sendType) || "40".equals(sendType)) {
            helper.setVisible(R.id.pickup_code_view, true);
            //"deliverySapCode": null,提货单号
            helper.setText(R.id.pickup_code, TextUtils.isEmpty(item.deliverySapCode)?"-":item.deliverySapCode);
        } else {
            helper.setVisible(R.id.pickup_code_view, false);
        }
        if ("20".equals(sendType) || "50".equals(sendType) || "60".equals(sendType)) {
            helper.setGone(R.id.receiver_address_view, true);
            // apply is non-null here, because sendType is only non-null when hasApply was true.
            helper.setText(R.id.receiver_company, item.deliverDetailSo.apply.receiverName);
            String address = item.deliverDetailSo.apply.receiverProvinces
                    + item.deliverDetailSo.apply.receiverCities
                    + item.deliverDetailSo.apply.receiverRegions
                    + item.deliverDetailSo.apply.receiverAddress;
            helper.setText(R.id.receiver_address, address);
        } else {
            helper.setGone(R.id.receiver_address_view, false);
        }
        helper.setText(R.id.order_code, item.orderCode);
        // A switch on a String throws NullPointerException for null, so a null sendType is turned
        // into an empty label before getSendType is called.
        helper.setText(R.id.send_type, sendType == null ? "" : getSendType(sendType));
        if (!hasApply || TextUtils.isEmpty(item.deliverDetailSo.apply.warehouseName)) {
            helper.setText(R.id.ware_house, "");
        } else {
            helper.setText(R.id.ware_house, item.deliverDetailSo.apply.warehouseName);
        }
        if ("10".equals(sendType)) {
            helper.setGone(R.id.tractor_layout, true);
            helper.setText(R.id.tractor_num, item.tractorCode);
        } else {
            helper.setGone(R.id.tractor_layout, false);
        }
        // Type 20 shows the formatted factory-exit time plus arrivalDate as received. Types 50 and
        // 60 show only the expected arrival. Everything else, null included, shows arrivalDate
        // formatted as the pickup time.
        if ("20".equals(sendType)) {//送货
            //20-汽运送货，需要显示出厂时间，预计到货时间
            helper.setGone(R.id.send_time_layout, true);
            helper.setText(R.id.send_time, StringUtils.getStringDate(item.deliveryDate));
            helper.setGone(R.id.receiver_time_layout, true);
            helper.setText(R.id.receiver_time_title, "预计到货时间：");
            helper.setText(R.id.receiver_time, item.arrivalDate);
        } else if ("50".equals(sendType) || "60".equals(sendType)) {//铁运，船运，没有出厂时间
            helper.setGone(R.id.send_time_layout, false);
            helper.setGone(R.id.receiver_time_layout, true);
            helper.setText(R.id.receiver_time_title, "期望到货时间：");
            helper.setText(R.id.receiver_time, item.arrivalDate);
        } else {//自提：到货时间->提货时间
            helper.setGone(R.id.send_time_layout, false);
            helper.setGone(R.id.receiver_time_layout, true);
            helper.setText(R.id.receiver_time_title, "预计提货时间：");
            helper.setText(R.id.receiver_time, StringUtils.getStringDate(item.arrivalDate));
        }
        helper.setGone(R.id.cancel, false);
        helper.setGone(R.id.cancel_send, false);
        helper.setGone(R.id.car_change, false);
        //车辆轨迹
        helper.setGone(R.id.car_locus, false);
        /**
         * STATUS--处理中:10,已完成:20, 已取消:30, 取消中: 40, 已退货: 50, 待发货: 60,  待提货:70/发货中，80
         */
        if ("70".equals(item.status)) {//收货前可配车
            // car_change appears only when all of these hold together: status 70, type 10,
            // isVehiclelock "1", lmsStatus 30 or 60, and sapStatus 20 or 50. For example, lms "60"
            // with sap "50" shows it, while lms "40" does not.
            if ("10".equals(sendType) && "1".equals(item.isVehiclelock) && ("30".equals(item.lmsStatus) || "60".equals(item.lmsStatus))) {
                if ("20".equals(item.sapStatus) || "50".equals(item.sapStatus)) {
                    helper.setGone(R.id.car_change, true);
                }
            }
        } else if ("20".equals(item.status) || "80".equals(item.status)) {//显示车辆轨迹地址
            // The vehicle track shows for type 20 rows with status 20 or 80 and a non-empty url.
            if ("20".equals(sendType) && !TextUtils.isEmpty(item.url)) {//送货
                helper.setGone(R.id.car_locus, true);
            }
        }
        // This check ignores status, so a type 50 row with sapStatus 20 and a url shows the track
        // button in any status. It can only turn car_locus on, never off.
        if ("50".equals(sendType)) {
            if ("20".equals(item.sapStatus) && !TextUtils.isEmpty(item.url)) {
                helper.setGone(R.id.car_locus, true);
            }
        }

        // Cancelled rows (status 30) never show either cancel button. A type 10 row needs
        // isVehiclelock "1", and then either sapStatus 30, or sapStatus 20 with lmsStatus 30 or
        // 40. For example, sap "20", lms "40" and lock "1" shows cancel.
        if (!"30".equals(item.status)) {//收货前可发运
            if ("10".equals(sendType)) {
                if ("1".equals(item.isVehiclelock)) {
                    if ("30".equals(item.sapStatus)
                            || ("20".equals(item.sapStatus) && "40".equals(item.lmsStatus))
                            || ("20".equals(item.sapStatus) && "30".equals(item.lmsStatus))) {
                        helper.setGone(R.id.cancel, true);
                    }
                }
            } else if ("20".equals(sendType)) {
                // Type 20 rows show cancel_send only for sapStatus 60 together with lmsStatus 10.
                if ("60".equals(item.sapStatus)&& "10".equals(item.lmsStatus)) {
                        helper.setGone(R.id.cancel_send, true);
                }
            }
        }
        // All four ids are registered on every bind, hidden ones included, and the host tells the
        // actions apart by view id.
        helper.addOnClickListener(R.id.cancel, R.id.cancel_send, R.id.car_change, R.id.car_locus);
    }

    //用匹配的发运计划填充出厂时间、到货时间和备注
    private void setDispatchDate(DispatchListBean item) {
        // Without a plan list, the bean keeps the dates it arrived with.
        if (item.deliverDetailSo == null || item.deliverDetailSo.deliveryPlanDispatchList == null) {
            return;
        }
        for (DispatchListBean.PlanDispatch bean : item.deliverDetailSo.deliveryPlanDispatchList) {
            // Each matching entry overwrites all three fields, so when several entries share the
            // plan id the last one in the list wins; with no match, nothing changes.
            if (item.deliveryPlanId == bean.deliveryPlanId) {
                item.deliveryDate = bean.deliveryDate;
                item.arrivalDate = bean.arrivalDate;
                item.remark = bean.remark;
            }
        }
    }

    /**
     * Codes follow the STATUS comment in convert; an unknown code shows 处理中, the same as 10.
     */
    private String getExpressStatus(String currentStatus) {
        String status = "处理中";
        switch (currentStatus) {
            case "10":
                status = "处理中";
                break;
            case "20":
                status = "已完成";
                break;
            case "30":
                status = "已取消";
                break;
            case "40":
                status = "取消中";
                break;
            case "50":
                status = "已退货";
                break;
            case "60":
                status = "待发货";
                break;
            case "70":
                status = "待提货";
                break;
            case "80":
                status = "发货中";
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * This is the same code-to-label mapping as DeliverAdapter.getSendType, with an unknown code
     * falling back to 汽运自提.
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

    /**
     * Credit codes 10, 20 and 30 map to checking, passed and failed; any other code shows 检查中.
     */
    private String getCreditStatus(String state) {
        String status = "检查中";
        switch (state) {
            case "10":
                status = "检查中";
                break;
            case "20":
                status = "通过";
                break;
            case "30":
                status = "不通过";
                break;
            default:
                break;
        }
        return status;
    }

    //可否取消发运单
    private boolean canSendCancel(String sendTime) {
        // The result is false for empty or unparsable input, since ParseException is swallowed and
        // the flag keeps its initial value.
        boolean isCancel = false;
        if (!TextUtils.isEmpty(sendTime)) {
            SimpleDateFormat sf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            try {
                Date sendDate = sf.parse(sendTime);
                Calendar calendar = Calendar.getInstance();
                // The threshold is the current moment plus three calendar days, time of day
                // included. For example, if it is now 10:00 on day D, a send time of 09:59 on day
                // D+3 does not qualify.
                calendar.add(Calendar.DATE, +3);
                // Date.compareTo returns 1 only when sendDate is strictly after the threshold, so
                // an exactly equal instant gives false.
                if (sendDate.compareTo(calendar.getTime()) == 1) {
                    isCancel = true;
                }
            } catch (ParseException ignored) {
            }
        }
        return isCancel;
    }
}
