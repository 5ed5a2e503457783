/*
 * Shows a single-choice list of CarAttributeBean items passed in the request and reports the
 * tapped item back over EventBus. The integer "type" extra picks both the title and the event
 * status: 1 for plate colour, 2 for qualification, anything else for vehicle attribute. The
 * "select" code goes to the adapter together with the list. A tap posts the bean and closes the
 * screen.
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
import com.garvitor.bean.CarAttributeBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.SelectCarAttributeAdapter;
import com.garvitor.message.WHEventWithData;
import com.garvitor.widgets.MyListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectCarAttributeFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private MyListView select_list;
    private ImageView mBackView;
    private TextView mTitleView;
    private ArrayList<CarAttributeBean> list;
    private SelectCarAttributeAdapter adapter;
    private String selectCode;
    /**
     * Defaults to 0 when the extra is absent, which selects the attribute title and event.
     */
    private int type;

    public static SelectCarAttributeFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectCarAttributeFragment tabContentFragment = new SelectCarAttributeFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_base, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // The extras are read before setAdapter runs, because it needs list and selectCode.
        type = getRequest().getIntExtra("type",0);
        selectCode = getRequest().getStringExtra("select");
        // This is an unchecked cast of the serializable "content" extra to a list of
        // CarAttributeBean.
        list = (ArrayList<CarAttributeBean>) getRequest().getSerializableExtra("content");
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener((v) -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        select_list = (MyListView) view.findViewById(R.id.select_list);
        if (type == 1){
            mTitleView.setText("选择车牌颜色");
        } else if (type == 2){
            mTitleView.setText("选择车辆资质");
        } else {
            mTitleView.setText("选择车辆属性");
        }

        setAdapter();
    }

    private void setAdapter() {
        adapter = new SelectCarAttributeAdapter(getContext(), list, selectCode);
        select_list.setAdapter(adapter);
        select_list.setOnItemClickListener((parent, view, position, id) -> {
            // The status posted follows type. For example, type 2 posts SELECT_CAR_QUA_BACK with
            // the tapped bean, and then the screen closes.
            CarAttributeBean bean = (CarAttributeBean) adapter.getItem(position);
            if (type == 1){
                EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_CAR_COLOR_BACK, bean));
            } else if (type == 2){
                EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_CAR_QUA_BACK, bean));
            } else {
                EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_CAR_ATTRIBUTE_BACK, bean));
            }

            finish();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Switches the status-bar icons back from the dark setting applied in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
