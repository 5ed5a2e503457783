/*
 * Shows the details of one dispatch order and offers the actions allowed for its current state.
 * onViewCreated reads the "id" extra, binds the views, wires the click handlers and then fetches
 * the detail over HTTP. The success callback parses the response into detailBean, and setData
 * redraws the whole screen from it. detailBean is the state shared by every handler (track,
 * refresh position, cancel, change car, receipt, phone calls), which read it at click time.
 * Cancelling and a change-car success event both trigger a fresh fetch, so the screen is always
 * rebuilt from server data rather than patched locally.
 */
package com.garvitor.fragment.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.bean.DispatchListBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DispatchDetailFragment extends BaseFragment {

    /**
     * Key under which the whole detailBean is handed to DispatchChangeCarFragment.
     */
    private static final String EXTRA_CONTENT = "content";

    private ImageView back, service_center;
    private TextView title, status, car_locus, refreshXy, pickup_code, product_name, weight, act_weight, amount_price, final_price
            ,pay_price, dispatch_code, order_code, credit_status, send_type, company_name, receiver_address, send_time
            , receiver_time_title, receiver_time, tractor_no, trailer_no, driver_name, driver_mobile, driver_idcard
            , escort_name, escort_mobile, escort_idcard, remark, sap_code, ware_house;
    private TextView cancel, cancel_send, change_car, dispatch_receipt;
    private View pickup_code_view, sap_layout, ware_house_view, send_time_layout, car_info_view, company_view, receiver_address_view, bottom;
    /**
     * Taken from the request's "id" extra, defaulting to 0 when absent, and used only to build the
     * detail URL.
     */
    private long dispatchId;

    /**
     * Reassigned on every successful fetch, so setData and the click lambdas always read the most
     * recent response.
     */
    private DispatchListBean detailBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_dispatch_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The id must be read before getDispatchDetail runs at the end of this method, because the
        // URL is built from it.
        dispatchId = getRequest().getLongExtra("id",0);

        back = (ImageView)view.findViewById(R.id.back);
        title = (TextView)view.findViewById(R.id.title);
        service_center = (ImageView)view.findViewById(R.id.service_center);

        status = (TextView)view.findViewById(R.id.status);
        car_locus = (TextView)view.findViewById(R.id.car_locus);
        refreshXy = (TextView)view.findViewById(R.id.refreshXy);

        pickup_code_view = view.findViewById(R.id.pickup_code_view);
        sap_layout = view.findViewById(R.id.sap_layout);
        pickup_code = (TextView)view.findViewById(R.id.pickup_code);
        sap_code = (TextView)view.findViewById(R.id.sap_code);
        product_name = (TextView)view.findViewById(R.id.product_name);
        weight = (TextView)view.findViewById(R.id.weight);
        act_weight = (TextView)view.findViewById(R.id.act_weight);
        amount_price = (TextView)view.findViewById(R.id.amount_price);
        final_price = (TextView)view.findViewById(R.id.final_price);
        pay_price = (TextView)view.findViewById(R.id.pay_price);
        dispatch_code = (TextView)view.findViewById(R.id.dispatch_code);
        order_code = (TextView)view.findViewById(R.id.order_code);
        credit_status = (TextView)view.findViewById(R.id.credit_status);
        send_type = (TextView)view.findViewById(R.id.send_type);
        ware_house_view = view.findViewById(R.id.ware_house_view);
        ware_house = (TextView)view.findViewById(R.id.ware_house);
        company_view = view.findViewById(R.id.company_view);
        company_name = (TextView)view.findViewById(R.id.company_name);
        receiver_address_view = view.findViewById(R.id.receiver_address_view);
        receiver_address = (TextView)view.findViewById(R.id.receiver_address);
        send_time_layout = view.findViewById(R.id.send_time_layout);
        send_time = (TextView)view.findViewById(R.id.send_time);
        receiver_time_title = (TextView)view.findViewById(R.id.receiver_time_title);
        receiver_time = (TextView)view.findViewById(R.id.receiver_time);
        car_info_view = view.findViewById(R.id.car_info_view);
        tractor_no = (TextView)view.findViewById(R.id.tractor_no);
        trailer_no = (TextView)view.findViewById(R.id.trailer_no);
        driver_name = (TextView)view.findViewById(R.id.driver_name);
        driver_mobile = (TextView)view.findViewById(R.id.driver_mobile);
        driver_idcard = (TextView)view.findViewById(R.id.driver_idcard);
        escort_name = (TextView)view.findViewById(R.id.escort_name);
        escort_mobile = (TextView)view.findViewById(R.id.escort_mobile);
        escort_idcard = (TextView)view.findViewById(R.id.escort_idcard);
        remark = (TextView)view.findViewById(R.id.remark);

        bottom = view.findViewById(R.id.bottom);
        cancel = (TextView)view.findViewById(R.id.cancel);
        cancel_send = (TextView)view.findViewById(R.id.cancel_send);
        change_car = (TextView)view.findViewById(R.id.change_car);
        dispatch_receipt = (TextView)view.findViewById(R.id.dispatch_receipt);

        title.setText("派车单详情");
        // Listeners are attached before any data exists, but each lambda reads detailBean when
        // clicked rather than when registered, so it uses whatever the latest fetch stored.
        setClickListener();

        getDispatchDetail();
    }

    private void setClickListener() {
        back.setOnClickListener(v -> finish());

        service_center.setOnClickListener(v -> startActivity(new Intent(getActivity(), ServiceCenterActivity.class)));

        car_locus.setOnClickListener(v -> {
            Request request = new Request(WebViewFragment.class);
            request.putExtra("title","车辆轨迹");
            // The track URL comes from the detail response; setData only makes this view visible
            // when that url is non-empty.
            request.putExtra("url", detailBean.url);
            startFragment(request);
        });

        refreshXy.setOnClickListener(v ->{
            // Posts dispatchId and deliveryApplyId; the outcome is only toasted and the detail is
            // not fetched again afterwards.
            String url = OnlineService.getRefreshXyUrl();
            JSONObject object = new JSONObject();
            object.put("dispatchId", detailBean.dispatchId);
            object.put("deliveryApplyId", detailBean.deliverDetailSo.apply.deliveryApplyId);
            OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    ToastUtils.show(getContext(), "刷新失败："+msg);
                }

                @Override
                public void onWhSuccess(Call call, String data) {
                    ToastUtils.show(getContext(), "刷新成功");
                }
            });
        });
        // Both cancel buttons open the same confirmation and send the same request; setData picks
        // them in exclusive branches (sendType "10" vs "20"), so at most one is visible.
        cancel.setOnClickListener(v -> showCancelDialog());
        cancel_send.setOnClickListener(v -> showCancelDialog());

        change_car.setOnClickListener(v -> {
            Request request = new Request(DispatchChangeCarFragment.class);
            // Passes the current bean to the change-car screen, whose success is reported back
            // through a CHANGE_CAR_SUCCESS event handled in onMessageEvent.
            request.putExtra(EXTRA_CONTENT, detailBean);
            startFragment(request);
        });

        dispatch_receipt.setOnClickListener(v -> getDispatchReceipt());

        // Both numbers come from detailBean; setData hides the mobile views whenever the matching
        // name is empty.
        driver_mobile.setOnClickListener(v -> UIUtils.callPhone(getContext(), detailBean.driverMobile));
        escort_mobile.setOnClickListener(v -> UIUtils.callPhone(getContext(), detailBean.escortMobile));
    }

    /**
     * Loads the detail by GET. On success the bean is replaced and setData redraws everything; on
     * failure only the message is toasted and any previous data stays on screen. It is also re-run
     * after a cancel and after a change-car event.
     */
    private void getDispatchDetail() {
        String url = OnlineService.getDispatchDetailUrl(dispatchId);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                // fastjson maps the response fields straight onto DispatchListBean, including the
                // nested deliverDetailSo.apply that setData reads throughout.
                detailBean = JSON.parseObject(response, DispatchListBean.class);
                setData();
            }
        });
    }

    /**
     * Rebuilds every row from detailBean. setDispatchDate must run first because it copies
     * deliveryDate, arrivalDate and remark from the matching plan into the bean, and the time and
     * remark rows below read those fields.
     */
    private void setData() {
        //对应日期
        setDispatchDate(detailBean);

        status.setText(getExpressStatus(detailBean.status));
        // Reset to hidden first so a redraw can also hide it. Example: status "80", sendType "20"
        // and a non-empty url make it visible; for sendType "50" the status is ignored and
        // sapStatus "20" is required instead.
        car_locus.setVisibility(View.GONE);
        String sendType = detailBean.deliverDetailSo.apply.distributionType;
        if (("20".equals(detailBean.status) || "80".equals(detailBean.status)) && "20".equals(sendType) && !TextUtils.isEmpty(detailBean.url))
            car_locus.setVisibility(View.VISIBLE);

        if ("50".equals(sendType) && "20".equals(detailBean.sapStatus) && !TextUtils.isEmpty(detailBean.url)) {
            car_locus.setVisibility(View.VISIBLE);
        }

        // Both branches show the same deliverySapCode under a different row, with "-" when it is
        // empty. Example: sendType "40" uses the pickup-code row, while "50" uses the SAP row.
        if ("10".equals(sendType) || "30".equals(sendType) || "40".equals(sendType)) {
            pickup_code_view.setVisibility(View.VISIBLE);
            sap_layout.setVisibility(View.GONE);
            pickup_code.setText(TextUtils.isEmpty(detailBean.deliverySapCode) ?
                    "-" : detailBean.deliverySapCode);
        } else {
            pickup_code_view.setVisibility(View.GONE);
            sap_layout.setVisibility(View.VISIBLE);
            sap_code.setText(TextUtils.isEmpty(detailBean.deliverySapCode) ?
                    "-" : detailBean.deliverySapCode);
        }

        product_name.setText(detailBean.deliverDetailSo.apply.skuName);
        // Weights are formatted to 3 decimals and money to 2; the monetary calls pass an extra
        // true flag to NumberUtils.
        weight.setText(NumberUtils.numberToString(detailBean.dispatchWeight, 3));
        act_weight.setText(NumberUtils.numberToString(detailBean.realWeight, 3));

        amount_price.setText(NumberUtils.numberToString(detailBean.deductionAmounts, 2, true));
        //定价 实际单价
        final_price.setText(NumberUtils.numberToString(detailBean.deliverDetailSo.apply.finalPrice, 2,true));
        //价税合计
        BigDecimal pp = detailBean.deliverDetailSo.apply.finalPrice.multiply(detailBean.dispatchWeight).add(detailBean.deductionAmounts);
        pay_price.setText(NumberUtils.numberToString(pp, 2,true));
        dispatch_code.setText(detailBean.dispatchCode);
        order_code.setText(detailBean.orderCode);
        credit_status.setText(getCreditStatus(detailBean.creditStatus));
        // Suffix added to the transport label only when extend3 equals "1". Example: sendType "20"
        // with extend3 "1" shows the "20" label followed by "/同行送货".
        String peerStr = "";
        if (!TextUtils.isEmpty(detailBean.deliverDetailSo.apply.extend3) && detailBean.deliverDetailSo.apply.extend3.equals("1")) {
            peerStr = "/同行送货";
        }
        send_type.setText(getSendType(sendType) + peerStr);

        // The warehouse row is shown only when a warehouse name is present.
        if (TextUtils.isEmpty(detailBean.deliverDetailSo.apply.warehouseName)) {
            ware_house_view.setVisibility(View.GONE);
        } else {
            ware_house_view.setVisibility(View.VISIBLE);
            ware_house.setText(detailBean.deliverDetailSo.apply.warehouseName);
        }

        // Company and address rows appear only for sendType "20", "50" and "60". The address is
        // province + city + region + street, then the contact name and mobile, each separated by
        // two spaces.
        if ("20".equals(sendType) || "50".equals(sendType) || "60".equals(sendType)) {
            company_view.setVisibility(View.VISIBLE);
            receiver_address_view.setVisibility(View.VISIBLE);
            company_name.setText(detailBean.deliverDetailSo.apply.receiverName);
            String address = detailBean.deliverDetailSo.apply.receiverProvinces + detailBean.deliverDetailSo.apply.receiverCities + detailBean.deliverDetailSo.apply.receiverRegions + detailBean.deliverDetailSo.apply.receiverAddress + "  " + detailBean.deliverDetailSo.apply.receiverUserName + "  " + detailBean.deliverDetailSo.apply.receiverMobile;
            receiver_address.setText(address);
        } else{
            company_view.setVisibility(View.GONE);
            receiver_address_view.setVisibility(View.GONE);
        }

        // Time rows depend on sendType. "20" shows a formatted send date and the raw arrival date.
        // "50"/"60" hide the send row and show the raw arrival date under another title. Every
        // other type shows the arrival date passed through StringUtils.getStringDate under the
        // pickup-time title.
        if ("20".equals(sendType)) {
            send_time_layout.setVisibility(View.VISIBLE);
            send_time.setText(StringUtils.getStringDate(detailBean.deliveryDate));
            receiver_time_title.setText("预计到货时间");
            receiver_time.setText(detailBean.arrivalDate);
        } else if("50".equals(sendType) || "60".equals(sendType)) {
            send_time_layout.setVisibility(View.GONE);
            receiver_time_title.setText("期望到货时间");
            receiver_time.setText(detailBean.arrivalDate);
        } else {
            send_time_layout.setVisibility(View.GONE);
            receiver_time_title.setText("预计提货时间");
            receiver_time.setText(StringUtils.getStringDate(detailBean.arrivalDate));
        }

        // Vehicle, driver and escort details appear only for sendType "10" and "20". An empty name
        // shows "-" and hides that person's mobile and ID rows, which also stops phone calls to an
        // empty number.
        if ("10".equals(sendType) || "20".equals(sendType)) {
            car_info_view.setVisibility(View.VISIBLE);

            tractor_no.setText(TextUtils.isEmpty(detailBean.tractorCode) ?
                    "-" : detailBean.tractorCode);
            trailer_no.setText(TextUtils.isEmpty(detailBean.trailerCode) ?
                    "-" : detailBean.trailerCode);
            if (TextUtils.isEmpty(detailBean.driverName)) {
                driver_name.setText("-");
                driver_mobile.setVisibility(View.GONE);
                driver_idcard.setVisibility(View.GONE);
            } else {
                driver_mobile.setVisibility(View.VISIBLE);
                driver_idcard.setVisibility(View.VISIBLE);
                driver_name.setText(detailBean.driverName);
                driver_mobile.setText(detailBean.driverMobile);
                driver_idcard.setText(detailBean.driverIdCard);
            }
            if (TextUtils.isEmpty(detailBean.escortName)) {
                escort_name.setText("-");
                escort_mobile.setVisibility(View.GONE);
                escort_idcard.setVisibility(View.GONE);
            } else {
                escort_mobile.setVisibility(View.VISIBLE);
                escort_idcard.setVisibility(View.VISIBLE);
                escort_name.setText(detailBean.escortName);
                escort_mobile.setText(detailBean.escortMobile);
                escort_idcard.setText(detailBean.escortIdCard);
            }
        } else {
            car_info_view.setVisibility(View.GONE);
        }

        // An empty remark, whether from the response or copied in by setDispatchDate, is shown as
        // "无".
        if (TextUtils.isEmpty(detailBean.remark)) {
            remark.setText("无");
        } else {
            remark.setText(detailBean.remark);
        }

        // The bottom bar and all action buttons start hidden on every redraw, so buttons shown for
        // an earlier state do not linger after a refetch.
        bottom.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        cancel_send.setVisibility(View.GONE);
        change_car.setVisibility(View.GONE);
        //换车
        if ("70".equals(detailBean.status) && "10".equals(sendType) && "1".equals(detailBean.isVehiclelock)
                && ("30".equals(detailBean.lmsStatus) || "60".equals(detailBean.lmsStatus))
                && ("20".equals(detailBean.sapStatus) || "50".equals(detailBean.sapStatus))) {
            // Change car is offered only when all of these hold: status "70", sendType "10",
            // isVehiclelock "1", lmsStatus "30" or "60", and sapStatus "20" or "50".
            bottom.setVisibility(View.VISIBLE);
            change_car.setVisibility(View.VISIBLE);
        }
        //取消
        if (!"30".equals(detailBean.status)) { //派车单状态派车取消不显示取消按钮
            // For sendType "10", cancel depends on the lock flag and the SAP/LMS statuses.
            if("10".equals(sendType)){
                // Because && binds tighter than ||, the inner test reads: sapStatus "30", OR
                // (sapStatus "20" AND lmsStatus "40"), OR (sapStatus "20" AND lmsStatus "30"), all
                // behind isVehiclelock "1". Example: lock "1" with sapStatus "30" shows cancel
                // whatever lmsStatus is.
                if("1".equals(detailBean.isVehiclelock) &&(
                        "30".equals(detailBean.sapStatus) || "20".equals(detailBean.sapStatus)
                                && "40".equals(detailBean.lmsStatus) || ("20".equals(detailBean.sapStatus)
                                && "30".equals(detailBean.lmsStatus)) )) {
                    bottom.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                }
            } else if ("20".equals(sendType)) {
                // For sendType "20", the separate cancel-send button needs sapStatus "60" together
                // with lmsStatus "10".
                if ("60".equals(detailBean.sapStatus) && "10".equals(detailBean.lmsStatus)) {
                    bottom.setVisibility(View.VISIBLE);
                    cancel_send.setVisibility(View.VISIBLE);
                }
            }
        }

        //单据图标
        if ("10".equals(sendType) || "20".equals(sendType) || "30".equals(sendType) || "40".equals(sendType)) {
            // The receipt icon is shown only when both the SAP code and the real weight exist. For
            // sendType "50" and "60" this block is skipped, so the icon keeps whatever visibility
            // it already had.
            String sapCode = detailBean.deliverySapCode;
            BigDecimal weight = detailBean.realWeight;
            if (!TextUtils.isEmpty(sapCode) && weight != null) {
                dispatch_receipt.setVisibility(View.VISIBLE);
            } else {
                dispatch_receipt.setVisibility(View.GONE);
            }
        }
    }

    /*
     * 对应日期
     * */
    private void setDispatchDate(DispatchListBean item) {
        // Copies dates and the remark from the plan entry whose deliveryPlanId matches the bean's.
        // The first match wins because of the break; if nothing matches or the lists are missing,
        // the parsed values are left as they are.
        if (item.deliverDetailSo == null) return;
        if (item.deliverDetailSo.deliveryPlanDispatchList == null) return;
        for (DispatchListBean.PlanDispatch bean : item.deliverDetailSo.deliveryPlanDispatchList) {
            if (item.deliveryPlanId == bean.deliveryPlanId) {
                item.deliveryDate = bean.deliveryDate;
                item.arrivalDate = bean.arrivalDate;
                item.remark = bean.remark;
                break;
            }
        }
    }

    /**
     * Maps a status code to its label. Any unlisted code falls back to the "10" label, and a null
     * code throws NullPointerException from the string switch.
     */
    private String getExpressStatus(String status) {
        String currentStatus = "处理中";
        switch (status) {
            case "10": //处理中
                currentStatus = "处理中";
                break;
            case "20":  //已完成
                currentStatus = "已完成";
                break;
            case "30": //已取消
                currentStatus = "已取消";
                break;
            case "40": //取消中
                currentStatus = "取消中";
                break;
            case "50": //已退货
                currentStatus = "已退货";
                break;
            case "60": //待发货
                currentStatus = "待发货";
                break;
            case "70": //待提货
                currentStatus = "待提货";
                break;
            case "80": //发货中
                currentStatus = "发货中";
                break;
        }
        return currentStatus;
    }

    /**
     * Maps a transport-type code to its label. Unknown codes fall back to the "10" label; the same
     * code also drives most visibility choices in setData.
     */
    private String getSendType(String sendType) {
        String type = "汽运自提";
        switch (sendType) {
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
        }
        return type;
    }

    /**
     * Maps a credit-check code to its label. Unknown codes fall back to the "10" label.
     */
    private String getCreditStatus(String status) {
        String currentStatus = "检查中";
        switch (status) {
            case "10":
                currentStatus = "检查中";
                break;
            case "20":
                currentStatus = "通过";
                break;
            case "30":
                currentStatus = "不通过";
                break;
        }
        return currentStatus;
    }

    /**
     * Maps a payment-type code to its label. Unknown codes fall back to the "10" label.
     */
    private String getPayType(String payType) {
        String type = "承兑";
        switch (payType) {
            case "10":
                type = "承兑";
                break;
            case "20":
                type = "电汇";
                break;
            case "30":
                type = "信用证";
                break;
        }
        return type;
    }

    /**
     * True only when the date parses and lies strictly after now plus three calendar days.
     * Date.compareTo returns 1 only for a later date. Example: a date three days and one second
     * ahead gives true, exactly three days ahead gives false, and an empty or unparseable date
     * gives false.
     */
    private boolean canSendCancel(String date) {
        boolean isCancel = false;
        if (TextUtils.isEmpty(date)) return isCancel;
        SimpleDateFormat sf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        try {
            Date sendDate = sf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 3);
            if (sendDate.compareTo(calendar.getTime()) == 1) {
                isCancel = true;
            }
        } catch (ParseException e) {
        }
        return isCancel;
    }

    /*
    * 送货签收单
    * */
    private void getDispatchReceipt() {
        // Asks the server for the signed-receipt page of this SAP code, sending pageType 6.
        String url = OnlineService.getDispatchReceiptUrl();
        JSONObject object = new JSONObject();
        object.put("deliverySapCode", detailBean.deliverySapCode);
        object.put("pageType", 6);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The body carries its own status, message and data. Only status 200 opens the web
                // view, using data as the URL; any other status toasts message even though the
                // HTTP call itself succeeded.
                JSONObject json = JSON.parseObject(data);
                int status = json.getIntValue("status");
                String message = json.getString("message");
                String url = json.getString("data");
                if (status == 200) {
                    Request request = new Request(WebViewFragment.class);
                    request.putExtra("title", "签收单");
                    request.putExtra("url", url);
                    startFragment(request);
                } else{
                    ToastUtils.show(getContext(), message);
                }
            }
        });
    }

    private void showCancelDialog() {
        // Only a click on the tv_ok view starts the cancel request; any other click reported to
        // this listener does nothing here.
        final CommTipDialog dialog = new CommTipDialog(getContext());
        dialog.show();
        dialog.setContent("确定要取消当前派车单？");
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                //取消派车
                cancelDispatch();
            }
        });
    }

    /*
    * 取消派车
    * */
    private void cancelDispatch() {
        // Sends dispatchId, deliveryApplyId and deliveryPlanId together, all read from the
        // currently loaded bean.
        String url = OnlineService.getDispatchApplyCancelUrl();
        JSONObject object = new JSONObject();
        object.put("dispatchId", detailBean.dispatchId);
        object.put("deliveryApplyId", detailBean.deliverDetailSo.apply.deliveryApplyId);
        object.put("deliveryPlanId", detailBean.deliveryPlanId);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "派车单已取消");
                // The event tells list screens to reload. The following refetch lets setData
                // redraw the status and buttons from the server's new state.
                EventBus.getDefault().post(new WHEvent(WHEvent.LOGISTICS_LIST_REFRESH));
                getDispatchDetail();
            }
        });
    }

    /**
     * Only CHANGE_CAR_SUCCESS is acted on, by refetching the detail so the new vehicle data and
     * buttons appear; every other event is ignored.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        //换车成功
        if (event.getStatus() == WHEvent.CHANGE_CAR_SUCCESS) {
            getDispatchDetail();
        }
    }
}
