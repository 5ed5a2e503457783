/*
 * Edits one saved delivery address that arrives as a serialized AddressInfo.Results in the request
 * extra, fills the form from it, and sends the changes back or deletes the record. The province,
 * city and region fields hold the current area selection. They are set first from the saved
 * address, then replaced by the area picker (fed by a list fetched once at startup) or by a map
 * selection event, and they are read when saving. The default toggle only changes local state
 * until save. A successful update or delete posts ADDRESS_LIST_REFRESH on the default EventBus and
 * closes the fragment.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.AddressInfo;
import com.garvitor.bean.AreaProvinceListBean;
import com.garvitor.bean.MapSearchListBean;
import com.garvitor.dialog.CityPickerDialog;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑收货地址
 */
public class EditAddressFragment extends BaseFragment {

    /**
     * Extra key under which the caller must put the AddressInfo.Results being edited.
     */
    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView;
    private AddressInfo.Results addressDetail;
    private TextView mDeleteBtn;
    private TextView mTvOk;
    private TextView mAddress;
    private EditText mDetailAddress;
    private EditText mCompanyName;
    private TextView mContactor;
    private EditText mPhone;
    private EditText mFixedPhone;
    private EditText mIdNumber;
    private EditText mAddMsg;
    /**
     * Local default flag, seeded from the saved address and sent as 1 or 0 on save.
     */
    private boolean isDefault = false;
    private View default_view;
    private ImageView mDefaultSet;
    /**
     * Stays null until the area list request succeeds; the picker receives whatever value it holds
     * at click time.
     */
    private ArrayList<AreaProvinceListBean> cityList;
    /**
     * Current area selection; city and region may be null when the saved address has no code for
     * them.
     */
    private AreaProvinceListBean province;
    private AreaProvinceListBean.AreaCityBean city;
    private AreaProvinceListBean.AreaRegionBean region;
    private ImageView addressLocation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_add_addr, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener((v) -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("编辑地址");
        // Must be non-null before setData runs, because setData and both network calls dereference
        // it.
        addressDetail = (AddressInfo.Results) getRequest().getSerializableExtra(EXTRA_CONTENT);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        mDeleteBtn = view.findViewById(R.id.tv_delete);//删除按钮
        mTvOk = view.findViewById(R.id.tv_ok);//保存按钮
        mAddress = view.findViewById(R.id.address);
        addressLocation = view.findViewById(R.id.address_location);
        mDetailAddress = view.findViewById(R.id.detail_address);
        mCompanyName = view.findViewById(R.id.company_name);
        mContactor = view.findViewById(R.id.contact);//联系人
        mPhone = view.findViewById(R.id.phone);
        mFixedPhone = view.findViewById(R.id.fixed_phone);
        mIdNumber = view.findViewById(R.id.id_number);
        mAddMsg = view.findViewById(R.id.add_msg);
        default_view = view.findViewById(R.id.default_view);
        mDefaultSet = view.findViewById(R.id.default_set);
        mTvOk = view.findViewById(R.id.tv_ok);

        setData();
        setClickListener();

        getCityList();
    }


    /**
     * Province is always created, even with an empty code, while city and region are created only
     * when their codes are non-empty. That is why updateAddress's province check cannot fail for
     * an address loaded here.
     */
    private void setData() {
        province = new AreaProvinceListBean();
        province.code = addressDetail.receiverProvincesCode;
        province.name = addressDetail.receiverProvinces;
        if (!TextUtils.isEmpty(addressDetail.receiverCitiesCode)) {
            city = new AreaProvinceListBean.AreaCityBean();
            city.code = addressDetail.receiverCitiesCode;
            city.name = addressDetail.receiverCities;
        }
        if (!TextUtils.isEmpty(addressDetail.receiverRegionsCode)) {
            region = new AreaProvinceListBean.AreaRegionBean();
            region.code = addressDetail.receiverRegionsCode;
            region.name = addressDetail.receiverRegions;
        }
        // Names are joined with no separator, so province "A", city "B", region "C" show as "ABC";
        // a missing city gives "AC".
        StringBuilder sb = new StringBuilder();
        if (province != null) {
            sb.append(province.name);
        }
        if (city != null) {
            sb.append(city.name);
        }
        if (region != null) {
            sb.append(region.name);
        }
        mAddress.setText(sb.toString());
        mDetailAddress.setText(addressDetail.receiverAddress);
        mCompanyName.setText(addressDetail.receiverName);
        mContactor.setText(addressDetail.receiverUserName);
        mPhone.setText(addressDetail.receiverMobile);
        mFixedPhone.setText(addressDetail.receiverTelephone);
        mIdNumber.setText(addressDetail.receiverIdCard);
        mAddMsg.setText(addressDetail.remark);
        isDefault = addressDetail.isDefaulted;
        setDefault();
        // For the default address, both the default toggle and the delete button are hidden, so it
        // cannot be un-defaulted or deleted from this screen.
        if (addressDetail.isDefaulted) {
            default_view.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
        } else {
            default_view.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListener() {
        mAddress.setOnClickListener((v) -> {
            // The picker gets the live list reference; if getCityList has not succeeded yet, it
            // receives null.
            CityPickerDialog dialog = new CityPickerDialog(getContext(), cityList);
            dialog.show();
            // The picker result replaces all three selections at once, including any null the
            // dialog passes, then the label is rebuilt.
            dialog.setOnClickListener((province, city, region) -> {
                EditAddressFragment.this.province = province;
                EditAddressFragment.this.city = city;
                EditAddressFragment.this.region = region;
                setCityAddress();
            });
        });

        addressLocation.setOnClickListener((v) -> {
            // If checkGpsOn reports false, the flow stops before any permission request.
            if (!checkGpsOn()) {
                return;
            }
            requestPermissionForResult(Manifest.permission.ACCESS_FINE_LOCATION, new RequestPermissionCallBack() {

                @Override
                public void callBack(boolean grant) {
                    if (grant) {
                        startFragment(LocationAdrrMapFragment.class);
                    } else {
                        ToastUtils.show(getContext(), "定位权限被拒绝");
                    }
                }
            });
        });

        // Toggling changes only the icon and the local flag; nothing is sent until the user saves.
        mDefaultSet.setOnClickListener((v) -> {
            isDefault = !isDefault;
            setDefault();
        });

        mDeleteBtn.setOnClickListener((v) -> {
            CommTipDialog dialog = new CommTipDialog(getContext());
            // The dialog reports its clicks here, and only the view with id tv_ok triggers
            // deletion.
            dialog.setOnClickListener((v1) -> {
                if (v1.getId() == R.id.tv_ok) {
                    deleteAddress();
                }
            });
            dialog.show();
        });

        mTvOk.setOnClickListener((v) -> updateAddress());
    }

    /**
     * Fetches the area tree with argument 0 and parses it into typed province beans through
     * TypeReference. On failure, cityList keeps its previous value.
     */
    private void getCityList() {
        String url = OnlineService.getAreaListUrl(0);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                cityList = JSON.parseObject(data, new TypeReference<ArrayList<AreaProvinceListBean>>() {});
            }
        });
    }

    /**
     * Same concatenation as in setData, reused after a picker selection.
     */
    private void setCityAddress() {
        StringBuilder sb = new StringBuilder();
        if (province != null) {
            sb.append(province.name);
        }
        if (city != null) {
            sb.append(city.name);
        }
        if (region != null) {
            sb.append(region.name);
        }
        mAddress.setText(sb.toString());
    }

    private void setDefault() {
        if (isDefault) {
            mDefaultSet.setImageResource(R.mipmap.icon_on);
        } else {
            mDefaultSet.setImageResource(R.mipmap.icon_off);
        }
    }

    /**
     * Required fields are checked in order: area, detail, company, contact, phone. The first one
     * that fails shows a toast and returns with no request sent. Fixed phone, ID number and remark
     * are optional and are sent even when empty.
     */
    private void updateAddress() {

        String detail = mDetailAddress.getText().toString();
        String company = mCompanyName.getText().toString();
        String contact = mContactor.getText().toString();
        String phone = mPhone.getText().toString();

        if (province == null) {
            ToastUtils.show(getActivity(), "地址不能为空");
            return;
        }
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.show(getActivity(), "详细地址不能为空");
            return;
        }
        if (TextUtils.isEmpty(company)) {
            ToastUtils.show(getActivity(), "公司名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.show(getActivity(), "联系人不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getActivity(), "手机号不能为空");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        if (province != null) {
            jsonObject.put("receiverProvincesCode", province.code);
            jsonObject.put("receiverProvinces", province.name);
        }
        // City and region keys are left out of the body entirely when their selection is null.
        if (city != null) {
            jsonObject.put("receiverCitiesCode", city.code);
            jsonObject.put("receiverCities", city.name);
        }
        if (region != null) {
            jsonObject.put("receiverRegionsCode", region.code);
            jsonObject.put("receiverRegions", region.name);
        }
        jsonObject.put("receiverAddress", detail);
        jsonObject.put("receiverName", company);
        jsonObject.put("receiverUserName", contact);
        jsonObject.put("receiverMobile", phone);
        jsonObject.put("receiverIdCard", mIdNumber.getText().toString());
        jsonObject.put("receiverTelephone", mFixedPhone.getText().toString());
        jsonObject.put("remark", mAddMsg.getText().toString());
        // For example, a default address is sent as "isDefault":1 and any other as 0.
        jsonObject.put("isDefault", isDefault?1:0);
        // The record is addressed by the id from the original extra, not by anything in the form.
        OkHttpUtils.postOkhttpRequest(OnlineService.getUpdateAddressUrl(addressDetail.id), jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                LogUtils.d("onFailure: " + msg);
                ToastUtils.show(getActivity(), "修改失败");
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                LogUtils.d("onResponse: " + response);
                ToastUtils.show(getActivity(), "修改成功");

                // Listeners can reload the address list before this fragment closes.
                EventBus.getDefault().post(new WHEvent(WHEvent.ADDRESS_LIST_REFRESH));
                finish();
            }
        });
    }

    private void deleteAddress() {
        // The id travels only in the URL; no body is sent.
        OkHttpUtils.postOkhttpPathRequest(OnlineService.getDeleteAddressUrl(addressDetail.id), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                LogUtils.d("onFailure: " + msg);
                ToastUtils.show(getActivity(), "删除失败");
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                LogUtils.d("onResponse: " + response);
                ToastUtils.show(getActivity(), "删除成功");

                EventBus.getDefault().post(new WHEvent(WHEvent.ADDRESS_LIST_REFRESH));
                finish();
            }
        });
    }

    /**
     * Handles a map selection delivered as an event whose data is a MapSearchListBean.
     */
    @Override
    public void onMessageEvent(WHEventWithData event) {
        if (event.getStatus() == WHEventWithData.SELECT_ADDRESS_FROM_MAP) {
            MapSearchListBean bean = (MapSearchListBean) event.getData();
            // Uses the same no-separator concatenation as setCityAddress.
            mAddress.setText(bean.province + bean.city + bean.region);
            mDetailAddress.setText(bean.address);
            // Existing selection objects are mutated in place rather than replaced, so a bean
            // obtained from the picker gets overwritten by the map values. New objects are created
            // only when a level is null.
            if (province == null) {
                province = new AreaProvinceListBean();
            }
            province.code = bean.provinceCode;
            province.name = bean.province;
            if (city == null) {
                city = new AreaProvinceListBean.AreaCityBean();
            }
            city.code = bean.cityCode;
            city.name = bean.city;
            if (region == null) {
                region = new AreaProvinceListBean.AreaRegionBean();
            }
            region.code = bean.regionCode;
            region.name = bean.region;
        }
    }
}
