/*
 * Collects a phone number, SMS verification code and password, and registers a new account. The
 * get-code button checks the phone number and posts it to the verification-code endpoint. A
 * successful send starts a 60-second countdown that keeps that button disabled. The register
 * button checks that all three fields are filled, that the password passes checkPassword and that
 * the agreement image has been toggled on, then posts code, mobile and password. The response
 * becomes the app's current user and a login event is broadcast. The countdown timer is the one
 * piece of state shared by the button handlers, requestSendSms and onDestroy.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.UserInfo;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class RegisterAccountFragment extends BaseFragment {

    private View in_agreement;
    private View mPrivacyAgreement;
    private View mUserAgreement;
    private TextView mGetBtn;
    private EditText mCodeEv;

    private static final String EXTRA_CONTENT ="content";
    private TextView mTitleView;
    private ImageView mBackView;
    private CheckBox mPswEye;
    private TextView mRegisterBtn;
    private  EditText mMobileEv;
    private  EditText mPasswordTv;
    private CountDownTimer mCountDownTimer;
    private ImageView mAgreeCb;
    /**
     * Holds the agreement consent. The agree view is an ImageView, not a CheckBox, so its checked
     * state lives only here; it starts false, which blocks registration until the user taps the
     * image once.
     */
    private boolean isAgree = false;


    /**
     * Stores content in the arguments bundle under EXTRA_CONTENT, which the framework restores
     * when it recreates the fragment, unlike a constructor argument.
     */
    public static RegisterAccountFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        RegisterAccountFragment tabContentFragment = new RegisterAccountFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent and does not attach the view; the fragment host attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_register_account, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle onSavedState) {
        super.onViewCreated(view, onSavedState);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mPswEye = view.findViewById(R.id.eye);
        // Checked shows the password as plain text and unchecked masks it again. mPasswordTv is
        // assigned further down, which works because no toggle can fire before onViewCreated
        // returns.
        mPswEye.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPasswordTv.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        });
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("注册账号");

        mRegisterBtn = view.findViewById(R.id.tv_ok);
        mAgreeCb = view.findViewById(R.id.agree);
        mUserAgreement = view.findViewById(R.id.user_agreement);
        mPrivacyAgreement = view.findViewById(R.id.privacy_agreement);
        in_agreement = view.findViewById(R.id.in_agreement);

        // The three agreement links open the same WebViewFragment. Only the "type" extra tells the
        // pages apart.
        mUserAgreement.setOnClickListener(v->{
            Request request = new Request(WebViewFragment.class);
            request.putExtra("type", WebViewFragment.TYPE_USER_AGREEMENT);
            startFragment(request);
        });

        mPrivacyAgreement.setOnClickListener(v->{
            Request request = new Request(WebViewFragment.class);
            request.putExtra("type", WebViewFragment.TYPE_PRIVACY_AGREEMENT);
            startFragment(request);
        });
        in_agreement.setOnClickListener(v->{
            Request request = new Request(WebViewFragment.class);
            request.putExtra("type", WebViewFragment.TYPE_ENTRY_AGREEMENT);
            startFragment(request);
        });

        mPasswordTv = view.findViewById(R.id.password);
        mMobileEv = view.findViewById(R.id.phone);
        mCodeEv = view.findViewById(R.id.code);
        mGetBtn = view.findViewById(R.id.get_btn);
        // The phone format is checked only here; the register handler below checks only that the
        // phone field is non-empty.
        mGetBtn.setOnClickListener(v->{
            if (TextUtils.isEmpty(getPhoneString())) {
                ToastUtils.show(getActivity(), "手机号不能为空");
                return;
            }
            if (!StringUtils.isMobileNumber(getPhoneString())) {
                ToastUtils.show(getActivity(), "手机号格式有误");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", getPhoneString());

            // The dialog is closed at the start of both callbacks below.
            showProgressDialog("正在发送...");
            OkHttpUtils.postOkhttpRequest(OnlineService.getVerifyCodeUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    closeProgressDialog();
                    LogUtils.d("onFailure: "+msg);
                    ToastUtils.show(getActivity(), msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    closeProgressDialog();
                    LogUtils.d("onResponse: "+response);
                    ToastUtils.show(getActivity(), "发送成功");
                    // Only a successful send starts the countdown. After a failure the button
                    // stays enabled, so the user can retry at once.
                    requestSendSms();
                }
            });
        });
        mAgreeCb.setOnClickListener(v -> {
            // Each tap flips the flag and swaps the image to match, so a second tap returns to the
            // unagreed state.
            isAgree = !isAgree;
            if (isAgree){
                mAgreeCb.setImageResource(R.mipmap.icon_choose);
            }else {
                mAgreeCb.setImageResource(R.mipmap.icon_no_choose);
            }
        });
        mRegisterBtn.setOnClickListener(v -> {
            UIUtils.hideInputMethod(getActivity());
            if(TextUtils.isEmpty(getPhoneString())){
                ToastUtils.show(getActivity(),"手机号不能为空");
                return;
            }
            if(TextUtils.isEmpty(getCodeString())){
                ToastUtils.show(getActivity(),"验证码不能为空");
                return;
            }
            if(TextUtils.isEmpty(getPasswordString())){
                ToastUtils.show(getActivity(),"密码不能为空");
                return;
            }

            // Runs after the emptiness checks, so an empty password gets the 密码不能为空 toast rather
            // than the rule text.
            if (!checkPassword(getPasswordString())){
                ToastUtils.show(getActivity(),"英文,字母大小写加数字特殊字符长度8位以上");
                return;
            }
            if (!isAgree){
                ToastUtils.show(getActivity(),"同意用户使用协议和隐私协议");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", getCodeString());
            jsonObject.put("mobile", getPhoneString());
            jsonObject.put("password", getPasswordString());
            OkHttpUtils.postOkhttpRequest(OnlineService.getRegisterUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    LogUtils.d("onFailure: "+msg);
                    ToastUtils.show(getActivity(), msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    // The parsed user is stored in App before USER_LOGIN is posted, so subscribers
                    // handling that event can read the new user from there; clearBackFragment runs
                    // last.
                    UserInfo userInfo = JSON.parseObject(response, UserInfo.class);
                    App.setUserInfo(userInfo);
                    ToastUtils.show(getActivity(), "注册成功");
                    EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGIN));
                    clearBackFragment();
                }
            });

        });

    }
    private String getPhoneString(){
        return mMobileEv.getText().toString();
    }
    private String getPasswordString(){
        return mPasswordTv.getText().toString();
    }
    private String getCodeString(){
        return mCodeEv.getText().toString();
    }
    /**
     * Requires more than 8 characters: length 8 returns false, while length 9 can pass. All three
     * StringUtils checks must also hold (special characters, English letters, digits). For
     * example, a 9-character value that passes the first two checks but fails the digit check is
     * rejected.
     */
    private boolean checkPassword(String password){
        //英文,字母大小写加数字特殊字符长度8位以上
        int length = password.length();
        if (length<=8){
            return false;
        }
        boolean specialString = StringUtils.isSpecialString(password);
        boolean englishString = StringUtils.isEnglishString(password);
        boolean numberString = StringUtils.isNumberString(password);
        if (specialString&&englishString&&numberString){
            return true;
        }
        return false;
    }

    /**
     * Returns at once while a countdown is running, so a second successful send before it ends
     * neither restarts the timer nor creates another one.
     */
    final void requestSendSms() {
        if (mCountDownTimer != null) {
            return;
        }
        // Runs for 60 * 1000 ms in total with a 1000 ms interval, so there is about one tick per
        // second for a minute.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the remaining time as a number of seconds. For example, 30000 ms left
                // gives 30000 / 1001 = 29, shown as "29 s". The button is disabled on every tick,
                // so it cannot be clicked during the countdown.
                mGetBtn.setText(millisUntilFinished / (1000 + 1) + " s");
                mGetBtn.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Nulling the field is what lets requestSendSms start a new countdown after the
                // next successful send.
                mCountDownTimer = null;
                mGetBtn.setEnabled(true);
                mGetBtn.setText("获取");
            }
        };
        mCountDownTimer.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep changing
        // mGetBtn after the fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

}
