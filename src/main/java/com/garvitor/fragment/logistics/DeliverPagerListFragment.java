/*
 * Shows one page-by-page list of delivery (pickup) applications, filtered by status "10" plus
 * optional send type, date range and keywords. Loading starts when the view is created, on
 * pull-to-refresh, on scrolling to the end, and when the parent calls refreshLogisticsList. Each
 * call to refreshData builds a LogisticsListVo from the shared filter fields and mCurrentPage and
 * fetches that page. The reply either replaces the adapter data (page 1) or is appended to it.
 * Tapping a row opens its detail screen, and the cancel button posts a cancellation, then asks the
 * parent fragment to reload.
 */
package com.garvitor.fragment.logistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.LogisticsListBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.logistics.adapter.DeliverAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.vo.LogisticsListVo;

import okhttp3.Call;

public class DeliverPagerListFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private DeliverAdapter adapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page to request next. It is set back to 1 for a fresh load and goes up by one after each
     * successful reply, so it is always one past the last page shown.
     */
    private int mCurrentPage = 1;
    /**
     * Fixed in onViewCreated and sent as the status filter on every request; nothing else changes
     * it.
     */
    private String mStatus;
    private String sendType;
    private String startTime;
    private String endTime;
    private String keyWords;

    /**
     * The content string is stored under EXTRA_CONTENT and later read back as the initial start
     * date of the date filter.
     */
    public static DeliverPagerListFragment newInstance(String content)
    {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        DeliverPagerListFragment tabContentFragment = new DeliverPagerListFragment();
        tabContentFragment.setArguments(args);

        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.fragment_order_pager_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStatus = "10";
        // The argument seeds only startTime. endTime, sendType and keyWords stay null until
        // refreshLogisticsList sets them.
        startTime = getArguments().getString(EXTRA_CONTENT);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        mRecyclerView = view.findViewById(R.id.list);
        adapter = new DeliverAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        MyDividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter must be bound to the RecyclerView before load-more is set up, because
        // disableLoadMoreIfNotFullPage measures the attached list.
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        // Load-more reuses refreshData without resetting the page, so it fetches mCurrentPage. For
        // example, after the first page loads the counter is 2, so scrolling to the end asks for
        // page 2.
        adapter.setOnLoadMoreListener(() -> {
            refreshData();
        }, mRecyclerView);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            // The adapter passed in shadows the field, so the row is read from the adapter that
            // raised the click.
            LogisticsListBean item = (LogisticsListBean) adapter.getItem(position);

            Request request = new Request(DeliverDetailFragment.class);
            request.putExtra("id", item.deliveryApplyId);
            startFragment(request);
        });
        // Only the child view with id cancel is handled. The cancellation is sent only if the
        // dialog's tv_ok button is pressed; any other button in the dialog does nothing here.
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            LogisticsListBean item = (LogisticsListBean) adapter.getItem(position);
            int id = view1.getId();
            if(id == R.id.cancel){
                CommTipDialog dialog = new CommTipDialog(getContext());
                dialog.show();
                dialog.setContent("确定要取消本次提货申请？");
                dialog.setOnClickListener(v -> {
                    int id1 = v.getId();
                    if(id1 == R.id.tv_ok){
                        deliverCancel(item);
                    }
                });
            }
        });
        // The empty view is registered before the first load so that it is ready when page 1 comes
        // back with no rows.
        setEmptyView(R.mipmap.empty_logistics_bg, "您暂时没有物流动态呦");
        refreshData();

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh keeps the current filters and restarts paging from the first page.
            mCurrentPage = 1;
            refreshData();
        });
    }

    /**
     * Replaces all four filters at once and reloads from page 1, so a null argument clears that
     * filter. It also overwrites the start date that came from the fragment arguments.
     */
    public void refreshLogisticsList(String sendType, String startTime, String endTime, String keyWords)
    {
        mCurrentPage = 1;
        this.sendType = sendType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.keyWords = keyWords;
        refreshData();
    }

    private void refreshData()
    {
        LogisticsListVo vo = new LogisticsListVo();
        vo.status = mStatus;
        vo.sendType = sendType;
        vo.startDate = startTime;
        vo.endDate = endTime;
        vo.keyWords = keyWords;
        vo.page = mCurrentPage;
        String url = OnlineService.getDeliverListUrl(vo);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errorMsg) {
                // On failure the page counter is left unchanged, so the next refresh or load-more
                // asks for the same page again.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                adapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                BasePageListBean<LogisticsListBean> basePageListBean = JSON.parseObject(response, new TypeReference<BasePageListBean<LogisticsListBean>>() {});
                // A reply is treated as page 1 by the counter value when it arrives, not when it
                // was requested.
                if (mCurrentPage == 1) {
                    adapter.setNewData(basePageListBean.results);
                    // A null or empty first page shows the empty view on a white background. Any
                    // rows switch the list to the grey background.
                    if(basePageListBean.results == null || basePageListBean.results.isEmpty()){
                        adapter.setEmptyView(getEmptyView());
                        mRecyclerView.setBackgroundResource(R.color.white);
                    }else {
                        mRecyclerView.setBackgroundResource(R.color.color_f3f3f3);
                    }
                } else {
                    // A null result list on a later page adds nothing but still goes through the
                    // end-of-list check below.
                    if (basePageListBean.results != null) {
                        adapter.addData(basePageListBean.results);
                    }
                }
                // Paging stops when the server reports no pages beyond the current one. For
                // example, totalPage 3 and currentPage 3 ends load-more, while totalPage 3 and
                // currentPage 2 allows another load.
                if (basePageListBean.totalPage <= basePageListBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                mCurrentPage++;
            }
        });
    }

    /**
     * Posts distributionType and status from the clicked row to the cancel URL built from its
     * deliveryApplyId. A failure only shows the server's error message.
     */
    private void deliverCancel(LogisticsListBean item) {
        String url = OnlineService.getDeliverApplyCancelUrl(item.deliveryApplyId);
        JSONObject obj = new JSONObject();
        obj.put("distributionType", item.distributionType);
        obj.put("status", item.status);
        OkHttpUtils.postOkhttpRequest(url, obj.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errorMsg) {
                ToastUtils.show(getContext(), errorMsg);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                // On success the parent is asked to reload, which assumes this fragment always
                // sits inside a LogisticsListFragment; any other parent throws ClassCastException
                // here; a screen left before the reply has no parent to reload.
                ToastUtils.show(getContext(), "提货申请已取消");
                if (getParentFragment() != null) {
                    ((LogisticsListFragment)getParentFragment()).refreshList();
                }
            }
        });
    }
}
