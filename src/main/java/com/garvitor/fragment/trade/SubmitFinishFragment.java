/*
 * Confirmation page shown after an order is submitted, holding the order id it was given. The user
 * can go back to the trade area or open that order's details. The status bar font is made dark
 * while the view exists and set back when the view is destroyed.
 */
package com.garvitor.fragment.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.order.OrderDetailFragment;
import com.garvitor.message.WHEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 功    能:提交成功
 */
public class SubmitFinishFragment extends BaseFragment{
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private TextView tv_cancel;
    private TextView tv_ok;

    /**
     * Read from the "id" extra, 0 if it is absent, and forwarded as the "content" extra to the
     * order detail page.
     */
    private long id;

    public static SubmitFinishFragment newInstance(String content){
        Bundle arguments=new Bundle();
        arguments.putString(EXTRA_CONTENT,content);
        SubmitFinishFragment tabContentFragment=new SubmitFinishFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.fragment_submit_finish,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok = view.findViewById(R.id.tv_ok);

        mTitleView.setText("提交成功");

        id = getRequest().getLongExtra("id",0);

        // Paired with the reset in onDestroyView.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        tv_cancel.setOnClickListener(v -> {
            // Posts the event that switches to the trade area, then clears the back fragments.
            EventBus.getDefault().post(new WHEvent(WHEvent.JUMP_TO_TRADE));
            clearBackFragment();
        });
        tv_ok.setOnClickListener(v -> {
            // Closes this page before opening the order detail, so going back from the detail does
            // not return here.
            finish();
            Request request = new Request(OrderDetailFragment.class);
            request.putExtra("content",id);
            startFragment(request);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down and sets the status bar font back from dark.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
