/*
 * Loads the compensation pool list and shows it, switching to an empty-state image and message
 * when the result is null or empty. Each fetch builds a new MyFundCompensationAdapter. dataRefresh
 * re-runs the fetch, while upateFinanceCompensationList hands a list straight to the current
 * adapter without a request. A failed request leaves the views as they were.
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
import com.garvitor.R;
import com.garvitor.bean.FinanceCompensationBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.MyFundCompensationAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.widgets.MyListView;

import java.util.List;

import okhttp3.Call;

/**
 * 补偿包—应付
 */
public class PayMoneyFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private View empty_view;
    private ImageView img;
    private TextView content;
    private MyListView list_view;

    private MyFundCompensationAdapter adapter;

    public static PayMoneyFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        PayMoneyFragment tabContentFragment = new PayMoneyFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_pay_box, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        empty_view = view.findViewById(R.id.empty_view);
        img = (ImageView) view.findViewById(R.id.img);
        content = (TextView) view.findViewById(R.id.content);
        list_view = (MyListView) view.findViewById(R.id.list_view);

        // The empty-state view is filled in up front, so it is ready whenever a response comes
        // back empty.
        img.setImageResource(R.mipmap.empty_amount_bg);
        content.setText("您的补偿池为空呦");

        getFinanceCompensationList();
    }

    // 获取补偿列表
    private void getFinanceCompensationList() {
        String url = OnlineService.getFinanceCompensationListUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                List<FinanceCompensationBean> list = JSON.parseObject(data,
                        new TypeReference<List<FinanceCompensationBean>>() {});
                // The adapter is set before the emptiness check, so even an empty result replaces
                // any rows shown earlier.
                adapter = new MyFundCompensationAdapter(getContext(), list);
                list_view.setAdapter(adapter);

                // Null and empty are treated alike: the list is hidden and the empty view shown;
                // otherwise the reverse.
                if (null == list || list.isEmpty()) {
                    list_view.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    list_view.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Replaces the rows of the adapter from the last successful fetch; it does not change whether
     * the list or the empty view is visible.
     */
    public void upateFinanceCompensationList(List<FinanceCompensationBean> list) {
        adapter.setNewData(list);
    }

    /**
     * Fetches again from the server, which also recomputes which of the list and the empty view is
     * visible.
     */
    public void dataRefresh() {
        getFinanceCompensationList();
    }
}
