/*
 * Shows the stored user's masked mobile number and avatar, and builds the fingerprint manager each
 * time the OK button is tapped. The fragment is registered as the builder's FingerprintCallback,
 * and its methods below handle each outcome. onSucceeded marks the login, posts USER_LOGIN and
 * opens LoginSuccessFragment; the other outcomes do nothing. The other link opens LoginFragment,
 * and a USER_LOGIN event closes this screen.
 */
package com.garvitor.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.UserInfo;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;

/**
* 指纹ID登录
*/

public class FingerPrintLoginFragment extends BaseFragment implements FingerprintCallback {
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mTvOk;
    private TextView mOther;
    private TextView mPhone;
    private ImageView mHeaderImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_finger_print_login, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The builder is created once per view and captured by the click listener, so every tap
        // calls build() on the same configured builder.
        FingerprintVerifyManager.Builder builder = new FingerprintVerifyManager.Builder(getActivity());
        builder.callback(this);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());

        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("指纹ID登录");
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        mHeaderImg = view.findViewById(R.id.header_img);
        mPhone = view.findViewById(R.id.phone);
        mTvOk = view.findViewById(R.id.tv_ok);
        mOther = view.findViewById(R.id.other);

        mTvOk.setOnClickListener(v -> {
            builder.build();
        });

        UserInfo userInfo = App.getLocalUserInfo();
        if (!TextUtils.isEmpty(userInfo.mobile)) {
            // For an 11-character number this keeps the first three and last four characters
            // around "****". substring(7) needs at least seven characters.
            String head = userInfo.mobile.substring(0,3);
            String tail = userInfo.mobile.substring(7);
            mPhone.setText(head + "****" + tail);
        }
        // Without an avatar URL the bundled default image is shown. Otherwise the avatar is loaded
        // as a rounded image, with 30 passed through dip2px.
        if (TextUtils.isEmpty(userInfo.avatar)) {
            mHeaderImg.setImageResource(R.mipmap.user_default);
        } else {
            GlideUtils.loadRoundImg(getContext(), userInfo.avatar, mHeaderImg, UIUtils.dip2px(30));
        }
        mOther.setOnClickListener(v -> {
            startFragment(LoginFragment.class);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public void onSucceeded() {
        App.fingerFaceLoginSuccess();
        EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGIN));
        startFragment(LoginSuccessFragment.class);
    }

    /**
     * No enrollment, unavailable hardware, cancel, choosing the password and failure all leave the
     * screen as it is.
     */
    @Override
    public void onNoneEnrolled() {

    }

    @Override
    public void onHwUnavailable() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onUsepwd() {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // The screen finishes when it receives USER_LOGIN, including the event that onSucceeded
        // posts.
        if (event.getStatus() == WHEvent.USER_LOGIN) {
            finish();
        }
    }
}
