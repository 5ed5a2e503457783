/*
 * Resets a password by phone number in two steps. The get button validates the phone and posts it
 * to the verify-code endpoint; on success it starts a 60-second countdown that keeps the button
 * disabled. The confirm button validates phone, code and password in turn, posts all three, and
 * closes on success. The countdown timer field is shared by requestSendSms, the timer's own
 * onFinish and onDestroy, and a non-null value means a countdown is running.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class ForgetPasswordFragment extends BaseFragment {

    private ImageView mBackView;
    private TextView mTitleView;

    private TextView mTvOk;
    private EditText mPhone;
    private TextView mGetBtn;
    private EditText mCode;
    private EditText mPassword;
    private CheckBox mEye;
    private CountDownTimer mCountDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_forget_password, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener((v) -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("忘记密码");

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        mPhone = view.findViewById(R.id.phone);
        mCode = view.findViewById(R.id.code);
        mPassword = view.findViewById(R.id.password);
        mEye = view.findViewById(R.id.eye);
        mTvOk = view.findViewById(R.id.tv_ok);
        mGetBtn = view.findViewById(R.id.get_btn);


        // When checked, the password shows as plain text; when unchecked, it is masked.
        mEye.setOnCheckedChangeListener((buttonView, isChecked) -> mPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance()));
        mGetBtn.setOnClickListener((v) -> {
            // An empty phone and a malformed phone get separate messages, and the empty check runs
            // first.
            if (TextUtils.isEmpty(getPhoneString())) {
                ToastUtils.show(getContext(), "手机号不能为空");
                return;
            }
            if (!StringUtils.isMobileNumber(getPhoneString())) {
                ToastUtils.show(getContext(), "手机号格式有误");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", getPhoneString());
            // The progress dialog is closed in both callbacks, so it is dismissed whichever way
            // the request ends.
            showProgressDialog("正在发送...");
            OkHttpUtils.postOkhttpRequest(OnlineService.getVerifyCodeUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    closeProgressDialog();
                    LogUtils.d("onFailure: " + msg);
                    // The failure message from the callback is shown to the user unchanged.
                    ToastUtils.show(getContext(), msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    closeProgressDialog();
                    LogUtils.d("onResponse: " + response);
                    ToastUtils.show(getContext(), "发送成功");
                    // The countdown starts only after the server accepts the send, so a failed
                    // request leaves the button usable.
                    requestSendSms();
                }
            });
        });

        // Fields are checked in order: phone presence, phone format, code, password. The password
        // is checked only for emptiness here.
        mTvOk.setOnClickListener((v) -> {
            if (TextUtils.isEmpty(getPhoneString())) {
                ToastUtils.show(getContext(), "手机号不能为空");
                return;
            }
            if (!StringUtils.isMobileNumber(getPhoneString())) {
                ToastUtils.show(getContext(), "手机号格式有误");
                return;
            }
            if (TextUtils.isEmpty(getCodeString())) {
                ToastUtils.show(getContext(), "验证码不能为空");
                return;
            }
            if (TextUtils.isEmpty(getPasswordString())) {
                ToastUtils.show(getContext(), "密码不能为空");
                return;
            }
            JSONObject json = new JSONObject();
            json.put("mobile", getPhoneString());
            json.put("code", getCodeString());
            json.put("password", getPasswordString());
            OkHttpUtils.postOkhttpRequest(OnlineService.getPwdForgetUrl(), json.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    LogUtils.d("onFailure: " + msg);
                    ToastUtils.show(getContext(), msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    LogUtils.d("onResponse: " + response);

                    ToastUtils.show(getContext(), "修改成功");
                    finish();
                }
            });
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    private String getPhoneString() {
        return mPhone.getText().toString();
    }

    private String getPasswordString() {
        return mPassword.getText().toString();
    }

    private String getCodeString() {
        return mCode.getText().toString();
    }

    /**
     * Returns at once while a countdown is active, so a second successful send cannot start a
     * second timer. The timer runs for 60000 ms, ticking every 1000 ms.
     */
    final void requestSendSms() {
        if (null != mCountDownTimer) {
            return;
        }
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                mGetBtn.setText(millisUntilFinished / 1001 + " s");
                // The button is disabled again on every tick, so it stays off for the whole
                // countdown.
                mGetBtn.setEnabled(false);
            }

            public void onFinish() {
                // Clearing the field is what lets the next requestSendSms call start a new
                // countdown.
                mCountDownTimer = null;
                mGetBtn.setEnabled(true);
                mGetBtn.setText("获取");
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so its callbacks stop touching the button once the fragment
        // is gone.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
    }
}
