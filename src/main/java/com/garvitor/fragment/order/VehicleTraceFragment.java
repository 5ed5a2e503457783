/*
 * Shows a titled page with a back button that closes it and nothing else yet (the title reads
 * 车辆轨迹). newInstance puts a "content" string into the arguments, and onViewCreated does not read
 * it. The status bar gets dark icons while the view exists; onDestroyView switches them back.
 */
package com.garvitor.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;

public class VehicleTraceFragment extends BaseFragment {
    /**
     * Key under which newInstance stores its content string in the argument Bundle.
     */
    private final static String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    public static VehicleTraceFragment newInstance(String content){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        VehicleTraceFragment tabContentFragment = new VehicleTraceFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_vehicle_trace,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("车辆轨迹");

        // Dark status-bar icons for this page, kept until onDestroyView turns them off.
        ImmersionBar.with(this).statusBarDarkFont(true).init();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status-bar font set in onViewCreated, so the next screen starts with
        // light icons.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
