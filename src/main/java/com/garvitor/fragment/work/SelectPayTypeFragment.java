/*
 * Offers a fixed list of three payment methods and posts the tapped one on EventBus before
 * closing. The incoming "select" code is handed to the adapter along with the list, and the
 * status-bar font is set dark while the view exists and turned back on destroy.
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
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.SelectPayTypeAdapter;
import com.garvitor.message.WHEventWithData;
import com.garvitor.widgets.MyListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectPayTypeFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private MyListView select_list;

    /**
     * Filled in onViewCreated with the three fixed entries, in the order they are shown.
     */
    private ArrayList<BaseFilterBean> list;
    private SelectPayTypeAdapter adapter;
    /**
     * Code from the "select" request extra, passed as is to the adapter; it may be null if the
     * caller sent none.
     */
    private String selectCode;

    public static SelectPayTypeFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectPayTypeFragment tabContentFragment = new SelectPayTypeFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_base, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        selectCode = getRequest().getStringExtra("select");
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        select_list = view.findViewById(R.id.select_list);
        mTitleView.setText("选择支付方式");
        list = new ArrayList<>();
        BaseFilterBean item1 = new BaseFilterBean();
        // Each entry pairs a string id ("10", "20", "30") with its display name; the whole bean
        // goes out with the event.
        item1.id = "10";
        item1.name = "承兑";
        BaseFilterBean item2 = new BaseFilterBean();
        item2.id = "20";
        item2.name = "电汇";
        BaseFilterBean item3 = new BaseFilterBean();
        item3.id = "30";
        item3.name = "信用证";
        list.add(item1);
        list.add(item2);
        list.add(item3);
        // Runs after the list is filled, because the adapter is built from it.
        setAdapter();
    }

    private void setAdapter() {
        adapter = new SelectPayTypeAdapter(getContext(), list, selectCode);
        select_list.setAdapter(adapter);
        select_list.setOnItemClickListener((parent, view, position, id) -> {
            BaseFilterBean item = (BaseFilterBean) adapter.getItem(position);
            // The receiver gets the BaseFilterBean itself under SELECT_PAY_TYPE_BACK, then the
            // screen closes.
            EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_PAY_TYPE_BACK, item));
            finish();
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off the dark status-bar font that onViewCreated turned on.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

}
