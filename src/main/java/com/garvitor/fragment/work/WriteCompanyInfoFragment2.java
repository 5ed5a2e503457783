/*
 * Collects a company's invoice mailing details and receiver details, and works in one of two modes
 * chosen from the incoming request. In create mode it gets the earlier step's JSON under
 * EXTRA_CONTENT, merges the new fields into it and forwards the result to SelectBuyIntentFragment.
 * In edit mode it gets a CompanyInfo.Results under EXTRA_CONTENT_RESULT, fills the form from it,
 * writes the edits back and posts a COMPANY_MODIFY event. The receiver region can come from the
 * city picker (fed by the asynchronously loaded cityList), from a map pick delivered over
 * EventBus, or from the prefilled object; all three write the shared receiverCodes and
 * receiverAddress that addCompanyInfo later submits.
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
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.AreaProvinceListBean;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.bean.MapSearchListBean;
import com.garvitor.dialog.CityPickerDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.JsonUtils;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WriteCompanyInfoFragment2 extends BaseFragment {

    private ImageView mBackView;
    private TextView mTitleView;
    private EditText mBillPostAddress;
    private ImageView mPostAddressLocation;
    private EditText mBillContactor;
    private EditText mBillContactPhone;
    private EditText mReceiverPerson;
    private EditText mReceiverPhone;
    private TextView mReceiverAddress;
    private EditText mReceiverCompany;
    private ImageView mReceiverAddressLocation;
    private EditText mReceiverAddressDetail;
    private TextView mTvCancel;
    private TextView mTvOk;

    /**
     * Set only when the EXTRA_CONTENT extra is non-empty; in create mode it holds the earlier
     * step's fields that the new ones are merged into.
     */
    private JSONObject mSubmitJson;
    /**
     * The same key is used to read the incoming JSON and to pass the merged JSON on to the next
     * step.
     */
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_CONTENT_RESULT = "content_result";
    /**
     * Non-null only in edit mode; this decides the branch taken in addCompanyInfo and whether the
     * picker and map handlers also fill the separate province, city and region fields.
     */
    private CompanyInfo.Results mDetailInfo;
    /**
     * Null until the getCityList response arrives, so a picker opened before then is built with
     * null.
     */
    private ArrayList<AreaProvinceListBean> cityList;
    /**
     * Comma-joined province, city and region codes; a pick with codes P, C and R gives "P,C,R".
     * receiverAddress joins the names the same way.
     */
    private String receiverCodes;
    private String receiverAddress;
    //默认为false，第一次选择地图时默认为true， 选择地图时要判断是在哪一次选择的地址
    boolean mIsFirstSelectLocation;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_write_company_info_2, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dark status-bar text is set here and switched back to light in both onDestroyView and
        // onDestroy.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener((v)-> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("填写公司信息");

        mBillPostAddress = view.findViewById(R.id.bill_post_address);
        mPostAddressLocation = view.findViewById(R.id.post_address_location);
        mBillContactor = view.findViewById(R.id.bill_contactor);
        mBillContactPhone = view.findViewById(R.id.bill_contact_phone);

        mReceiverPerson = view.findViewById(R.id.receiver_person);
        mReceiverPhone = view.findViewById(R.id.receiver_phone);
        mReceiverAddress = view.findViewById(R.id.receiver_address);
        mReceiverCompany = view.findViewById(R.id.receiver_company);
        mReceiverAddressLocation = view.findViewById(R.id.receiver_address_location);
        mReceiverAddressDetail = view.findViewById(R.id.receiver_address_detail);



        mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvOk = view.findViewById(R.id.tv_ok);

        // The mailing-address button sets the flag to true before opening the map, so the
        // SELECT_ADDRESS_FROM_MAP reply fills the mailing address instead of the receiver fields.
        mPostAddressLocation.setOnClickListener(v -> {
            requestPermissionForResult(Manifest.permission.ACCESS_FINE_LOCATION, new RequestPermissionCallBack() {
                @Override
                public void callBack(boolean isSuccess) {
                    if (isSuccess == true) {
                        mIsFirstSelectLocation = true;
                        Request request = new Request(LocationAdrrMapFragment.class);
                        request.putExtra("code", false);
                        startFragment(request);
                    } else {
                        ToastUtils.show(getContext(), "定位权限被拒绝");
                    }
                }
            });
        });

        // Unlike the mailing-address button, this one does nothing when checkGpsOn returns false,
        // and it asks for permission only after that check passes.
        mReceiverAddressLocation.setOnClickListener((v)->{
            if (checkGpsOn() == false) return;
            requestPermissionForResult(Manifest.permission.ACCESS_FINE_LOCATION, new RequestPermissionCallBack() {
                @Override
                public void callBack(boolean isSuccess) {
                    if (isSuccess == true) {
                        mIsFirstSelectLocation = false;
                        // Opened without the "code" extra; the flag set to false routes the map
                        // reply to the receiver region and detail fields.
                        startFragment(LocationAdrrMapFragment.class);
                    } else {
                        ToastUtils.show(getContext(), "定位权限被拒绝");
                    }
                }
            });

        });

        mTvCancel.setOnClickListener((v)-> finish());
        mTvOk.setOnClickListener((v)->addCompanyInfo());
        mReceiverAddress.setOnClickListener((v)->{
            // A new picker is built on each click with the current cityList, so a click after the
            // region list has loaded gets the data.
            CityPickerDialog dialog = new CityPickerDialog(getContext(), cityList);
            dialog.show();
            dialog.setOnClickListener((province, city, region) -> {
                // In edit mode the picked codes and names are also written to the separate code
                // and name fields, which addCompanyInfo does not set itself.
                if (mDetailInfo != null) {
                    mDetailInfo.receiverProvincesCode = province.code;
                    mDetailInfo.receiverCitiesCode = city.code;
                    mDetailInfo.receiverRegionsCode = region.code;
                    mDetailInfo.receiverProvinces = province.name;
                    mDetailInfo.receiverCities = city.name;
                    mDetailInfo.receiverRegions = region.name;
                }
                // Picking P, C and R with names A, B and D gives codes "P,C,R" and the displayed
                // text "A,B,D".
                receiverCodes = province.code + "," + city.code + "," + region.code;
                receiverAddress = province.name + "," + city.name + "," + region.name;
                mReceiverAddress.setText(receiverAddress);
            });
        });
        // A non-empty EXTRA_CONTENT selects create mode; otherwise the serialized result extra, if
        // present, selects edit mode and prefills the form.
        if (!TextUtils.isEmpty(getRequest().getStringExtra(EXTRA_CONTENT))) {
            mSubmitJson = JSON.parseObject(getRequest().getStringExtra(EXTRA_CONTENT));
        } else {
            mDetailInfo = (CompanyInfo.Results) getRequest().getSerializableExtra(EXTRA_CONTENT_RESULT);
            if (mDetailInfo != null) {
                // In edit mode the cancel button is hidden and the confirm button is relabelled
                // "save".
                mTvCancel.setVisibility(View.GONE);
                mTvOk.setText("保存");
                mBillPostAddress.setText(mDetailInfo.invoiceAddress);
                mBillContactor.setText(mDetailInfo.invoiceConName);
                mBillContactPhone.setText(mDetailInfo.invoiceConMobile);
                mReceiverPerson.setText(mDetailInfo.receiverUserName);
                mReceiverPhone.setText(mDetailInfo.receiverMobile);
                mReceiverCompany.setText(mDetailInfo.receiverName);
                // Prefer the three separate codes and names when present; otherwise fall back to
                // the already joined receiverCodes and receiverNames strings.
                if (!TextUtils.isEmpty(mDetailInfo.receiverProvincesCode)) {
                    receiverCodes = mDetailInfo.receiverProvincesCode + "," + mDetailInfo.receiverCitiesCode + "," + mDetailInfo.receiverRegionsCode;
                    receiverAddress = mDetailInfo.receiverProvinces + "," + mDetailInfo.receiverCities +"," + mDetailInfo.receiverRegions;
                } else{
                    receiverCodes = mDetailInfo.receiverCodes;
                    receiverAddress = mDetailInfo.receiverNames;
                }
                mReceiverAddress.setText(receiverAddress);
                mReceiverAddressDetail.setText(mDetailInfo.receiverAddress);
            }
        }
        // Fires the asynchronous region request once the mode is set up; the picker only has data
        // after it succeeds.
        getCityList();
        ImmersionBar.with(this).statusBarDarkFont(true).init();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status-bar text when the view is torn down.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast. Only when
     * all checks pass does it build the payload and then either forward it (create mode) or update
     * the detail object and post it (edit mode).
     */
    private void addCompanyInfo(){
        if (TextUtils.isEmpty(mBillPostAddress.getText().toString())) {
            ToastUtils.show(getActivity(), "邮寄地址不能为空");
            return;
        }

        if (TextUtils.isEmpty(mBillContactor.getText().toString())) {
            ToastUtils.show(getActivity(), "联系人不能为空");
            return;
        }

        String str = mBillContactPhone.getText().toString();
        if (TextUtils.isEmpty(str)) {
            ToastUtils.show(getActivity(), "联系电话不能为空");
            return;
        } else {
            // A phone number must start with 0 or 1. Numbers starting with 0 must be 10 to 13
            // characters long, and numbers starting with 1 exactly 11. For example "13800001111"
            // (11 characters) passes, "1380000111" (10) fails and "0101234567" (10) passes. Only
            // the first character and the length are checked, not whether the other characters are
            // digits.
            if(!(str.startsWith("0") || str.startsWith("1"))) {
                ToastUtils.show(getActivity(), "联系电话格式错误，请填写11位的手机号或者区号+号码格式的座机号");
                return;
            }
            if((str.startsWith("0") && (str.length() < 10 || str.length() > 13)) || (str.startsWith("1") && str.length() != 11)) {
                    ToastUtils.show(getActivity(), "联系电话格式错误，请填写11位的手机号或者区号+号码格式的座机号");
                    return;
            }
        }

        if (TextUtils.isEmpty(mReceiverPerson.getText().toString())) {
            ToastUtils.show(getActivity(), "收货人不能为空");
            return;
        }

        // The receiver phone uses the same prefix and length rules as the contact phone above.
        String str1 = mReceiverPhone.getText().toString();
        if (TextUtils.isEmpty(str1)) {
            ToastUtils.show(getActivity(), "收货联系电话不能为空");
            return;
        } else {
            if(!(str1.startsWith("0") || str1.startsWith("1"))) {
                ToastUtils.show(getActivity(), "收货联系电话格式错误，请填写11位的手机号或者区号+号码格式的座机号");
                return;
            }
            if((str1.startsWith("0") && (str1.length() < 10 || str1.length() > 13)) || (str1.startsWith("1") && str1.length() != 11)) {
                ToastUtils.show(getActivity(), "收货联系电话格式错误，请填写11位的手机号或者区号+号码格式的座机号");
                return;
            }
        }

        if (TextUtils.isEmpty(mReceiverCompany.getText().toString())) {
            ToastUtils.show(getActivity(), "收货公司不能为空");
            return;
        }

        // The receiver region is checked through receiverAddress, which is set only by the picker,
        // a map pick or the edit-mode prefill, never by typing.
        if (TextUtils.isEmpty(receiverAddress)) {
            ToastUtils.show(getActivity(), "请选择收货地址");
            return;
        }

        if (TextUtils.isEmpty(mReceiverAddressDetail.getText().toString())) {
            ToastUtils.show(getActivity(), "详细收货地址不能为空");
            return;
        }

        // receiverNames and receiverCodes are sent as the comma-joined strings built from the
        // three parts, not as separate fields.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("invoiceAddress", mBillPostAddress.getText().toString());
        jsonObject.put("invoiceConName", mBillContactor.getText().toString());
        jsonObject.put("invoiceConMobile", mBillContactPhone.getText().toString());
        jsonObject.put("receiverUserName", mReceiverPerson.getText().toString());
        jsonObject.put("receiverMobile", mReceiverPhone.getText().toString());
        jsonObject.put("receiverName", mReceiverCompany.getText().toString());
        jsonObject.put("receiverNames", receiverAddress);
        jsonObject.put("receiverCodes", receiverCodes);
        jsonObject.put("receiverAddress", mReceiverAddressDetail.getText().toString());

        // In create mode the merged JSON is passed on as a string under the same EXTRA_CONTENT
        // key, so the next step reads it the way this one did.
        if (mDetailInfo == null) {
            mSubmitJson = JsonUtils.combineJson(mSubmitJson, jsonObject);
            Request request = new Request(SelectBuyIntentFragment.class);
            request.putExtra(EXTRA_CONTENT, mSubmitJson.toJSONString());
            startFragment(request);
            LogUtils.d("qifa", "第二步 ： " + mSubmitJson.toJSONString());
        } else {
            // In edit mode the same object that was received is updated and posted, then the
            // screen closes. Its separate province, city and region fields were already updated
            // when the region was picked.
            mDetailInfo.invoiceAddress = mBillPostAddress.getText().toString();
            mDetailInfo.invoiceConName = mBillContactor.getText().toString();
            mDetailInfo.invoiceConMobile = mBillContactPhone.getText().toString();
            mDetailInfo.receiverUserName = mReceiverPerson.getText().toString();
            mDetailInfo.receiverMobile = mReceiverPhone.getText().toString();
            mDetailInfo.receiverName = mReceiverCompany.getText().toString();
            mDetailInfo.receiverNames = receiverAddress;
            mDetailInfo.receiverCodes = receiverCodes;
            mDetailInfo.receiverAddress = mReceiverAddressDetail.getText().toString();
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.COMPANY_MODIFY, mDetailInfo));
            finish();
        }
    }

    private void getCityList() {
        // A failed request is ignored, so cityList keeps its earlier value, which is null on the
        // first load.
        String urlPath = OnlineService.getAreaListUrl(0);
        OkHttpUtils.getOkhttpRequest(urlPath, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errorMsg) {

            }

            @Override
            public void onWhSuccess(Call call, String responseStr) {
                cityList = JSON.parseObject(responseStr, new TypeReference<ArrayList<AreaProvinceListBean>>() {
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also restores light status-bar text here, in addition to onDestroyView.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        super.onMessageEvent(event);
        // Closes this screen when a COMPANY_REGISTER_FINISH_REFRESH event is posted; other events
        // are only passed to the base class.
        if(event.getStatus() == WHEvent.COMPANY_REGISTER_FINISH_REFRESH){
            finish();
        }
    }
    @Override
    public void onMessageEvent(WHEventWithData event) {
        // The map result is routed by mIsFirstSelectLocation. The mailing address gets province,
        // city, region and address joined with no separator, while the receiver branch stores the
        // comma-joined codes and names and puts the street address into the detail field. Unlike
        // the other overload, this one does not call super.
        if (event.getStatus() == WHEventWithData.SELECT_ADDRESS_FROM_MAP) {
            MapSearchListBean bean = (MapSearchListBean) event.getData();
            if (mIsFirstSelectLocation) {
                mBillPostAddress.setText(bean.province + bean.city + bean.region + bean.address);
            } else {
                if (mDetailInfo != null) {
                    mDetailInfo.receiverProvincesCode = bean.provinceCode;
                    mDetailInfo.receiverCitiesCode = bean.cityCode;
                    mDetailInfo.receiverRegionsCode = bean.regionCode;
                    mDetailInfo.receiverProvinces = bean.province;
                    mDetailInfo.receiverCities = bean.city;
                    mDetailInfo.receiverRegions = bean.region;
                }
                receiverCodes = bean.provinceCode + "," + bean.cityCode + "," + bean.regionCode;
                receiverAddress = bean.province + "," + bean.city + "," + bean.region;
                mReceiverAddress.setText(receiverAddress);
                mReceiverAddressDetail.setText(bean.address);
            }


        }
    }
}
