/*
 * Confirmation screen shown after a company registration is submitted. When its view is created it
 * posts COMPANY_REGISTER_FINISH_REFRESH on the default EventBus. RegisterCompanyFragment handles
 * that event by closing itself, so leaving here does not return to that entry screen. The back
 * arrow and the OK button both just close this screen. The dark status-bar text set on creation is
 * turned off again in onDestroyView.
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

import org.greenrobot.eventbus.EventBus;

public class RegisterCompanyFinishFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView tv_ok;

    public static RegisterCompanyFinishFragment newInstance(String content){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        RegisterCompanyFinishFragment fragment = new RegisterCompanyFinishFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_register_company_finish, null);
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
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        mTitleView.setText("提交成功");
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        tv_ok.setOnClickListener(v -> {
            finish();
        });
        // Posted each time the view is created, not on a button press, so listeners react as soon
        // as this screen appears.
        EventBus.getDefault().post(new WHEvent(WHEvent.COMPANY_REGISTER_FINISH_REFRESH));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
