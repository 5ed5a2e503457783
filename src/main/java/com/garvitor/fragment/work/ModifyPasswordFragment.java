/*
 * Changes the account password using an SMS code sent to the mobile number held by App. The get
 * button posts that number to the verify-code URL behind a progress dialog and, on success, starts
 * a 60-second countdown that keeps the button disabled. The OK button checks that the code and
 * password are non-empty, posts both to the password-modify URL and closes the screen on success.
 * The eye checkbox toggles whether the password is shown in plain text. The countdown timer is
 * state shared by requestSendSms, its own onFinish and onDestroy.
 */
package com.garvitor.fragment.work;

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
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.UserInfo;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class ModifyPasswordFragment extends BaseFragment {

    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mPhone;
    private EditText mCode;
    private EditText mPassword;
    private CheckBox mEye;
    private TextView mTvOk;
    private TextView mGetBtn;
    /**
     * Copied from App once in onViewCreated; it is both the displayed number and the one the code
     * is sent to, so the user cannot change it on this screen.
     */
    private String mobile;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_modify_password, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener((v) -> {
            finish();
        });
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("修改密码");
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        mPhone = view.findViewById(R.id.phone);
        mCode = view.findViewById(R.id.code);
        mPassword = view.findViewById(R.id.password);
        mEye = view.findViewById(R.id.eye);
        mTvOk = view.findViewById(R.id.tv_ok);
        mGetBtn = view.findViewById(R.id.get_btn);

        mEye.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // When checked, HideReturnsTransformationMethod shows the characters; when unchecked,
            // they are masked again.
            mPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        });
        mobile = App.getMobile();
        mPhone.setText(mobile);

        mGetBtn.setOnClickListener((v) -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile",getPhoneString());
            // The dialog is closed in both callbacks, so either outcome of the request dismisses
            // it.
            showProgressDialog("正在发送...");
            OkHttpUtils.postOkhttpRequest(OnlineService.getVerifyCodeUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    closeProgressDialog();
                    LogUtils.d("onFailure: "+msg);
                    ToastUtils.show(getContext(),msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    closeProgressDialog();
                    LogUtils.d("onResponse: "+response);
                    ToastUtils.show(getContext(),"发送成功");
                    // The countdown starts only after the server accepts the request, so a failure
                    // leaves the button enabled for another try.
                    requestSendSms();
                }
            });
        });

        mTvOk.setOnClickListener((v) -> {
            if (TextUtils.isEmpty(getCodeString())) {
                ToastUtils.show(getContext(),"验证码不能为空");
                return;
            }
            if (TextUtils.isEmpty(getPasswordString())) {
                ToastUtils.show(getContext(),"密码不能为空");
                return;
            }

            // The body carries only the code and the new password; the mobile number is not
            // included.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",getCodeString());
            jsonObject.put("password",getPasswordString());

            OkHttpUtils.postOkhttpRequest(OnlineService.getPwdModifyUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    LogUtils.d("onFailure: "+msg);
                    ToastUtils.show(getContext(),msg);

                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    // Only whether a token is present is logged, shown as "null" or "***", so the
                    // token value itself is not written to the log.
                    LogUtils.d("onResponse: received");
                    // The parsed user is used only for the log line below; App's stored UserInfo
                    // is not updated here.
                    UserInfo user = JSON.parseObject(response, UserInfo.class);
                    LogUtils.d("user.token: "+(user.token == null ? "null" : "***"));
                    ToastUtils.show(getContext(),"修改成功");
                    finish();

                }
            });

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    /**
     * Returns the cached mobile field rather than reading mPhone, which only displays it.
     */
    private String getPhoneString() {
        return mobile;
    }

    private String getPasswordString() {
        return mPassword.getText().toString();
    }

    private String getCodeString() {
        return mCode.getText().toString();
    }

    /**
     * Non-null while a countdown runs; requestSendSms uses this to ignore repeat starts, and
     * onFinish resets it to null so the next successful send can start a new one.
     */
    private CountDownTimer mCountDownTimer;

    final void requestSendSms() {

        if (mCountDownTimer != null) {
            return;
        }
        // Counts 60,000 ms down in 1,000 ms steps; integer division by 1001 means 59,999 ms left
        // shows "59 s" and 1,000 ms left shows "0 s".
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetBtn.setText(millisUntilFinished / 1001 + " s");
                // Disabling the button on every tick blocks another send until onFinish re-enables
                // it.
                mGetBtn.setEnabled(false);
            }

            @Override
            public void onFinish() {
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
        // Cancelling stops later ticks from touching the button after destruction; cancel does not
        // invoke onFinish, so the field stays non-null.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
