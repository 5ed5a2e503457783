/*
 * Lets the user pick a delivery method from rows supplied by SelectSendTypeAdapter, built from the
 * "sendType" and "deliveryWay" extras, and posts the chosen string through EventBus. Rows the
 * adapter reports as unavailable ignore taps. The screen stays open until an available row is
 * picked or back is pressed.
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
import com.garvitor.fragment.order.adapter.SelectSendTypeAdapter;
import com.garvitor.message.WHEventWithData;
import com.garvitor.widgets.MyListView;

import org.greenrobot.eventbus.EventBus;

public class SelectSendTypeFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private MyListView select_list;

    private SelectSendTypeAdapter adapter;
    private String sendType;
    private String deliveryWay;

    public static SelectSendTypeFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectSendTypeFragment tabContentFragment = new SelectSendTypeFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_base, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> {
            finish();
        });
        mTitleView = view.findViewById(R.id.title);
        select_list = view.findViewById(R.id.select_list);
        mTitleView.setText("选择配送方式");
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // Both values are passed unchanged to the adapter, which also answers whether each row can
        // be picked.
        sendType = getRequest().getStringExtra("sendType");
        deliveryWay = getRequest().getStringExtra("deliveryWay");
        setAdapter();
    }

    private void setAdapter() {
        adapter = new SelectSendTypeAdapter(getContext(), sendType, deliveryWay);
        select_list.setAdapter(adapter);
        select_list.setOnItemClickListener((adapterView, view, i, l) -> {
            // The row's value is cast to String and becomes the event payload.
            String type = (String) adapter.getItem(i);
            // A row the adapter marks unavailable is ignored: nothing is posted and the screen
            // stays open.
            boolean able = adapter.itemIsAble(i);
            if (able) {
                EventBus.getDefault()
                        .post(new WHEventWithData(WHEventWithData.SELECT_SEND_TYPE_BACK, type));
                finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the light status-bar text that onViewCreated switched to dark.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
