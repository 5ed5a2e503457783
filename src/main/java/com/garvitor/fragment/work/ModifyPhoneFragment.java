/*
 * Changes the account's mobile number in two stages on one screen, switched by isBindPhone. First
 * an SMS code is sent to the current number from App and checked against the verify-code-login
 * URL; on success the screen switches to an editable new-number field. Then a code is sent to the
 * typed number, and OK posts that number with the code to the mobile-modify URL, writes it into
 * App's UserInfo and closes the screen. Both stages share the get button, the code field and a
 * 60-second countdown that blocks repeat sends.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.UserInfo;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class ModifyPhoneFragment extends BaseFragment {

    private ImageView mBackView;
    private TextView mTitleView;
    private EditText mPhone;
    private EditText mCode;
    private TextView mTvOk;
    private TextView mGetBtn;
    private TextView old_phone;

    /**
     * False while the old number is being verified and true once checkOldPhone succeeds. It
     * decides which number receives a code and what OK does, and nothing on this screen sets it
     * back to false.
     */
    private boolean isBindPhone = false;
    private String mobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_modify_phone, null);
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
        mTitleView.setText("验证原手机号码");
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        old_phone = view.findViewById(R.id.old_phone);
        mPhone = view.findViewById(R.id.phone);
        mCode = view.findViewById(R.id.code);
        mTvOk = view.findViewById(R.id.tv_ok);
        mGetBtn = view.findViewById(R.id.get_btn);

        mobile = App.getMobile();
        old_phone.setText(mobile);
        mGetBtn.setOnClickListener((v) -> {
            // In the first stage the code goes to the stored number. Only in the second stage is
            // the typed number checked with isMobileNumber and used instead.
            String phone = mobile;
            if(isBindPhone){
                phone = getPhoneString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(getActivity(),"手机号不能为空");
                    return;
                }
                if(!StringUtils.isMobileNumber(phone)){
                    ToastUtils.show(getActivity(),"手机号格式有误");
                    return;
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile",phone);
            showProgressDialog("正在发送...");
            OkHttpUtils.postOkhttpRequest(OnlineService.getVerifyCodeUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    closeProgressDialog();
                    ToastUtils.show(getActivity(),msg);
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    closeProgressDialog();
                    ToastUtils.show(getActivity(),"发送成功");
                    requestSendSms();
                }
            });
        });

        mTvOk.setOnClickListener((v) -> {
            if(isBindPhone){
                modifyNewPhone();
            }else{
                checkOldPhone();
            }
        });

    }

    /**
     * First stage: posts the stored number as "username" with the typed code. On success it resets
     * the countdown and reconfigures the same views for the new number.
     */
    private void checkOldPhone() {
        if(TextUtils.isEmpty(getCodeString())){
            ToastUtils.show(getActivity(),"验证码不能为空");
            return;
        }
        String url = OnlineService.getVerifyCodeLoginUrl();
        JSONObject object = new JSONObject();
        object.put("username", mobile);
        object.put("code", getCodeString());

        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(),msg);
            }
            @Override
            public void onWhSuccess(Call call, String data) {

                // cancel does not call onFinish, so it is called by hand to null the timer,
                // re-enable the get button and reset its text. This lets a code be sent to the new
                // number at once.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                }
                mTitleView.setText("绑定新手机号码");
                isBindPhone = true;
                old_phone.setVisibility(View.GONE);
                mPhone.setVisibility(View.VISIBLE);
                // The code from the first stage is cleared so it is not submitted with the new
                // number.
                mCode.setText("");
            }
        });

    }

    /**
     * Second stage: before posting both values to the mobile-modify URL, it checks that the typed
     * number is non-empty and passes isMobileNumber, and that a code was entered.
     */
    private void modifyNewPhone() {
        // Final so that the success callback records exactly the number that was posted.
        final String phone = getPhoneString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getActivity(),"手机号不能为空");
            return;
        }
        if(!StringUtils.isMobileNumber(phone)){
            ToastUtils.show(getActivity(),"手机号格式有误");
            return;
        }
        if(TextUtils.isEmpty(getCodeString())){
            ToastUtils.show(getActivity(),"验证码不能为空");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username",phone);
        jsonObject.put("code",getCodeString());
        OkHttpUtils.postOkhttpRequest(OnlineService.getMobileModifyUrl(), jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getActivity(),msg);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                // Only mobile is changed on App's UserInfo before it is passed back to
                // setUserInfo; the response body is not read.
                UserInfo user = App.getUserInfo();
                user.mobile = phone;
                App.setUserInfo(user);
                ToastUtils.show(getActivity(),"修改成功");
                finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    private String getPhoneString() {
        return mPhone.getText().toString();
    }

    private String getCodeString() {
        return mCode.getText().toString();
    }


    private CountDownTimer mCountDownTimer;

    final void requestSendSms() {

        // A live timer means a countdown is already showing, so a repeat send keeps that timer
        // instead of starting a second one.
        if (mCountDownTimer != null) {
            return;
        }
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division by 1001 means 59,999 ms left shows "59 s" and 1,000 ms left
                // shows "0 s".
                mGetBtn.setText(millisUntilFinished / 1001 + " s");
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
        // Stops ticks from updating the button after destruction; cancel does not call onFinish.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
