/*
 * Receives the result of a WeChat authorization request and turns it into an app login. onCreate
 * hands the launching intent to the inherited api, which calls back onResp. A successful auth code
 * is exchanged for an openid, the openid is posted to the login endpoint, and the returned user is
 * either stored or forwarded for phone binding through EventBus. Each path through onResp ends by
 * closing the activity.
 */
package com.garvitor.wxapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.garvitor.App;
import com.garvitor.activity.BaseActivity;
import com.garvitor.bean.UserInfo;
import com.garvitor.bean.WxInfo;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches the intent to onReq or onResp on this activity; without it no
        // callback arrives and the activity stays open.
        api.handleIntent(getIntent(), this);
    }

    /**
     * Incoming requests are ignored and, unlike responses, do not close the activity.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only authorization responses are processed; any other response type just closes the
        // activity.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp newResp = (SendAuth.Resp) resp;
            String code = newResp.code;
            LogUtils.d("code: " + code + ",errCode: " + newResp.errCode);
            // errCode 0 is the SDK's success code; with any nonzero value no network call is made.
            if (newResp.errCode == 0) {
                //获取成功后拉取用户的openId
                OkHttpUtils.getOkhttpRequest(OnlineService.getWxAccessTokenUrl(code), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        LogUtils.d("onWhFailure msg: " + msg);
                        finish();
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        // Only the parsed openid is forwarded; a null parse result ends the flow
                        // without logging in.
                        WxInfo info = JSON.parseObject(data, WxInfo.class);
                        LogUtils.d("wx info: " + info);
                        if (info != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("openid", info.openid);
                            // The login body is a JSON object holding the openid alone, for
                            // example {"openid": "..."}.
                            OkHttpUtils.postOkhttpRequest(OnlineService.getWxLoginUrl(), jsonObject.toString(), new WhCallback() {
                                @Override
                                public void onWhFailure(Call call, String msg) {
                                    LogUtils.d("onFailure: " + msg);
                                    // The server's failure message is shown to the user, whereas a
                                    // token failure is only logged.
                                    ToastUtils.show(WXEntryActivity.this, msg);
                                    finish();
                                }

                                @Override
                                public void onWhSuccess(Call call, String response) {
                                    LogUtils.d("onResponse: " + response);
                                    UserInfo user = JSON.parseObject(response, UserInfo.class);
                                    LogUtils.d("user.token present: " + !TextUtils.isEmpty(user.token));
                                    // A user counts as logged in only when mobile is non-empty and
                                    // passes isMobileNumber; an account without a valid phone is
                                    // sent with BIND_NEW_PHONE and is not saved via
                                    // App.setUserInfo.
                                    if (!TextUtils.isEmpty(user.mobile) && StringUtils.isMobileNumber(user.mobile)) {
                                        // Storing before posting means a subscriber handling
                                        // WX_LOGIN_SUCCESS already finds the user set.
                                        App.setUserInfo(user);
                                        EventBus.getDefault().post(new WHEvent(WHEvent.WX_LOGIN_SUCCESS));
                                    } else {
                                        EventBus.getDefault().post(new WHEventWithData(WHEventWithData.BIND_NEW_PHONE, user));
                                    }
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
