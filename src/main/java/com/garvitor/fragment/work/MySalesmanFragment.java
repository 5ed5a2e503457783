/*
 * Loads the salesman list once when the view is created and shows it in a MyListView through a new
 * SalesmanAdapter; a failed request only shows a toast with the message. It also switches the
 * status bar to dark text for this screen and back to light text in onDestroyView.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.SalesmanListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.SalesmanAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.MyListView;

import java.util.List;

import okhttp3.Call;

/**
 * 我的业务员
 */
public class MySalesmanFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private MyListView salesman_list;

    private SalesmanAdapter adapter;

    public static MySalesmanFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        MySalesmanFragment tabContentFragment = new MySalesmanFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my_salesman, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        salesman_list = (MyListView) view.findViewById(R.id.salesman_list);

        // 初始化控件
        mTitleView.setText("我的业务员");

        // Dark status-bar text applies while this screen is shown; onDestroyView switches it back,
        // so the two calls must stay paired.
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        getSalesmanList();
    }

    // 获取业务员信息
    private void getSalesmanList() {
        String url = OnlineService.getSalesmanListUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The response data is parsed as a bare JSON array, and every success builds a
                // fresh adapter rather than updating an existing one.
                List<SalesmanListBean> list = JSON.parseObject(data,
                        new TypeReference<List<SalesmanListBean>>() {});
                adapter = new SalesmanAdapter(getContext(), list);
                salesman_list.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores light status-bar text for whatever screen shows next, undoing the setting made
        // in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
