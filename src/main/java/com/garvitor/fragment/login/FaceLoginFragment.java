/*
 * Shows the face-ID login setup screen with a back arrow and a title; its OK button opens
 * LoginFragment. The dark status-bar font set when the view is built is turned off again in
 * onDestroyView.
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

public class FaceLoginFragment extends BaseFragment {
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mTvOk;
    private TextView mOther;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_face_login, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());

        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("设置面容ID登录");
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        mTvOk = view.findViewById(R.id.tv_ok);
        mOther = view.findViewById(R.id.other);

        mTvOk.setOnClickListener(v -> {
        });

        // A view holds only one click listener, so this call replaces the empty one set just
        // above. A tap on tv_ok opens LoginFragment.
        mTvOk.setOnClickListener(v -> {
            startFragment(LoginFragment.class);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
