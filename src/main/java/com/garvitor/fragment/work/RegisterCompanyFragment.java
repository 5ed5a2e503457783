/*
 * Entry screen for registering a company. Its button opens WriteCompanyInfoFragment1, and this
 * screen stays open underneath. When a COMPANY_REGISTER_FINISH_REFRESH event arrives, which
 * RegisterCompanyFinishFragment posts when it appears, this screen finishes itself. Status-bar
 * text is dark while the view exists and is reset when the view is destroyed.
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
import com.garvitor.message.WHEvent;

/**
 * @Package: com.garvitor.fragment.work
 * @Description: 注册公司
 */
public class RegisterCompanyFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView;

    private View mCancelBtn;

    public static RegisterCompanyFragment newInstance(String content){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        RegisterCompanyFragment fragment = new RegisterCompanyFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_register_company, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> {
            finish();
        });
        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText("注册公司");

        // The tv_ok view is stored in mCancelBtn, and clicking it opens WriteCompanyInfoFragment1.
        mCancelBtn = view.findViewById(R.id.tv_ok);
        mCancelBtn.setOnClickListener(v -> {
            startFragment(WriteCompanyInfoFragment1.class);
        });

        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // The base class's handling runs first. Only the finish-refresh status then closes this
        // screen; other statuses are ignored here.
        super.onMessageEvent(event);
        if (event.getStatus() == WHEvent.COMPANY_REGISTER_FINISH_REFRESH)
            finish();
    }
}
