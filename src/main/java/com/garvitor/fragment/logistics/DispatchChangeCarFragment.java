/*
 * Edits the tractor, trailer, driver and escort of an existing dispatch, which arrives as a
 * DispatchListBean in the request extra "content". The screen first shows the dispatch's current
 * values. Tapping a field opens a picker screen, and the picker's choice comes back through
 * onMessageEvent into the tractor, trailer, driver and escort fields. A field that is still null
 * means "keep the dispatch's original value", both on screen and in the submitted JSON. Confirming
 * validates the required parts, posts the merged values, queries the dispatch status, then
 * broadcasts CHANGE_CAR_SUCCESS and closes.
 */
package com.garvitor.fragment.logistics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.CarListBean;
import com.garvitor.bean.DispatchListBean;
import com.garvitor.bean.DriverListBean;
import com.garvitor.dialog.AddCarSelectDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.order.SelectDriverInfoFragment;
import com.garvitor.fragment.work.AddCarFragment;
import com.garvitor.fragment.work.SelectCarInfoFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DispatchChangeCarFragment extends BaseFragment{

    /**
     * Set once in onViewCreated and read by every handler afterwards. The code reaches into
     * deliverDetailSo.apply, so that chain must be populated in the passed bean.
     */
    private DispatchListBean dispatchBean;
    private ImageView back;
    private TextView title;
    private TextView car_register;
    private TextView weight;
    private TextView tractor_no;
    private TextView trailer_no;
    private TextView driver_info;
    private TextView escort_info;
    private TextView confirm;
    /**
     * Picker results. Each of these four fields stays null until its picker reports back; while
     * null, the matching value from dispatchBean is used instead.
     */
    private CarListBean tractor;
    private CarListBean trailer;
    private DriverListBean driver;
    private DriverListBean escort;

    private static final String EXTRA_CONTENT = "content";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.fragment_dispatch_change_car, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dispatchBean = (DispatchListBean) getRequest().getSerializableExtra(EXTRA_CONTENT);
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        car_register = view.findViewById(R.id.car_register);
        weight = view.findViewById(R.id.weight);
        tractor_no = view.findViewById(R.id.tractor_no);
        trailer_no = view.findViewById(R.id.trailer_no);
        driver_info = view.findViewById(R.id.driver_info);
        escort_info = view.findViewById(R.id.escort_info);
        confirm = view.findViewById(R.id.confirm);
        title.setText("修改车辆信息");
        // Weight is formatted by NumberUtils with 3 as the precision argument, and a tonnage
        // suffix is appended.
        weight.setText(NumberUtils.numberToString(dispatchBean.dispatchWeight, 3) + "吨");
        tractor_no.setText(dispatchBean.tractorCode);
        trailer_no.setText(dispatchBean.trailerCode);
        driver_info.setText(dispatchBean.driverName + " " + dispatchBean.driverMobile + "\n" + dispatchBean.driverIdCard);
        // The escort line is filled through setEscortInfo because, unlike the other fields, its
        // placeholder depends on whether the apply is marked isDangerous.
        setEscortInfo();
        setClickListener();
    }

    private void setClickListener() {
        back.setOnClickListener(v -> finish());
        // This opens a screen for registering a new vehicle, not for choosing one. It starts
        // AddCarFragment with no type for a tractor and with type 1 for a trailer.
        car_register.setOnClickListener(v -> {
            AddCarSelectDialog dialog = new AddCarSelectDialog(getContext());
            dialog.show();
            dialog.setOnClickListener(v1 -> {
                int id = v1.getId();
                if(id == R.id.tractor){
                    startFragment(AddCarFragment.class);
                }else if(id == R.id.trailer){
                    Request request = new Request(AddCarFragment.class);
                    request.putExtra("type", 1);
                    startFragment(request);
                }
            });
        });

        tractor_no.setOnClickListener(v -> {
            Request request = new Request(SelectCarInfoFragment.class);
            // type 0 asks the picker for tractors, and type 1 below asks for trailers. warehouseId
            // is sent only when positive, and carId only when a car was already picked on this
            // screen.
            request.putExtra("type", 0);
            request.putExtra("orderDetailId", dispatchBean.deliverDetailSo.apply.orderDetailId);
            if (dispatchBean.deliverDetailSo.apply.warehouseId > 0) {
                request.putExtra("warehouseId", dispatchBean.deliverDetailSo.apply.warehouseId);
            }
            if(tractor != null){
                request.putExtra("carId", tractor.carBuyerId);
            }
            startFragment(request);
        });

        trailer_no.setOnClickListener(v -> {
            Request request = new Request(SelectCarInfoFragment.class);
            request.putExtra("type", 1);
            request.putExtra("orderDetailId", dispatchBean.deliverDetailSo.apply.orderDetailId);
            if (dispatchBean.deliverDetailSo.apply.warehouseId > 0) {
                request.putExtra("warehouseId", dispatchBean.deliverDetailSo.apply.warehouseId);
            }
            if(trailer != null){
                request.putExtra("carId", trailer.carBuyerId);
            }
            startFragment(request);
        });

        // The driver picker is opened without a type and the escort picker with type 1. Its reply
        // is told apart in onMessageEvent by the event status.
        driver_info.setOnClickListener(v -> {
            startFragment(SelectDriverInfoFragment.class);
        });

        escort_info.setOnClickListener(v -> {
            Request request = new Request(SelectDriverInfoFragment.class);
            request.putExtra("type", 1);
            startFragment(request);
        });

        confirm.setOnClickListener(v -> {
            confirmChangeCar();
        });
    }

    /**
     * Each required part passes if it was picked here or the dispatch already had it. For example,
     * with no new tractor picked and a non-empty dispatchBean.tractorCode, the tractor check
     * passes and the original code is sent.
     */
    private void confirmChangeCar() {
        if(tractor == null && TextUtils.isEmpty(dispatchBean.tractorCode)){
            ToastUtils.show(getContext(), "请选择牵引车");
            return;
        }

        if(trailer == null && TextUtils.isEmpty(dispatchBean.trailerCode)){
            ToastUtils.show(getContext(), "请选择挂车");
            return;
        }

        if(driver == null && TextUtils.isEmpty(dispatchBean.driverName)){
            ToastUtils.show(getContext(), "请选择司机");
            return;
        }

        // An escort is required only when distributionType is "10" and isDangerous is "1". It is
        // satisfied by a picked escort with a non-empty personName, or else by a non-empty
        // original escortName.
        if("10".equals(dispatchBean.deliverDetailSo.apply.distributionType) && "1".equals(dispatchBean.deliverDetailSo.apply.isDangerous)){
            if(escort == null || TextUtils.isEmpty(escort.personName)){
                if(TextUtils.isEmpty(dispatchBean.escortName)){
                    ToastUtils.show(getContext(), "请选择押运员信息");
                    return;
                }
            }
        }

        String url = OnlineService.getDeliverApplyCarModifyUrl();
        JSONObject obj = new JSONObject();
        obj.put("deliveryApplyId", dispatchBean.deliverDetailSo.apply.deliveryApplyId);
        obj.put("dispatchId", dispatchBean.dispatchId);
        obj.put("distributionType", dispatchBean.deliverDetailSo.apply.distributionType);
        obj.put("orderDetailId", dispatchBean.deliverDetailSo.apply.orderDetailId);
        obj.put("status", dispatchBean.deliverDetailSo.apply.status);
        // Each value falls back to the dispatch's original when nothing new was picked, so the
        // request always carries a full tractor, trailer and driver set.
        if(tractor != null){
            obj.put("tractorCode", tractor.carNo);
        }else {
            obj.put("tractorCode", dispatchBean.tractorCode);
        }

        if(trailer != null){
            obj.put("trailerCode", trailer.carNo);
        }else {
            obj.put("trailerCode", dispatchBean.trailerCode);
        }

        if(driver != null){
            obj.put("driverName", driver.personName);
            obj.put("driverIdCard", driver.personIdcard);
            obj.put("driverMobile", driver.personPhone);

        }else {
            obj.put("driverName", dispatchBean.driverName);
            obj.put("driverIdCard", dispatchBean.driverIdCard);
            obj.put("driverMobile", dispatchBean.driverMobile);
        }

        // If neither a picked escort nor an original escortName exists, no escort keys are added
        // to the request at all.
        if(escort != null){
            obj.put("escortName", escort.personName);
            obj.put("escortIdCard", escort.personIdcard);
            obj.put("escortMobile", escort.personPhone);
        }else if(!TextUtils.isEmpty(dispatchBean.escortName)){
            obj.put("escortName", dispatchBean.escortName);
            obj.put("escortIdCard", dispatchBean.escortIdCard);
            obj.put("escortMobile", dispatchBean.escortMobile);
        }

        // The progress dialog stays open across both requests. It is closed on a post failure, or
        // in either callback of the status query.
        showProgressDialog("正在提交");
        OkHttpUtils.postOkhttpRequest(url, obj.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errorMsg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), errorMsg);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                queryDispatchStatus();
            }
        });
    }

    /**
     * Called only after the modify post succeeds. The status response is not read, and both
     * outcomes show the success toast, post CHANGE_CAR_SUCCESS and finish the screen.
     */
    private void queryDispatchStatus() {
        String url = OnlineService.getQueryDispatchStatusUrl(dispatchBean.dispatchId);

        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errorMsg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), "车辆修改成功");
                EventBus.getDefault().post(new WHEvent(WHEvent.CHANGE_CAR_SUCCESS));
                finish();
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                closeProgressDialog();
                ToastUtils.show(getContext(), "车辆修改成功");
                EventBus.getDefault().post(new WHEvent(WHEvent.CHANGE_CAR_SUCCESS));
                finish();
            }
        });
    }

    /**
     * A null selection shows the "required" placeholder rather than the dispatch's original code.
     */
    private void setCarInfo(){
        if(tractor == null){
            tractor_no.setText("必选");
        }else {
            tractor_no.setText(tractor.carNo);
        }

        if(trailer == null){
            trailer_no.setText("必选");
        }else {
            trailer_no.setText(trailer.carNo);
        }
    }

    private void setDriverInfo(){
        if(driver == null){
            driver_info.setText("必选");
        }else {
            driver_info.setText(driver.personName + " " + driver.personPhone + "\n" + driver.personIdcard);
        }
    }

    /**
     * Priority runs from the picked escort, to the original escort, to a placeholder. The
     * placeholder reads required or optional from isDangerous alone, without checking
     * distributionType.
     */
    private void setEscortInfo(){
        if(escort == null){
            if(!TextUtils.isEmpty(dispatchBean.escortName)){
                escort_info.setText(dispatchBean.escortName + " " + dispatchBean.escortMobile + "\n" + dispatchBean.escortIdCard);
            }else {
                if("1".equals(dispatchBean.deliverDetailSo.apply.isDangerous)){
                    escort_info.setText("必选");
                }else {
                    escort_info.setText("选填");
                }
            }
        }else {
            escort_info.setText(escort.personName + " " + escort.personPhone + "\n" + escort.personIdcard);
        }
    }

    @Override
    public void onMessageEvent(WHEventWithData event){
        if(event.getStatus() == WHEventWithData.SELECT_TRACTOR_BACK){
            tractor = (CarListBean)event.getData();
            setCarInfo();
        }else if(event.getStatus() == WHEventWithData.SELECT_TRAILER_BACK){
            if(event.getData() == null){
                trailer = null;
            }else {
                trailer = (CarListBean)event.getData();
            }
            setCarInfo();
        }else if(event.getStatus() == WHEventWithData.SELECT_DRIVER_BACK){
            driver = (DriverListBean)event.getData();
            setDriverInfo();
        }else if(event.getStatus() == WHEventWithData.SELECT_ESCORT_BACK){
            escort = (DriverListBean)event.getData();
            setEscortInfo();
        }
    }
}
