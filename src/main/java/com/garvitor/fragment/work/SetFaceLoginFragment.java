/*
 * Static page for setting up face-ID login. It sets its title, closes when the back button is
 * pressed, and keeps dark status-bar icons while its view exists, switching them back to light in
 * onDestroyView.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;

/**
 * @description:面容登录
 */
public class SetFaceLoginFragment extends BaseFragment {

    private TextView mTitleView;
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;

    public SetFaceLoginFragment() {
    }

    public static SetFaceLoginFragment newInstance(String content) {
        final Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        final SetFaceLoginFragment tabContentFragment = new SetFaceLoginFragment();
        tabContentFragment.setArguments(arguments);

        return tabContentFragment;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root view's XML layout params are not
        // applied against the container.
        final View contentView = inflater.inflate(R.layout.fragment_set_face_login, null);
        return contentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText("设置面容ID登录");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

    }

   @Override
   public void onDestroyView() {
       super.onDestroyView();
       // Undoes the dark status-bar font set in onViewCreated, so the screen shown next starts
       // with light icons.
       ImmersionBar.with(this)
                   .statusBarDarkFont(false)
                   .init();
   }

}
