/*
 * Collects company details as the first step of registering a company, or edits an existing
 * company record when one is passed in. On confirm, every required field is validated. In create
 * mode the fields are built into a JSON object and the name and credit code are sent to a
 * registration check. If the check passes, the next step opens with the full JSON. In edit mode
 * the passed-in record is updated in place and broadcast over EventBus instead. A company search
 * can prefill most fields, and a separate screen supplies the company type, which is returned
 * through onFragmentResult.
 */
package com.garvitor.fragment.work;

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
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.listener.WhCallback;
import com.garvitor.listener.WhErrorContinueCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.JsonUtils;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 第一步 :  填写公司信息
 */

public class WriteCompanyInfoFragment1 extends BaseRegisterCompanyFragment {
    /**
     * Order matters: a type's position plus one is its numeric code, so "民营企业" at index 4 is code
     * 5, sent as "05" in deptCode.
     */
    public static final String[] COMPANY_TYPE = {"国有控制企业","外商控制企业","港澳台控制企业","集体企业","民营企业"};
    /**
     * List view over COMPANY_TYPE so a displayed label can be turned back into its index with
     * indexOf.
     */
    private List<String> mCompanyTypeList = Arrays.asList(COMPANY_TYPE);
    private static final int REQUEST_CODE = 1000;
    /**
     * Key reused for two different payloads: the 1-based preselected type passed to the selector,
     * and the step-one JSON string passed to WriteCompanyInfoFragment2.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Key under which an existing company record arrives; its presence switches the screen into
     * edit mode.
     */
    private static final String EXTRA_CONTENT_RESULT = "content_result";
    private ImageView mBackView;
    private TextView mTitleView,mCompanyType,mTvOk;
    private EditText mCompanyName,mCompanyOwner,mCompanyUnionCode,mName,mEmail,mPhone,mAddress,mCompanyBank,mCompanyBankNumber,mAddressAndPhone;
    private ImageView mCompanyNameSearch;
    /**
     * Null means a new registration; non-null means the user is editing this record, which
     * submitCompanyInfo then modifies directly.
     */
    private CompanyInfo.Results mDetailInfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_write_company_info_1,null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Absent extra leaves this null, which selects create mode for both the prefill block
        // below and submitCompanyInfo.
        mDetailInfo = (CompanyInfo.Results) getRequest().getSerializableExtra(EXTRA_CONTENT_RESULT);
        mBackView = view.findViewById(R.id.back);mBackView.setOnClickListener(v -> {
            finish();
        });
        mTitleView = view.findViewById(R.id.title);mTitleView.setText("填写公司信息");
        //企查查输入框
        mCompanyName        = view.findViewById(R.id.company_name);
        mCompanyNameSearch  = view.findViewById(R.id.company_name_search);
        mCompanyOwner       = view.findViewById(R.id.company_owner);
        mCompanyUnionCode   = view.findViewById(R.id.company_union_code);//* 统一社会信用代码
        mName               = view.findViewById(R.id.name);//* 公司联系人姓名
        mEmail              = view.findViewById(R.id.email);//* 公司邮编
        mPhone              = view.findViewById(R.id.phone);//* 公司联系电话
        mAddress            = view.findViewById(R.id.address);//* 注册地址
        mCompanyType        = view.findViewById(R.id.company_type);//* 企业类型
        mCompanyBank        = view.findViewById(R.id.company_bank);//* 开户银行
        mCompanyBankNumber  = view.findViewById(R.id.company_bank_number);//*银行账号
        mAddressAndPhone    = view.findViewById(R.id.address_and_phone);//*开票地址和电话

        mTvOk = view.findViewById(R.id.tv_ok);mTvOk.setOnClickListener(v -> {
            submitCompanyInfo();
        });

        // Opens the type selector, preselecting the current choice as a 1-based position; with the
        // field empty no extra is sent. If the text is not in the list, indexOf gives -1 and the
        // extra becomes 0.
        mCompanyType.setOnClickListener(v -> {
            Request request = new Request(SelectCompanyTypeFragment.class);
            String s = mCompanyType.getText().toString();
            if(!TextUtils.isEmpty(s)){
                int indexOf = mCompanyTypeList.indexOf(s);
                request.putExtra(EXTRA_CONTENT,indexOf + 1);
            }
            startFragmentForResult(request,REQUEST_CODE);
        });

        // Search needs a non-empty name; results are applied asynchronously by searchCompany.
        mCompanyNameSearch.setOnClickListener(v -> {
            String s = mCompanyName.getText().toString();
            if(TextUtils.isEmpty(s)){
                ToastUtils.show(getActivity(), "公司名不能为空");
                return;
            }
            searchCompany(s);
        });

        //如果是修改公司信息 则回填
        if(mDetailInfo != null){
            mTvOk.setText("保存");
            mCompanyName.setText(mDetailInfo.memberName);
            mCompanyOwner.setText(mDetailInfo.judicialPerson);
            mCompanyUnionCode.setText(mDetailInfo.uniformSocialCreditCode);
            mName.setText(mDetailInfo.conName);
            mEmail.setText(mDetailInfo.comPostalCode);
            mPhone.setText(mDetailInfo.comMobile);
            mAddress.setText(mDetailInfo.regAddress);
            // deptCode must parse as a decimal integer, so "05" becomes 5 and shows
            // COMPANY_TYPE[4]. Codes outside 1..5 leave the type field empty, which later blocks
            // submission until a type is picked.
            int index = Integer.valueOf(mDetailInfo.deptCode);
            if(index >= 1 && index <= COMPANY_TYPE.length){
                mCompanyType.setText(COMPANY_TYPE[index - 1]);
            }
            mCompanyBank.setText(mDetailInfo.bankDeposit);
            mCompanyBankNumber.setText(mDetailInfo.bankAccountno);
            mAddressAndPhone.setText(mDetailInfo.bankAddress);
        }
        // Dark status-bar text while this screen is shown; onDestroyView switches it back to
        // light.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status-bar font set at the end of onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();

    }

    //验证必填项
    private void submitCompanyInfo() {
        // Checks run in screen order and stop at the first failure, so the user sees one toast at
        // a time. Only the company owner field is never required.
        String s1 = mCompanyName.getText().toString();
        if(TextUtils.isEmpty(s1)){
            ToastUtils.show(getActivity(), "公司名不能为空");
            return;
        }
        String s2 = mCompanyUnionCode.getText().toString();
        if(TextUtils.isEmpty(s2)){
            ToastUtils.show(getActivity(), "统一社会信息代码不能为空");
            return;
        }
        String s3 = mName.getText().toString();
        if(TextUtils.isEmpty(s3)){
            ToastUtils.show(getActivity(), "姓名不能为空");
            return;
        }
        String s4 = mEmail.getText().toString();
        if(TextUtils.isEmpty(s4)){
            ToastUtils.show(getActivity(), "公司邮编不能为空");
            return;
        }
        // Postal code must be exactly 6 characters, e.g. "100000"; the text is not trimmed, so a
        // trailing space makes it fail.
        if(mEmail.getText().toString().length() != 6){
            ToastUtils.show(getActivity(), "邮编格式错误");
            return;
        }
        // Phone is trimmed before checking. Only the first character and the length are examined:
        // a leading "0" means a landline of 10 to 12 characters (e.g. "0101234567"), a leading "1"
        // means a mobile of exactly 11 (e.g. "13800000000"), and anything else is rejected.
        String s5 = mPhone.getText().toString().trim();
        if(TextUtils.isEmpty(s5)){
            ToastUtils.show(getActivity(), "公司电话不能为空");
            return;
        }
        //1，手机 或 0，座机
        if(!s5.startsWith("0") && !s5.startsWith("1")){//非"0" 且 非"1"
            ToastUtils.show(getActivity(), "公司电话格式错误，请填写11位的手机号或者区号+号码格式的座机号");
            return;
        }else{
            if(s5.startsWith("0")){//0 ---> 座机
                //座机规则： * ** 电话号码区间为10-12位数字
                if(s5.length() < 10 || s5.length() > 12){
                    ToastUtils.show(getActivity(), "公司电话格式错误，请填写11位的手机号或者区号+号码格式的座机号");
                    return;
                }
            }else  if(s5.startsWith("1")){//1 ---> 手机
                //手机规则 ： * 电话号码区间为11位数字
                if(s5.length() != 11){
                    ToastUtils.show(getActivity(), "公司电话格式错误，请填写11位的手机号或者区号+号码格式的座机号");
                    return;
                }
            }
        }

        String s6 = mAddress.getText().toString();
        if(TextUtils.isEmpty(s6)){
            ToastUtils.show(getActivity(), "注册地址不能为空");
            return;
        }
        String s7 = mCompanyType.getText().toString();
        if(TextUtils.isEmpty(s7)){
            ToastUtils.show(getActivity(), "企业类型不能为空");
            return;
        }

        String s8 = mCompanyBank.getText().toString();
        if(TextUtils.isEmpty(s8)){
            ToastUtils.show(getActivity(), "开户银行不能为空");
            return;
        }

        String s9 = mCompanyBankNumber.getText().toString();
        if(TextUtils.isEmpty(s9)){
            ToastUtils.show(getActivity(), "银行账号不能为空");
            return;
        }
        String s10 = mAddressAndPhone.getText().toString();
        if(TextUtils.isEmpty(s10)){
            ToastUtils.show(getActivity(), "开票地址和电话不能为空");
            return;
        }
        //所有必填项都已经填好，然后进行验证

        JSONObject jsonObject = new JSONObject();
        // Keys mirror the field names of CompanyInfo.Results, so the same names appear in the
        // prefill, search and edit paths.
        jsonObject.put("bankAccountno",mCompanyBankNumber.getText().toString());//银行账号
        jsonObject.put("bankAddress",mAddressAndPhone.getText().toString());//开票地址和电话
        jsonObject.put("bankDeposit",mCompanyBank.getText().toString());//开户银行
        jsonObject.put("comMobile",mPhone.getText().toString());//公司电话
        jsonObject.put("conName",mName.getText().toString());//联系人
        jsonObject.put("comPostalCode",mEmail.getText().toString());//公司邮编
        // Code is "0" plus the 1-based index, e.g. "集体企业" at index 3 gives "04". This relies on
        // the list having fewer than ten types to stay two digits.
        jsonObject.put("deptCode","0" + ( mCompanyTypeList.indexOf(mCompanyType.getText().toString()) + 1) );//企业类型
        jsonObject.put("uniformSocialCreditCode",mCompanyUnionCode.getText().toString());//* 统一社会信用代码
        jsonObject.put("regAddress",mAddress.getText().toString());//注册地址
        jsonObject.put("judicialPerson",mCompanyOwner.getText().toString());//法定代表人
        jsonObject.put("memberName",mCompanyName.getText().toString());//公司名

        if(mDetailInfo == null){
            // Create mode: the form JSON is merged with the base class's data from getBaseData
            // before the registration check, so the next step receives both.
            jsonObject = JsonUtils.combineJson(getBaseData(mDetailInfo),jsonObject);
            companyCheck(jsonObject);
        }else{//如果是修改公司信息 保存后 发送eventbus消息，处理数据刷新
            // Edit mode makes no network call here: the record from the request extra is
            // overwritten field by field. It is then posted with COMPANY_MODIFY so a subscriber
            // can save or refresh it, and the screen closes.
            mDetailInfo.bankAccountno = mCompanyBankNumber.getText().toString();//银行账号
            mDetailInfo.bankAddress = mAddressAndPhone.getText().toString();//开票地址和电话
            mDetailInfo.bankDeposit = mCompanyBank.getText().toString();//开户银行
            mDetailInfo.comMobile = mPhone.getText().toString();//公司电话
            mDetailInfo.conName = mName.getText().toString();//联系人
            mDetailInfo.comPostalCode = mEmail.getText().toString();//公司邮编
            mDetailInfo.deptCode = "0" + ( mCompanyTypeList.indexOf(mCompanyType.getText().toString()) + 1);//企业类型
            mDetailInfo.uniformSocialCreditCode = mCompanyUnionCode.getText().toString();//* 统一社会信用代码
            mDetailInfo.regAddress = mAddress.getText().toString();//注册地址
            mDetailInfo.judicialPerson = mCompanyOwner.getText().toString();//法定代表人
            mDetailInfo.memberName = mCompanyName.getText().toString();//公司名

            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.COMPANY_MODIFY,mDetailInfo));
            finish();
        }


    }

    //校验此公司是否可以注册
    private void companyCheck(JSONObject jsonObject) {
        // The check is sent only the company name and credit code; the merged JSON is kept in the
        // closure and forwarded only if the check succeeds.
        String url = OnlineService.getAddCompanyCheckUrl();

        JSONObject object = new JSONObject();
        object.put("memberName",mCompanyName.getText().toString());//公司名
        object.put("uniformSocialCreditCode",mCompanyUnionCode.getText().toString());//统一社会信用代码

        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhErrorContinueCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // Each of the three outcomes closes the progress dialog first, so it is dismissed
                // whichever way the request ends.
                closeProgressDialog();
                ToastUtils.show(getActivity(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                closeProgressDialog();
                // Success opens step two with the merged JSON as a string under EXTRA_CONTENT;
                // this screen stays on the back stack.
                Request request = new Request(WriteCompanyInfoFragment2.class);
                request.putExtra(EXTRA_CONTENT,jsonObject.toJSONString());
                startFragment(request);

                LogUtils.d("qifa", "第一步 ： " + jsonObject.toJSONString());
            }

            @Override
            public void onWhErrorContinue(Call call, String msg, String content) {
                closeProgressDialog();
                String memberId = JSON.parseObject(content).getString("memberId");
                CommTipDialog tipDialog = new CommTipDialog(getContext());
                tipDialog.show();
                tipDialog.setContent(msg);
                tipDialog.setOnClickListener(v -> {
                    int id = v.getId();
                    switch (id){
                        case R.id.tv_ok:
                            // Confirming sends a join request for that memberId. On success it
                            // posts COMPANY_REGISTER_FINISH_REFRESH, which onMessageEvent below
                            // answers by closing this screen.
                            OkHttpUtils.getOkhttpRequest(OnlineService.getAddCompanyByEmpUrl(memberId), new WhCallback() {
                                @Override
                                public void onWhFailure(Call call, String msg) {
                                    ToastUtils.show(getActivity(), msg);
                                }

                                @Override
                                public void onWhSuccess(Call call, String response) {
                                    ToastUtils.show(getActivity(), "已向该公司发出加入申请");
                                    EventBus.getDefault().post(new WHEvent(WHEvent.COMPANY_REGISTER_FINISH_REFRESH));
                                }
                            });
                            break;
                        default:
                            break;
                    }
                });
            }
        });
    }

    /**
     * Looks up a company by keyword and copies the result into the form. Only non-empty values
     * overwrite a field, so anything the user typed survives where the lookup has no data. Company
     * type is never filled here.
     */
    private void searchCompany(String keywords){
        OkHttpUtils.getOkhttpRequest(OnlineService.getQiChachaUrl(keywords), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                LogUtils.d("onFailure: " + msg);
               ToastUtils.show(getContext(),msg);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                // The response is parsed directly as a single Results object; a null parse result
                // leaves the form unchanged.
                CompanyInfo.Results info = JSON.parseObject(response, CompanyInfo.Results.class);
                if(info != null){
                    // The lookup's conMobile fills the company phone field, which
                    // submitCompanyInfo later sends as comMobile.
                    if(!TextUtils.isEmpty(info.conMobile))
                        mPhone.setText(info.conMobile);
                    if(!TextUtils.isEmpty(info.conName))
                        mName.setText(info.conName);
                    if(!TextUtils.isEmpty(info.comPostalCode))
                        mEmail.setText(info.comPostalCode);
                    if(!TextUtils.isEmpty(info.regAddress))
                        mAddress.setText(info.regAddress);

                    if(!TextUtils.isEmpty(info.judicialPerson))
                        mCompanyOwner.setText(info.judicialPerson);
                    if(!TextUtils.isEmpty(info.uniformSocialCreditCode))
                        mCompanyUnionCode.setText(info.uniformSocialCreditCode);
                    if(!TextUtils.isEmpty(info.memberName))
                        mCompanyName.setText(info.memberName);

                    if(!TextUtils.isEmpty(info.bankAccountno))
                        mCompanyBankNumber.setText(info.bankAccountno);
                    if(!TextUtils.isEmpty(info.bankDeposit))
                        mCompanyBank.setText(info.bankDeposit);
                    if(!TextUtils.isEmpty(info.bankAddress))
                        mAddressAndPhone.setText(info.bankAddress);


                }
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Request data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A result without data, such as backing out of the selector, leaves the current type
        // unchanged.
        if(data == null) return;
        if(requestCode == REQUEST_CODE){//选择企业类型 返回后
            // The selector returns the label text under "type"; it is stored as shown, and its
            // code is derived from the list position only at submit time.
            String type = data.getStringExtra("type");
            mCompanyType.setText(type);
        }

    }

    @Override
    public void onMessageEvent(WHEvent event) {
        super.onMessageEvent(event);
        // Closes this screen once a join request has been sent from the existing-company dialog;
        // other statuses are left to the base class.
        if(event.getStatus() == WHEvent.COMPANY_REGISTER_FINISH_REFRESH){
            finish();
        }
    }

}
