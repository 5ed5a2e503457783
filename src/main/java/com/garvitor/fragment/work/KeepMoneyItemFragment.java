/*
 * Shows one tab of paged margin records in a RecyclerView. The position passed to newInstance
 * selects a status string that is sent as a query filter. The same position is also given to the
 * adapter. getFinanceMarginList requests the page in mCurrentPage and runs on the first display,
 * on load-more and on dataRefresh. Each successful response either replaces or appends the rows,
 * sets the load-more state from the response's page counts and advances mCurrentPage.
 */
package com.garvitor.fragment.work;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garvitor.R;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.FinanceMarginBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.MyFundMarginAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class KeepMoneyItemFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private RecyclerView recycler_view;
    private MyFundMarginAdapter adapter;
    private String status;
    /**
     * The next page to request. It starts at 1, and a value of 1 means the response replaces the
     * list instead of appending to it.
     */
    private int mCurrentPage = 1;
    private int index = 0;

    public static KeepMoneyItemFragment newInstance(int status) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CONTENT, status);
        KeepMoneyItemFragment tabContentFragment = new KeepMoneyItemFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_keep_money_item, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to 0 if the argument is absent.
        int i = getArguments().getInt(EXTRA_CONTENT, 0);
        index = i;
        // Position 0 has no case, so status stays null for that page. For example, position 3 sets
        // status to "40".
        switch (i) {
            case 1:
                status = "10";
                break;
            case 2:
                status = "20";
                break;
            case 3:
                status = "40";
                break;
            case 4:
                status = "50";
                break;
        }
        recycler_view = view.findViewById(R.id.recycler_view);
        DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.divider_ededed_1);
        itemDecoration.setDrawable(drawable);
        recycler_view.addItemDecoration(itemDecoration);
        // The adapter receives the tab position as well, so it can vary the rows by tab.
        adapter = new MyFundMarginAdapter(getContext(), index);
        adapter.bindToRecyclerView(recycler_view);
        // Load-more reuses the same request, which fetches whatever page mCurrentPage currently
        // holds.
        adapter.setOnLoadMoreListener(() -> {
            getFinanceMarginList();
        }, recycler_view);
        getFinanceMarginList();
    }

    public void dataRefresh() {
        // Resetting to 1 makes the next response replace the current rows instead of adding to
        // them.
        mCurrentPage = 1;
        getFinanceMarginList();
    }

    private void getFinanceMarginList() {
        String url = OnlineService.getFinanceMarginListUrl(mCurrentPage, status);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
                // mCurrentPage is not advanced on failure, so the next load-more requests the same
                // page again.
                adapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<FinanceMarginBean> marginBean = JSON.parseObject(data, new TypeReference<BasePageListBean<FinanceMarginBean>>() {
                });
                // On the first page the results replace the list even if they are empty. On later
                // pages, empty or null results leave the list untouched.
                if (mCurrentPage == 1) {
                    adapter.setNewData(marginBean.results);
                } else {
                    if (marginBean.results != null && !marginBean.results.isEmpty()) {
                        adapter.addData(marginBean.results);
                    }
                }
                // For example, totalPage 3 with currentPage 3 ends loading, while currentPage 2
                // re-enables load-more.
                if (marginBean.totalPage <= marginBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Advanced after every successful response, including the last page.
                mCurrentPage++;
            }

        });
    }
}
