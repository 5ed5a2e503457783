/*
 * Collects a receiver address and posts it to the server. The province, city and region can come
 * from two sources: the city picker, which uses the area list fetched when the view is created, or
 * a map selection delivered through onMessageEvent. Both fill the same three fields, and
 * saveAddress checks and sends those fields. saveAddress checks the required inputs in a fixed
 * order and stops at the first one missing. On success it broadcasts ADDRESS_LIST_REFRESH over
 * EventBus and closes. The default-address switch is only local state until it is sent as 1 or 0.
 */
package com.garvitor.fragment.work;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.AreaProvinceListBean;
import com.garvitor.bean.MapSearchListBean;
import com.garvitor.dialog.CityPickerDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class AddAddressFragment extends BaseFragment
{
    private ImageView mBackView;
    private TextView mTitleView;

    private TextView mAddress;
    private ImageView addressLocation;
    private EditText mDetailAddress;
    private EditText mCompanyName;
    private TextView mContactor;
    private EditText mPhone;
    private EditText mFixedPhone;
    private EditText mIdNumber;
    private EditText mAddMsg;
    private ImageView mDefaultSet;
    private TextView mTvOk;

    /**
     * Flipped by the default switch; saveAddress sends it as 1 for true and 0 for false.
     */
    private boolean isDefault = false;
    /**
     * Selected area, set by the picker callback or by a map event; saveAddress refuses to send
     * unless all three are set.
     */
    private AreaProvinceListBean province;
    private AreaProvinceListBean.AreaCityBean city;
    private AreaProvinceListBean.AreaRegionBean region;
    /**
     * Province list used by the picker; it stays null until the getCityList request succeeds.
     */
    private ArrayList<AreaProvinceListBean> cityList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_add_addr, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);

        mTitleView.setText("新增地址");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        mAddress = view.findViewById(R.id.address);
        addressLocation = view.findViewById(R.id.address_location);
        mDetailAddress = view.findViewById(R.id.detail_address);
        mCompanyName = view.findViewById(R.id.company_name);
        mContactor = view.findViewById(R.id.contact);
        mPhone = view.findViewById(R.id.phone);
        mFixedPhone = view.findViewById(R.id.fixed_phone);
        mIdNumber = view.findViewById(R.id.id_number);
        mAddMsg = view.findViewById(R.id.add_msg);
        mDefaultSet = view.findViewById(R.id.default_set);
        mTvOk = view.findViewById(R.id.tv_ok);
        setClickListener();
        getCityList();
    }

    private void setClickListener()
    {
        mAddress.setOnClickListener(v ->
        {
            // A new dialog is built on each tap with whatever cityList holds at that moment.
            CityPickerDialog cityPickerDialog = new CityPickerDialog(getContext(), cityList);
            cityPickerDialog.show();
            // The picker callback replaces all three selections together and then rewrites the
            // address label.
            cityPickerDialog.setOnClickListener(new CityPickerDialog.CityChangeListener() {
                @Override
                public void cityChange(AreaProvinceListBean province, AreaProvinceListBean.AreaCityBean city, AreaProvinceListBean.AreaRegionBean regionBean) {
                    AddAddressFragment.this.province = province;
                    AddAddressFragment.this.city = city;
                    AddAddressFragment.this.region = regionBean;

                    setCityAddress();
                }
            });
        });

        addressLocation.setOnClickListener(v -> {
            // Location is tried only when checkGpsOn returns true; then fine-location permission
            // must be granted before the map screen opens, and a refusal shows a toast.
            if (checkGpsOn())
                requestPermissionForResult(Manifest.permission.ACCESS_FINE_LOCATION, new RequestPermissionCallBack()
                {
                    @Override
                    public void callBack(boolean result)
                    {
                        if (result)
                            startFragment(LocationAdrrMapFragment.class);
                        else ToastUtils.show(getContext(), "定位权限被拒绝");
                    }
                });
        });
        mDefaultSet.setOnClickListener(v ->
        {
            // Flip the flag first, so setDefault draws the icon for the new state.
            isDefault = !isDefault;
            setDefault();
        });
        mTvOk.setOnClickListener(v -> saveAddress());
    }

    /**
     * Joins the names with no separator and skips null parts; for example, province "A", city "B"
     * and region null give "AB".
     */
    private void setCityAddress()
    {
        StringBuilder addr = new StringBuilder();
        if (province != null)
            addr.append(province.name);
        if (city != null)
            addr.append(city.name);
        if (region != null)
            addr.append(region.name);
        mAddress.setText(addr.toString());
    }

    private void setDefault()
    {
        if (isDefault)
            mDefaultSet.setImageResource(R.mipmap.icon_on);
        else
            mDefaultSet.setImageResource(R.mipmap.icon_off);
    }

    private void getCityList()
    {
        // The area list is requested with argument 0 and parsed as a list of provinces; if the
        // request fails, cityList keeps its old value.
        String url = OnlineService.getAreaListUrl(0);

        OkHttpUtils.getOkhttpRequest(url, new WhCallback()
        {
            @Override
            public void onWhFailure(Call call, String msg)
            {

            }

            @Override
            public void onWhSuccess(Call call, String data)
            {
                cityList = JSON.parseObject(data, new TypeReference<ArrayList<AreaProvinceListBean>>()
                {
                });
            }
        });
    }

    /**
     * Each check shows its own toast and returns without sending. Only the area, detail address,
     * company, contact and mobile are required; the ID number, fixed phone and remark are sent
     * even when empty.
     */
    private void saveAddress()
    {
        String detailAddress = mDetailAddress.getText().toString();
        String companyName = mCompanyName.getText().toString();
        String userName = mContactor.getText().toString();
        String phone = mPhone.getText().toString();

        if (province == null)
            ToastUtils.show(getActivity(), "地址不能为空");
        else if (city == null || region == null)
            ToastUtils.show(getActivity(), "请输入完整的省市区");
        else if (TextUtils.isEmpty(detailAddress))
            ToastUtils.show(getActivity(), "详细地址不能为空");
        else if (TextUtils.isEmpty(companyName))
            ToastUtils.show(getActivity(), "公司名称不能为空");
        else if (TextUtils.isEmpty(userName))
            ToastUtils.show(getActivity(), "联系人不能为空");
        else if (TextUtils.isEmpty(phone))
            ToastUtils.show(getActivity(), "手机号不能为空");
        else
        {
            JSONObject jsonObject = new JSONObject();
            if (province != null)
            {
                jsonObject.put("receiverProvincesCode", province.code);
                jsonObject.put("receiverProvinces", province.name);
            }
            if (city != null)
            {
                jsonObject.put("receiverCitiesCode", city.code);
                jsonObject.put("receiverCities", city.name);
            }
            if (region != null)
            {
                jsonObject.put("receiverRegionsCode", region.code);
                jsonObject.put("receiverRegions", region.name);
            }
            jsonObject.put("receiverAddress", detailAddress);
            // The company name goes in receiverName and the contact person in receiverUserName.
            jsonObject.put("receiverName", companyName);
            jsonObject.put("receiverUserName", userName);

            jsonObject.put("receiverMobile", phone);
            jsonObject.put("receiverIdCard", mIdNumber.getText().toString());
            jsonObject.put("receiverTelephone", mFixedPhone.getText().toString());
            jsonObject.put("remark", mAddMsg.getText().toString());

            jsonObject.put("isDefault", isDefault ? 1 : 0);

            OkHttpUtils.postOkhttpRequest(OnlineService.getAddAddressUrl(), jsonObject.toString(), new WhCallback()
            {
                @Override
                public void onWhFailure(Call call, String msg)
                {
                    ToastUtils.show(getActivity(), msg);
                }

                @Override
                public void onWhSuccess(Call call, String data)
                {
                    ToastUtils.show(getActivity(), "添加成功");
                    // Tells subscribers to reload the address list before this screen closes.
                    EventBus.getDefault().post(new WHEvent(WHEvent.ADDRESS_LIST_REFRESH));
                    finish();
                }
            });
        }
    }

    @Override
    public void onMessageEvent(WHEventWithData event)
    {
        // Only SELECT_ADDRESS_FROM_MAP is handled. The label is built straight from the map names,
        // and the detail address is overwritten.
        if (event.getStatus() == WHEventWithData.SELECT_ADDRESS_FROM_MAP)
        {
            MapSearchListBean mapSearchListBean = (MapSearchListBean) event.getData();
            mAddress.setText(mapSearchListBean.province + mapSearchListBean.city + mapSearchListBean.region);
            mDetailAddress.setText(mapSearchListBean.address);
            // Each existing area object is reused, or a new one is created if nothing was picked
            // yet, and its code and name are then overwritten with the map values.
            if (province == null)
                province = new AreaProvinceListBean();
            province.code = mapSearchListBean.provinceCode;
            province.name = mapSearchListBean.province;
            if (city == null)
                city = new AreaProvinceListBean.AreaCityBean();
            city.code = mapSearchListBean.cityCode;
            city.name = mapSearchListBean.city;
            if (region == null)
                region = new AreaProvinceListBean.AreaRegionBean();
            region.code = mapSearchListBean.regionCode;
            region.name = mapSearchListBean.region;
        }
    }
}
