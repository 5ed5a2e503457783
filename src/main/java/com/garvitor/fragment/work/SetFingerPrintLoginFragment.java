/*
 * Turns fingerprint login on or off after a fingerprint check. onViewCreated reads the stored
 * setting from App.isSetFingerLogin() and chooses the title, hint, agreement block and button text
 * for the turn-on or turn-off case. Pressing the button calls build() on a
 * FingerprintVerifyManager builder, which reports back through the FingerprintCallback methods of
 * this class. Only onSucceeded changes state: it stores the opposite of the value read at start
 * and closes the page. Missing hardware, no enrolled fingerprint and a failed match only show a
 * toast and leave the page open.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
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
import com.garvitor.fragment.BaseFragment;
import com.garvitor.utils.ToastUtils;

/**
 * @description:指纹登录设置页
 */
public class SetFingerPrintLoginFragment extends BaseFragment implements FingerprintCallback {

    private TextView mTitleView;
    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    /**
     * Created once per view with this fragment as its callback. Every press of tv_ok calls build()
     * on it, and results arrive through the callback methods below.
     */
    private FingerprintVerifyManager.Builder builder;
    /**
     * The setting as read when the view was created. onSucceeded writes !fingerOpen, so this must
     * still match the stored value at that point.
     */
    private boolean fingerOpen = false;
    private TextView hint;
    private View agree_hint;
    private TextView finger_agree;
    private TextView tv_ok;

    public SetFingerPrintLoginFragment() {
    }

    public static SetFingerPrintLoginFragment newInstance(String content) {
        final Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        final SetFingerPrintLoginFragment tabContentFragment = new SetFingerPrintLoginFragment();
        tabContentFragment.setArguments(arguments);

        return tabContentFragment;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_set_finger_print_login, null);
        return contentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        builder = new FingerprintVerifyManager.Builder(getActivity());
        builder.callback(this);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        hint = (TextView) view.findViewById(R.id.hint);
        agree_hint = view.findViewById(R.id.agree_hint);
        finger_agree = (TextView) view.findViewById(R.id.finger_agree);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        fingerOpen = App.isSetFingerLogin();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // When the setting is on, the page turns it off and the agreement block is hidden. When it
        // is off, the page turns it on and shows the agreement.
        if(fingerOpen){
            mTitleView.setText("关闭指纹ID登录");
            hint.setText("关闭后，将无法使用指纹ID验证登录");
            agree_hint.setVisibility(View.GONE);
            tv_ok.setText("验证指纹ID");
        }else{
            mTitleView.setText("设置指纹ID登录");
            hint.setText("开启后，可使用指纹ID验证登录");
            agree_hint.setVisibility(View.VISIBLE);
           tv_ok.setText("开启指纹ID登录");
        }
        setClickListener();
    }
    private void setClickListener(){
        finger_agree.setOnClickListener(v -> {

        });
        tv_ok.setOnClickListener(v -> {
            builder.build();
        });
    }
   @Override
   public void onDestroyView() {
       super.onDestroyView();
        // Undoes the dark status-bar font set in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
   }

    @Override
    public void onHwUnavailable() {
        // The device has no usable fingerprint hardware; the setting is left unchanged.
        ToastUtils.show(getContext(), "当前设备不支持指纹登录");
    }

    @Override
    public void onNoneEnrolled() {
        ToastUtils.show(getContext(), "未添加指纹");
    }

    @Override
    public void onSucceeded() {
        // Example: if fingerOpen is true, false is stored and the "closed" toast is shown.
        // fingerOpen itself is not updated, so the branch below still reflects the state before
        // the change.
        App.setFingerLogin(!fingerOpen);
        if(fingerOpen){
            ToastUtils.show(getContext(), "指纹登录已关闭");
        }else{
            ToastUtils.show(getContext(), "已开启指纹登录");
        }
        finish();
    }

    @Override
    public void onFailed() {
        // A failed match keeps the page open, so the user can press tv_ok again to retry.
        ToastUtils.show(getContext(), "指纹验证失败");
    }

    @Override
    public void onUsepwd() {
    }

    @Override
    public void onCancel() {
    }
}
