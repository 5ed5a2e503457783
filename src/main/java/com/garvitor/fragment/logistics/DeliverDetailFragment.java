/*
 * Shows the details of one pickup or delivery application and lets the user cancel it.
 * onViewCreated reads the application id from the request, binds the views, wires the clicks and
 * fetches the detail. The response's "apply" object is stored in detailBean and rendered by
 * setData. The cancel button opens a confirmation dialog whose OK path posts to the cancel
 * endpoint using the same detailBean, then broadcasts a list refresh and closes the screen.
 * getSendType and getPayType turn the server's numeric string codes into display labels.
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
import com.garvitor.R;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.bean.LogisticsListBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DeliverDetailFragment extends BaseFragment {

    private static final String EXTRA_CONTENT ="content";
    private ImageView back,service_center;
    private TextView title;
    private TextView deliver_code,order_code,product_name,weight,send_type;
    private View ware_house_view,company_view;
    private TextView ware_house,company_name;
    private TextView amount_price,final_price,pay_price,pay_type,deliver_time;
    private TextView remark;

    private View receiver_address_view,car_info_view;
    private TextView receiver_address;
    private TextView driver_name,driver_idcard,driver_mobile;
    private TextView escort_name,escort_idcard,escort_mobile;
    private TextView tractor_no,trailer_no;
    private TextView date_title,pickup_date;//提货时间

    private TextView cancel;
    private View bottom;

    /**
     * Read from the request's "id" extra and 0 when that extra is absent. It is the only input to
     * the detail URL.
     */
    private long deliverId;//提货申请ID
    /**
     * Null until the detail request succeeds. setData and deliverCancel both dereference it, so
     * they must run only after it is filled.
     */
    private LogisticsListBean detailBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deliver_detail, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle onSavedState) {
        super.onViewCreated(view, onSavedState);
        deliverId = getRequest().getLongExtra("id",0l);

        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        service_center = view.findViewById(R.id.service_center);
        deliver_code = view.findViewById(R.id.deliver_code);
        order_code = view.findViewById(R.id.order_code);
        product_name = view.findViewById(R.id.product_name);
        weight = view.findViewById(R.id.weight);
        send_type = view.findViewById(R.id.send_type);
        ware_house_view = view.findViewById(R.id.ware_house_view);
        ware_house = view.findViewById(R.id.ware_house);
        company_view = view.findViewById(R.id.company_view);
        company_name = view.findViewById(R.id.company_name);
        receiver_address_view = view.findViewById(R.id.receiver_address_view);
        receiver_address = view.findViewById(R.id.receiver_address);
        date_title = view.findViewById(R.id.date_title);
        pickup_date = view.findViewById(R.id.pickup_date);
        deliver_time = view.findViewById(R.id.deliver_time);
        amount_price = view.findViewById(R.id.amount_price);
        final_price = view.findViewById(R.id.final_price);
        pay_price = view.findViewById(R.id.pay_price);
        pay_type = view.findViewById(R.id.pay_type);
        car_info_view = view.findViewById(R.id.car_info_view);
        tractor_no = view.findViewById(R.id.tractor_no);
        trailer_no = view.findViewById(R.id.trailer_no);
        driver_name = view.findViewById(R.id.driver_name);
        driver_mobile = view.findViewById(R.id.driver_mobile);
        driver_idcard = view.findViewById(R.id.driver_idcard);
        escort_name = view.findViewById(R.id.escort_name);
        escort_mobile = view.findViewById(R.id.escort_mobile);
        escort_idcard = view.findViewById(R.id.escort_idcard);
        remark = view.findViewById(R.id.remark);
        bottom = view.findViewById(R.id.bottom);
        cancel = view.findViewById(R.id.cancel);

        title.setText("提货单详情");

        // Listeners are attached before the fetch starts; the cancel path reads detailBean only
        // when the dialog's OK is pressed.
        setClickListener();

        getDeliverDetail();
    }

    private void setClickListener(){
        back.setOnClickListener(v -> finish());
        service_center.setOnClickListener(v -> startActivity(new Intent(getActivity(), ServiceCenterActivity.class)));

        //提货申请取消
        cancel.setOnClickListener(v -> {
            CommTipDialog dialog = new CommTipDialog(getContext());
            dialog.show();
            dialog.setContent("确定要取消本次提货申请？");
            // Only the OK button's id triggers the cancel request; any other id passed to this
            // listener does nothing here.
            dialog.setOnClickListener(view -> {
                switch (view.getId()){
                    case R.id.tv_ok:
                        deliverCancel(detailBean);
                        break;
                }
            });
        });
    }

    /**
     * 提货申请详情
     */
    private void getDeliverDetail() {
        String url = OnlineService.getDeliverApplyDetailUrl(deliverId);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                JSONObject jsonObject = JSON.parseObject(data);
                // The application sits under the "apply" key of the response, not at its top
                // level.
                detailBean = jsonObject.getObject("apply",LogisticsListBean.class);

                setData();
            }
        });
    }

    private void setData(){
        deliver_code.setText(detailBean.deliveryApplyCode);
        order_code.setText(detailBean.orderCode);
        product_name.setText(detailBean.productNameName);
        // The weight is formatted by NumberUtils and suffixed with 吨.
        weight.setText(NumberUtils.numberToString(detailBean.purchaseWeight,3)+"吨");
        send_type.setText(getSendType(detailBean.distributionType));

        // The warehouse row appears only when a warehouse name is present; an empty or null name
        // hides it.
        if (TextUtils.isEmpty(detailBean.warehouseName)){
            ware_house_view.setVisibility(View.GONE);
        }else {
            ware_house_view.setVisibility(View.VISIBLE);
            ware_house.setText(detailBean.warehouseName);
        }

        // Codes 20, 50 and 60 are the delivery methods in getSendType (truck, ship and rail
        // delivery). Only these show the receiver company and address and label the date as
        // expected arrival. Every other code labels the date as expected pickup and passes it
        // through StringUtils.getStringDate instead of showing it raw.
        if ("20".equals(detailBean.distributionType)||"50".equals(detailBean.distributionType)||"60".equals(detailBean.distributionType)){
            company_view.setVisibility(View.VISIBLE);
            receiver_address_view.setVisibility(View.VISIBLE);

            company_name.setText(detailBean.receiverName);
            // Builds two lines. The first runs province, city, region and street address together
            // with no separator; the second holds the receiver's name and mobile separated by one
            // space.
            String address = detailBean.receiverProvinces+detailBean.receiverCities+detailBean.receiverRegions+detailBean.receiverAddress
                    +"\n"+detailBean.receiverUserName+" "+detailBean.receiverMobile;
            receiver_address.setText(address);

            date_title.setText("期望到货时间");
            pickup_date.setText(detailBean.arrivalDate);
        }else {
            company_view.setVisibility(View.GONE);
            receiver_address_view.setVisibility(View.GONE);

            date_title.setText("预计提货时间");
            pickup_date.setText(StringUtils.getStringDate(detailBean.arrivalDate));
        }

        deliver_time.setText(detailBean.createDate);
        amount_price.setText(NumberUtils.numberToString(detailBean.deductionAmounts,2,true));
        final_price.setText(NumberUtils.numberToString(detailBean.finalPrice,2,true));
        pay_price.setText(NumberUtils.numberToString(detailBean.publishAmounts,2,true));
        pay_type.setText(getPayType(detailBean.payType));

        if ("10".equals(detailBean.distributionType)){
            car_info_view.setVisibility(View.GONE);
        }else {
            car_info_view.setVisibility(View.GONE);
        }

        // An empty or null remark shows 无 instead of a blank field.
        if (TextUtils.isEmpty(detailBean.remark)){
            remark.setText("无");
        }else {
            remark.setText(detailBean.remark);
        }


        //提货申请取消 只有汽运自提  汽运送货   货权转移需要
        bottom.setVisibility(View.GONE);
        // The bar is hidden first and then shown only for codes 10, 20 and 30. A code such as 40
        // therefore keeps the cancel bar hidden, whatever visibility the layout gives it.
        if ("10".equals(detailBean.distributionType)||"20".equals(detailBean.distributionType)||"30".equals(detailBean.distributionType)){
            bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 手动撤销
     * @param item 提货申请
     */
    private void deliverCancel(LogisticsListBean item){
        // Takes deliveryApplyId from the loaded bean rather than the deliverId extra. The body
        // also carries the application's distributionType and status.
        String url = OnlineService.getDeliverApplyCancelUrl(item.deliveryApplyId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("distributionType",item.distributionType);
        jsonObject.put("status",item.status);
        OkHttpUtils.postOkhttpRequest(url, jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The refresh event is posted before finish(), so subscribers to
                // LOGISTICS_LIST_REFRESH can reload their list.
                ToastUtils.show(getContext(), "提货申请已取消");

                //通知列表刷新
                EventBus.getDefault().post(new WHEvent(WHEvent.LOGISTICS_LIST_REFRESH));

                finish();
            }
        });

    }

    /**
     * 配送方式
     * @param sendType code
     */
    private String getSendType(String sendType) {
        // Unknown codes match no case and keep the initial 汽运自提 label. A null code throws
        // NullPointerException, because switching on a null String does.
        String str = "汽运自提";
        switch (sendType) {
            case "10"://汽运自提
                str = "汽运自提";
                break;
            case "20"://汽运送货
                str = "汽运送货";
                break;
            case "30"://货权转移
                str = "货权转移";
                break;
            case "40"://船运自提
                str = "船运自提";
                break;
            case "50"://船运送货
                str = "船运送货";
                break;
            case "60"://铁运送货
                str = "铁运送货";
                break;
        }
        return str;
    }

    private String getPayType(String payType) {
        // The default branch repeats the initial value, so any code other than 20 or 30 shows 承兑.
        // As in getSendType, a null code throws NullPointerException at the switch.
        String str = "承兑";
        switch (payType){
            case "10"://承兑
                str = "承兑";
                break;
            case "20"://电汇
                str = "电汇";
                break;
            case "30"://信用证
                str = "信用证";
                break;
            default:
                str = "承兑";
                break;
        }
        return str;
    }

}
