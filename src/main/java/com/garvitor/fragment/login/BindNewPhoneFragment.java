/*
 * Binds a new mobile number to the user passed in the Request, using two server calls. The get
 * button checks the number and posts it to the verify-code URL; only if that succeeds does
 * requestSendSms start a 60-second countdown that keeps the button disabled. The OK button posts
 * the entered code and number, with the user's token, to the bind URL. On success it stores the
 * returned mobile in the shared user info, posts USER_LOGIN on EventBus and calls
 * clearBackFragment. The dark status-bar font is switched on when the view is built and off in
 * onDestroyView.
 */
package com.garvitor.fragment.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garvitor.message.WHEvent;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class BindNewPhoneFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView;
    private EditText mPhone;
    private EditText mCode;
    private TextView mTvOk;

    /**
     * Read from the Request extra "content" in onViewCreated. Its token authorizes the bind call,
     * and its mobile is updated after a successful bind.
     */
    UserInfo userInfo;

    private TextView mGetBtn;
    /**
     * Non-null while a countdown runs. requestSendSms starts a new timer only when this is null,
     * and onFinish sets it back to null.
     */
    private CountDownTimer mCountDownTimer;

    public static BindNewPhoneFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        BindNewPhoneFragment tabContentFragment = new BindNewPhoneFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_bind_new_phone, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast expects the extra stored under "content" to be a UserInfo.
        userInfo = (UserInfo) getRequest().getSerializableExtra(EXTRA_CONTENT);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());

        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("绑定新手机号码");
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        mPhone = view.findViewById(R.id.phone);
        mCode = view.findViewById(R.id.code);
        mGetBtn = view.findViewById(R.id.get_btn);
        mTvOk = view.findViewById(R.id.tv_ok);

        mGetBtn.setOnClickListener(v -> {
            // Both checks must pass before any request is sent: first the field must not be empty,
            // then StringUtils.isMobileNumber must accept the format.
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
            showProgressDialog("正在发送...");
            OkHttpUtils.postOkhttpRequest(OnlineService.getVerifyCodeUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    closeProgressDialog();
                    LogUtils.d("onFailure: " + msg);
                    ToastUtils.show(getActivity(), msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    closeProgressDialog();
                    LogUtils.d("onResponse: " + response);
                    ToastUtils.show(getActivity(), "发送成功");
                    // The countdown starts only after the server accepts the send, so a failed
                    // request leaves the button usable.
                    requestSendSms();
                }
            });
        });

        mTvOk.setOnClickListener(v -> {
            UIUtils.hideInputMethod(getActivity());
            // The bind path checks only that both fields are non-empty. The number format is
            // tested only when a code is requested.
            if (TextUtils.isEmpty(getPhoneString())) {
                ToastUtils.show(getActivity(), "手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(getCodeString())) {
                ToastUtils.show(getActivity(), "验证码不能为空");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", getCodeString());
            jsonObject.put("username", getPhoneString());
            showProgressDialog("正在提交...");
            OkHttpUtils.postOkhttpRequestWithToken(OnlineService.getWxMobileBindUrl(), userInfo.token, jsonObject.toString(),
                    new WhCallback() {
                        @Override
                        public void onWhFailure(Call call, String msg) {
                            closeProgressDialog();
                            LogUtils.d("onFailure: " + msg);
                            ToastUtils.show(getActivity(), msg);
                        }

                        @Override
                        public void onWhSuccess(Call call, String response) {
                            closeProgressDialog();
                            LogUtils.d("onResponse: " + response);
                            // Only mobile is copied from the parsed response. The stored userInfo
                            // keeps its token and other fields, and this merged object is what
                            // App.setUserInfo receives.
                            UserInfo u = JSON.parseObject(response, UserInfo.class);
                            userInfo.mobile = u.mobile;
                            App.setUserInfo(userInfo);
                            ToastUtils.show(getActivity(), "绑定成功");
                            // App.setUserInfo has already run by the time USER_LOGIN is posted.
                            EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGIN));
                            clearBackFragment();
                        }
            });
        });
    }

    private String getPhoneString() {
        return mPhone.getText().toString();
    }

    private String getCodeString() {
        return mCode.getText().toString();
    }

    final void requestSendSms() {
        if (mCountDownTimer != null) {
            return;
        }

        // Runs for 60 * 1000 ms with a tick every 1000 ms. Each tick rewrites the label and keeps
        // the button disabled until onFinish re-enables it and restores "获取".
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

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
        };
        mCountDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from writing to the button after its view has been destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Undoes the dark status-bar font set in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
