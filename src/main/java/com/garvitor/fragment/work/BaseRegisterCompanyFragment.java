/*
 * Builds the JSON bodies for a company registration or qualification-change request and posts them
 * to the company register URL. The protected getBaseData and getDataPage methods each turn a
 * CompanyInfo.Results into one group of fields, and submitData sends an assembled object. A change
 * (isRegister false) must be confirmed in a tip dialog before submit runs, while a registration is
 * sent at once. The server reply picks one of three paths: a failure shows a toast, a success
 * either opens the finish page or broadcasts a refresh event, and an error-continue reply offers
 * to request joining an existing company instead.
 */
package com.garvitor.fragment.work;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.listener.WhErrorContinueCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class BaseRegisterCompanyFragment extends BaseFragment {

    /**
     * With isRegister true the request goes out immediately. Otherwise a tip dialog warns that
     * orders cannot be placed until the change request is confirmed, and submit runs only when the
     * clicked view is the OK button (tv_ok), so any other click sends nothing.
     */
    protected void submitData(boolean isRegister, JSONObject submitJson) {
        if (isRegister) {
            submit(isRegister, submitJson);
        } else {
            CommTipDialog tipDialog = new CommTipDialog(getContext());
            tipDialog.show();
            tipDialog.setContent(
                    "资质变更申请确认前暂时无法下单，请尽量在工作时间内发起申请。");
            tipDialog.setOnClickListener(v -> {
                if (v.getId() == R.id.tv_ok) {
                    submit(isRegister, submitJson);
                }
            });
        }

    }

    /**
     * Posts the JSON as a string body. The callback captures isRegister to decide what happens
     * after a success.
     */
    private void submit(boolean isRegister, JSONObject submitJson) {

        OkHttpUtils.postOkhttpRequest(OnlineService.getCompanyRegisterUrl(), submitJson.toString(),
                new WhErrorContinueCallback() {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        LogUtils.d("onFailure: " + msg);
                        ToastUtils.show(getActivity(), msg);
                    }

                    @Override
                    public void onWhSuccess(Call call, String response) {

                        // A new registration moves on to RegisterCompanyFinishFragment. A change
                        // stays on this page and posts COMPANY_REGISTER_FINISH_REFRESH so
                        // subscribers can refresh.
                        if (isRegister) {
                            ToastUtils.show(getActivity(), "提交成功");
                            Request request = new Request(RegisterCompanyFinishFragment.class);
                            startFragment(request);
                        } else {
                            ToastUtils.show(getActivity() , "提交成功");
                            EventBus.getDefault().post(new WHEvent(WHEvent.COMPANY_REGISTER_FINISH_REFRESH));
                        }
                    }

                    @Override
                    public void onWhErrorContinue(Call call, String msg, String data) {
                        // The error-continue reply carries a data payload whose memberId names the
                        // company to join. It is read before the dialog opens, so the click
                        // handler below uses the value from this reply.
                        JSONObject jsonObject = JSON.parseObject(data);
                        String memberId = jsonObject.getString("memberId");

                        // Shows the server's message and lets the user, via OK, turn the rejected
                        // registration into a request to join that company.
                        CommTipDialog tipDialog = new CommTipDialog(getContext());
                        tipDialog.show();
                        tipDialog.setContent(msg);
                        tipDialog.setOnClickListener(v -> {

                            if (v.getId() == R.id.tv_ok) {
                                //请求加入公司接口
                                OkHttpUtils.getOkhttpRequest(OnlineService.getAddCompanyByEmpUrl(memberId), new WhCallback() {
                                    @Override
                                    public void onWhFailure(Call call, String msg) {
                                        ToastUtils.show(getActivity(), msg);
                                    }

                                    @Override
                                    public void onWhSuccess(Call call, String data) {
                                        ToastUtils.show(getActivity(), "已向该公司发出加入申请");
                                        EventBus.getDefault().post(new WHEvent(WHEvent.COMPANY_REGISTER_FINISH_REFRESH));
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Common header for both flows. A null detail yields only registerType "0", operatorType "10"
     * and receiverId 0. With status "01", operatorType becomes "30", status stays "01" and
     * changType is "10". With status "40", operatorType is "40" and changType comes from
     * memberChgSo.changeProcType. Any other status adds no changType.
     */
    protected JSONObject getBaseData(CompanyInfo.Results mDetailInfo) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("registerType", mDetailInfo == null ? "0" : "010");
        jsonObject.put("operatorType", mDetailInfo == null ? "10" : TextUtils.equals(mDetailInfo.status, "01") ? "30" : mDetailInfo.status);//状态-审核状态（10待审核，20通过，30驳回）
        jsonObject.put("receiverId", 0);//收货人（选用）
        if (mDetailInfo != null) {
            jsonObject.put("memberId", mDetailInfo.memberId);//会员Id
            jsonObject.put("status", mDetailInfo.status);//状态-审核状态（10待审核，20通过，30驳回）

            //状态01提交时转为10
            if ("01".equals(mDetailInfo.status)) {
                jsonObject.put("changType", "10");//变更类型
            } else if ("40".equals(mDetailInfo.status)) {
                jsonObject.put("changType", mDetailInfo.memberChgSo.changeProcType);//变更类型
            }

            if (!TextUtils.isEmpty(mDetailInfo.productIdList)) {
                // productIdList on the detail is JSON text. It is parsed here so the body holds an
                // array, and it is skipped when empty or null.
                jsonObject.put("productIdList", JSONArray.parse(mDetailInfo.productIdList));//感兴趣商品id
            }
        }

        return jsonObject;

    }

    /**
     * Copies company identity and bank fields as they are. With a null detail every page method
     * returns an empty container rather than null.
     */
    protected JSONObject getDataPage1(CompanyInfo.Results mDetailInfo) {
        JSONObject jsonObject = new JSONObject();
        if (mDetailInfo != null) {
            jsonObject.put("bankAccountno", mDetailInfo.bankAccountno);//银行账号
            jsonObject.put("bankAddress", mDetailInfo.bankAddress);//开户地址
            jsonObject.put("bankDeposit", mDetailInfo.bankDeposit);//开户银行
            jsonObject.put("comMobile", mDetailInfo.comMobile);//公司手机
            jsonObject.put("conName", mDetailInfo.conName);//联系人
            jsonObject.put("comPostalCode", mDetailInfo.comPostalCode);//邮政编码
            jsonObject.put("deptCode", mDetailInfo.deptCode);//五联单码
            jsonObject.put("uniformSocialCreditCode", mDetailInfo.uniformSocialCreditCode);//统一社会信用代码
            jsonObject.put("regAddress", mDetailInfo.regAddress);//注册地址
            jsonObject.put("judicialPerson", mDetailInfo.judicialPerson);//法定代表人
            jsonObject.put("memberName", mDetailInfo.memberName);//会员名称
        }
        return jsonObject;
    }

    protected JSONObject getDataPage2(CompanyInfo.Results mDetailInfo) {
        JSONObject jsonObject = new JSONObject();
        if (mDetailInfo != null) {

            jsonObject.put("invoiceProvinceCode", mDetailInfo.invoiceProvinceCode);//开票人省
            jsonObject.put("invoiceCityCode", mDetailInfo.invoiceCityCode);//开票人市
            jsonObject.put("invoiceAddress", mDetailInfo.invoiceAddress);//开票地址
            jsonObject.put("invoiceConName", mDetailInfo.invoiceConName);//开票人姓名
            jsonObject.put("invoiceConMobile", mDetailInfo.invoiceConMobile);//开票人电话
            jsonObject.put("receiverUserName", mDetailInfo.receiverUserName);//提货人
            jsonObject.put("receiverMobile", mDetailInfo.receiverMobile);//提货人电话
            jsonObject.put("receiverId", mDetailInfo.receiverId);//收货人（选用）
            jsonObject.put("receiverName", mDetailInfo.receiverName);//收货人名称
            // receiverNames and receiverCodes join province, city and region with commas, so parts
            // "P", "C" and "R" give "P,C,R". A null part appears as the text "null".
            jsonObject.put("receiverNames", mDetailInfo.receiverProvinces + "," + mDetailInfo.receiverCities + "," + mDetailInfo.receiverRegions);//收货人
            jsonObject.put("receiverAddress", mDetailInfo.receiverAddress);//收货人地址
            jsonObject.put("receiverCodes", mDetailInfo.receiverProvincesCode + "," + mDetailInfo.receiverCitiesCode + "," + mDetailInfo.receiverRegionsCode);//收货人

        }
        return jsonObject;
    }

    /**
     * Each intention item becomes prodnameId and prodnameName, plus cusRelationId only when it is
     * non-zero. Unlike getBaseData, productIdList here is stored as a JSON string, not an array.
     * bizRelationIntentionSoList must be non-null whenever the detail is.
     */
    protected JSONObject getDataPage3(CompanyInfo.Results mDetailInfo) {
        JSONObject jsonObject = new JSONObject();
        if (mDetailInfo != null) {
            JSONArray jsonArray = new JSONArray();
            for (CompanyInfo.BizRelationIntentionSoList cate : mDetailInfo.bizRelationIntentionSoList) {
                JSONObject object = new JSONObject();
                object.put("prodnameId", cate.prodnameId);
                object.put("prodnameName", cate.prodnameName);
                if (cate.cusRelationId != 0) {
                    object.put("cusRelationId", cate.cusRelationId);
                }
                jsonArray.add(object);
            }
            jsonObject.put("productIdList", jsonArray.toJSONString());//感兴趣商品id
            jsonObject.put("recPerson", mDetailInfo.recPerson);//推荐人
        }
        return jsonObject;
    }


    /**
     * Collects certificate attachments of cerType "10", "30" or "40" that have a file name.
     * getDataPage5 takes "20" and "60" from the same list, so an attachment lands in at most one
     * of the two and other types land in neither. certificateId is left out when it is 0.
     */
    protected JSONArray getDataPage4(CompanyInfo.Results mDetailInfo) {
        JSONArray jsonArray = new JSONArray();
        //证件
        if (mDetailInfo != null) {
            for (CompanyInfo.AttachmentSo attachmentSo : mDetailInfo.attachmentSoList) {
                // Attachments without a file name are dropped before cerType is read, so only
                // those with a fileName need a non-null cerType.
                if (TextUtils.isEmpty(attachmentSo.fileName)) {
                    continue;
                }
                String cerType = attachmentSo.cerType;
                if (cerType.equals("10") || cerType.equals("30") || cerType.equals("40")) {
                    JSONObject object = new JSONObject();
                    object.put("attachFileId", attachmentSo.attachFileId);
                    object.put("cerName", attachmentSo.cerName);
                    object.put("cerType", attachmentSo.cerType);
                    object.put("docId", attachmentSo.docId);
                    if (attachmentSo.certificateId != 0) {
                        object.put("certificateId", attachmentSo.certificateId);
                    }
                    object.put("validityPeriod", attachmentSo.validityPeriod);
                    object.put("notifyFrequency", attachmentSo.notifyFrequency);
                    object.put("version", attachmentSo.version);
                    jsonArray.add(object);
                }

            }
        }
        return jsonArray;
    }

    /**
     * Same per-item mapping as getDataPage4 but for cerType "20" and "60". The field set must stay
     * in step with that method.
     */
    protected JSONArray getDataPage5(CompanyInfo.Results mDetailInfo) {
        JSONArray jsonArray = new JSONArray();
        if (mDetailInfo != null) {
            for (CompanyInfo.AttachmentSo attachmentSo : mDetailInfo.attachmentSoList) {
                //证件
                if (TextUtils.isEmpty(attachmentSo.fileName)) {
                    continue;
                }
                String cerType = attachmentSo.cerType;
                if (cerType.equals("20") || cerType.equals("60")) {
                    JSONObject object = new JSONObject();
                    object.put("attachFileId", attachmentSo.attachFileId);
                    object.put("cerName", attachmentSo.cerName);
                    object.put("cerType", attachmentSo.cerType);
                    object.put("docId", attachmentSo.docId);
                    if (attachmentSo.certificateId != 0) {
                        object.put("certificateId", attachmentSo.certificateId);
                    }
                    object.put("validityPeriod", attachmentSo.validityPeriod);
                    object.put("notifyFrequency", attachmentSo.notifyFrequency);
                    object.put("version", attachmentSo.version);
                    jsonArray.add(object);
                }

            }
        }
        return jsonArray;
    }
}
