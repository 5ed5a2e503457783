/*
 * Drives the sign-in screen with three ways in: account and password, phone number with an SMS
 * code, and WeChat authorization. The two form modes share one confirm button. Whichever layout is
 * visible decides which fields are checked and which login URL gets the JSON body. Both form
 * logins and WeChat login require the agreement flag isAgree, but requesting a code does not. A
 * successful form login stores the parsed UserInfo in App, posts USER_LOGIN on the EventBus,
 * closes this page and opens LoginSuccessFragment; the WeChat result arrives later as an event
 * handled in onMessageEvent.
 */
package com.garvitor.fragment.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.activity.MainActivity;
import com.garvitor.bean.UserInfo;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.fragment.work.ForgetPasswordFragment;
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

public class LoginFragment extends BaseFragment {

    /**
     * Extra key under which the UserInfo from a BIND_NEW_PHONE event is handed to
     * BindNewPhoneFragment.
     */
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    /**
     * Account field for password login, prefilled with App.getMobile() when that value is
     * non-empty.
     */
    private EditText mInputPhone1;
    /**
     * Phone field for code login, kept apart from mInputPhone1 so each mode has its own input.
     */
    private EditText mInputPhone2;
    private EditText mInputPwd;
    private CheckBox mEye;
    private TextView mTvOk;
    private TextView mForgetPwd;
    private TextView mRegister;
    private ImageView mWxLogin;
    private ImageView mAgree;
    private TextView mUserAgreement;
    private TextView mPrivacyAgreement;

    /**
     * Agreement consent; starts false and flips on each tap of mAgree, whose icon is switched in
     * the same handler so the two stay in step.
     */
    private boolean isAgree = false;
    /**
     * Non-null while a resend countdown is running; requestSendSms checks it to avoid starting a
     * second timer, and onFinish clears it.
     */
    private CountDownTimer mCountDownTimer;

    private TextView mGetBtn;
    private EditText mCodeEv;

    private View account_pwd_view;
    private View verify_code_view;
    private View indicator1;
    private View indicator2;

    private TextView mAccountPwdLogin;
    private TextView mVerifyCodeLogin;
    private LinearLayout mAccountPwdLoginLayout;
    private LinearLayout mVerifyCodeLoginLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dark status-bar icons while this page is shown; LoginSuccessFragment sets the same on
        // its view.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("登录");

        mCodeEv = view.findViewById(R.id.code);

        account_pwd_view = view.findViewById(R.id.account_pwd_view);
        verify_code_view = view.findViewById(R.id.verify_code_view);
        indicator1 = view.findViewById(R.id.indicator1);
        indicator2 = view.findViewById(R.id.indicator2);
        mAccountPwdLogin = view.findViewById(R.id.account_pwd_login);
        mVerifyCodeLogin = view.findViewById(R.id.verify_code_login);
        mAccountPwdLoginLayout = view.findViewById(R.id.account_pwd_login_layout);
        mGetBtn = view.findViewById(R.id.get_btn);
        mVerifyCodeLoginLayout = view.findViewById(R.id.verify_code_login_layout);

        mInputPhone1 = view.findViewById(R.id.phone1);
        mInputPhone2 = view.findViewById(R.id.phone2);
        mInputPwd = view.findViewById(R.id.input_pwd);
        mEye = view.findViewById(R.id.eye);
        mTvOk = view.findViewById(R.id.tv_ok);
        mForgetPwd = view.findViewById(R.id.forget_pwd);
        mRegister = view.findViewById(R.id.register);
        mWxLogin = view.findViewById(R.id.wx_login);
        mAgree = view.findViewById(R.id.agree);
        mUserAgreement = view.findViewById(R.id.user_agreement);
        mPrivacyAgreement = view.findViewById(R.id.privacy_agreement);

        if (!TextUtils.isEmpty(App.getMobile())) {
            mInputPhone1.setText(App.getMobile());
        }

        // Only sends the auth request; the outcome comes back through onMessageEvent as
        // WX_LOGIN_SUCCESS.
        mWxLogin.setOnClickListener(v -> {
            if (!isAgree) {
                ToastUtils.show(getContext(), "同意用户使用协议和隐私协议");
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "garvitor";
            ((MainActivity) getContext()).getApi().sendReq(req);

        });

        // Checked shows the password as plain text, unchecked masks it again.
        mEye.setOnCheckedChangeListener((buttonView, isChecked) ->
                mInputPwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance()));

        mAgree.setOnClickListener(v -> {
            isAgree = !isAgree;
            if (isAgree) {
                mAgree.setImageResource(R.mipmap.icon_choose);
            } else {
                mAgree.setImageResource(R.mipmap.icon_no_choose);
            }
        });

        // Sending a code checks that the number is non-empty and matches the mobile format, but
        // not the agreement flag.
        mGetBtn.setOnClickListener(v -> {

            if (TextUtils.isEmpty(getPhone2String())) {
                ToastUtils.show(getContext(), "手机号不能为空");
                return;
            }

            if (!StringUtils.isMobileNumber(getPhone2String())) {
                ToastUtils.show(getContext(), "手机号格式有误");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", getPhone2String());

            // The dialog is closed in both callbacks, so neither outcome leaves it showing.
            showProgressDialog("正在发送...");
            OkHttpUtils.postOkhttpRequest(OnlineService.getVerifyCodeUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    closeProgressDialog();
                    LogUtils.d("onFailure: " + msg);
                    ToastUtils.show(getContext(), msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    closeProgressDialog();
                    LogUtils.d("onResponse: " + response);
                    ToastUtils.show(getContext(), "发送成功");
                    // The countdown starts only after the server reports success, so a failed send
                    // leaves the button usable for another try.
                    requestSendSms();
                }
            });
        });

        mTvOk.setOnClickListener(v -> {

            // The visible layout, switched by the two tab views below, picks the login mode.
            if (mVerifyCodeLoginLayout.getVisibility() == View.VISIBLE) {
                //验证码登录
                if (TextUtils.isEmpty(getPhone2String())) {
                    ToastUtils.show(getContext(), "手机号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(getCodeString())) {
                    ToastUtils.show(getContext(), "验证码不能为空");
                    return;
                }

                if (!isAgree) {
                    ToastUtils.show(getContext(), "同意用户使用协议和隐私协议");
                    return;
                }

                // The code login sends the phone number under the key username, the same key the
                // password login uses for the account.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", getCodeString());
                jsonObject.put("username", getPhone2String());

                OkHttpUtils.postOkhttpRequest(OnlineService.getVerifyCodeLoginUrl(), jsonObject.toString(), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        LogUtils.d("onFailure: " + msg);
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onWhSuccess(Call call, String response) {
                        LogUtils.d("onResponse: " + response);
                        // Closes this page first, then stores the parsed user, notifies
                        // subscribers with USER_LOGIN and shows the success page.
                        finish();
                        UserInfo user = JSON.parseObject(response, UserInfo.class);
                        App.setUserInfo(user);
                        ToastUtils.show(getContext(), "登录成功");
                        EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGIN));
                        startFragment(LoginSuccessFragment.class);
                    }
                });

            } else {

                // Password mode checks the account only for emptiness; it is not tested against
                // the mobile format.
                if (TextUtils.isEmpty(getPhone1String())) {
                    ToastUtils.show(getContext(), "账号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(getPasswordString())) {
                    ToastUtils.show(getContext(), "密码不能为空");
                    return;
                }

                if (!isAgree) {
                    ToastUtils.show(getContext(), "同意用户使用协议和隐私协议");
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", getPhone1String());
                jsonObject.put("password", getPasswordString());

                OkHttpUtils.postOkhttpRequest(OnlineService.getPwdLoginUrl(), jsonObject.toString(), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        LogUtils.d("onFailure: " + msg);
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onWhSuccess(Call call, String response) {
                        LogUtils.d("onResponse: " + response);
                        finish();
                        UserInfo user = JSON.parseObject(response, UserInfo.class);
                        App.setUserInfo(user);
                        ToastUtils.show(getContext(), "登录成功");
                        EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGIN));
                        startFragment(LoginSuccessFragment.class);
                    }
                });
            }
        });

        mRegister.setOnClickListener(v -> {
            startFragment(RegisterAccountFragment.class);
        });

        // Tab switch: shows one form, hides the other and moves the highlight colour and
        // indicator; the confirm handler reads the layout visibility, so both views must change
        // together.
        account_pwd_view.setOnClickListener(v -> {
            mAccountPwdLoginLayout.setVisibility(View.VISIBLE);
            mVerifyCodeLoginLayout.setVisibility(View.GONE);

            mAccountPwdLogin.setTextColor(getResources().getColor(R.color.color_2973E4));
            mVerifyCodeLogin.setTextColor(getResources().getColor(R.color.color_666666));
            indicator1.setVisibility(View.VISIBLE);
            indicator2.setVisibility(View.GONE);
        });

        verify_code_view.setOnClickListener(v -> {
            mVerifyCodeLoginLayout.setVisibility(View.VISIBLE);
            mAccountPwdLoginLayout.setVisibility(View.GONE);
            mVerifyCodeLogin.setTextColor(getResources().getColor(R.color.color_2973E4));
            mAccountPwdLogin.setTextColor(getResources().getColor(R.color.color_666666));
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.VISIBLE);
        });
        mForgetPwd.setOnClickListener(v -> {
            startFragment(ForgetPasswordFragment.class);
        });

        mUserAgreement.setOnClickListener(v -> {
            Request request = new Request(WebViewFragment.class);
            // The user agreement and the privacy page open in the same web view fragment.
            request.putExtra("type", WebViewFragment.TYPE_USER_AGREEMENT);
            startFragment(request);
        });

        mPrivacyAgreement.setOnClickListener(v -> {
            Request request = new Request(WebViewFragment.class);
            request.putExtra("type", WebViewFragment.TYPE_PRIVACY_AGREEMENT);
            startFragment(request);
        });
    }

    /**
     * These getters return the raw field text without trimming, so a field holding only spaces
     * passes the empty checks.
     */
    private String getPhone1String() {
        return mInputPhone1.getText().toString();
    }

    private String getPhone2String() {
        return mInputPhone2.getText().toString();
    }

    private String getPasswordString() {
        return mInputPwd.getText().toString();
    }

    private String getCodeString() {
        return mCodeEv.getText().toString();
    }

    /**
     * Starts a 60-second countdown ticking once per second that keeps mGetBtn disabled and shows
     * the seconds left; a call while a countdown runs is ignored.
     */
    final void requestSendSms() {

        if (mCountDownTimer != null) {
            return;
        }

        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division by 1001 gives the shown number, e.g. 30000 ms left shows 29 s
                // and 59999 ms shows 59 s.
                mGetBtn.setText((millisUntilFinished / 1001) + " s");
                mGetBtn.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Clearing the field lets the next successful send start a fresh countdown.
                mCountDownTimer = null;
                mGetBtn.setEnabled(true);
                mGetBtn.setText("获取");
            }
        }.start();
    }

    /**
     * Handles the WeChat result: on WX_LOGIN_SUCCESS it posts USER_LOGIN, closes this page and
     * opens the success page; other statuses are ignored.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        if (event.getStatus() == WHEvent.WX_LOGIN_SUCCESS) {
            ToastUtils.show(getContext(), "登录成功");
            EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGIN));
            finish();
            startFragment(LoginSuccessFragment.class);
        }
    }

    /**
     * A BIND_NEW_PHONE event carries a UserInfo, which is passed under EXTRA_CONTENT to the
     * phone-binding page that replaces this one.
     */
    @Override
    public void onMessageEvent(WHEventWithData event) {
        if (event.getStatus() == WHEventWithData.BIND_NEW_PHONE) {
            UserInfo user = (UserInfo) event.getData();
            Request request = new Request(BindNewPhoneFragment.class);
            request.putExtra(EXTRA_CONTENT, user);
            finish();
            startFragment(request);
        }
    }

    /**
     * Cancels a running countdown so its ticks stop touching mGetBtn once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

}
