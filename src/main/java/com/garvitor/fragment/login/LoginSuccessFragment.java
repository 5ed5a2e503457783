/*
 * Shows the post-login screen with three next steps: company registration, returning home, or
 * login management when fingerprint use is available. Going home posts GO_HOME on the EventBus and
 * then clears the back stack, while the company option closes this page before opening the next
 * one. Dark status-bar icons are set when the view is created and switched back when it is
 * destroyed.
 */
package com.garvitor.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.LoginManagerFragment;
import com.garvitor.fragment.work.RegisterCompanyFragment;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.FeaturesUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginSuccessFragment extends BaseFragment {

    private ImageView mBackView;
    private TextView mTitleView;

    private TextView mTvCancel;
    private TextView mTvOk;
    private TextView mSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login_success, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("登录成功");

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvOk = view.findViewById(R.id.tv_ok);
        mSet = view.findViewById(R.id.set);

        mTvCancel.setOnClickListener(v -> {
            // 关闭
            finish();
            startFragment(RegisterCompanyFragment.class);
        });

        // Posts GO_HOME first, then removes the fragments behind this one via clearBackFragment.
        mTvOk.setOnClickListener(v -> {
            EventBus.getDefault().post(new WHEvent(WHEvent.GO_HOME));
            clearBackFragment();
        });

        mSet.setOnClickListener(v -> {
            //判断设备是否有指纹功能
            //判断设备是否开启指纹权限
            if (FeaturesUtils.getFingerStatus(getContext())) {
                startFragment(LoginManagerFragment.class);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status-bar font set in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
