/*
 * Shows the login-method settings screen with a face toggle and a fingerprint toggle drawn as
 * on/off images. onResume redraws both images from the App flags, so the screen reflects changes
 * made on the fingerprint setup screen when the user returns. Tapping face only shows a
 * not-supported toast. Tapping fingerprint opens SetFingerPrintLoginFragment when
 * FeaturesUtils.getFingerStatus returns true, and otherwise does nothing.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.utils.FeaturesUtils;
import com.garvitor.utils.ToastUtils;

/**
 * 登录方式管理
 */
public class LoginManagerFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView;
    private ImageView face_switch,finger_switch;

    public static LoginManagerFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        LoginManagerFragment fragment = new LoginManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login_manager, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        face_switch = (ImageView) view.findViewById(R.id.face_switch);
        finger_switch = (ImageView) view.findViewById(R.id.finger_switch);
        mTitleView.setText("登录方式管理");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        setClickListener();
    }

    private void setClickListener(){
        face_switch.setOnClickListener(v -> {
            ToastUtils.show(getContext(),"当前设备不支持面容识别");
        });
        finger_switch.setOnClickListener(v -> {
            // The check runs on every tap, so when it returns false the tap gives no feedback at
            // all.
            boolean login = FeaturesUtils.getFingerStatus(getContext());
            if(login){
                startFragment(SetFingerPrintLoginFragment.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once, because the flags can change while another screen
        // is on top.
        boolean setFingerLogin = App.isSetFingerLogin();
        boolean setFaceLogin = App.isSetFaceLogin();
        if(setFingerLogin){
            finger_switch.setImageResource(R.mipmap.icon_on);
        }else {
            finger_switch.setImageResource(R.mipmap.icon_off);
        }
        if(setFaceLogin){
            face_switch.setImageResource(R.mipmap.icon_on);
        }else {
            face_switch.setImageResource(R.mipmap.icon_off);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the light status-bar text set to dark in onViewCreated.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

}
