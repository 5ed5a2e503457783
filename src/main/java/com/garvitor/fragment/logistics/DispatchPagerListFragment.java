/*
 * Shows one status tab of dispatch orders as a paged RecyclerView list, with pull-to-refresh and
 * load-more. onViewCreated maps the tab index to a status code, wires the adapter and its click
 * handlers, and starts the first load. refreshData builds the query from the shared filter fields
 * and mCurrentPage. Its success callback either replaces the rows (page 1) or appends them, then
 * advances the page. The swipe listener, refreshLogisticsList and the change-car event each reset
 * mCurrentPage to 1 before reloading, while load-more keeps the current value. Cancelling a
 * dispatch posts its ids and then asks the parent LogisticsListFragment to reload.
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
import com.garvitor.bean.DispatchListBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.fragment.logistics.adapter.DispatchListAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.vo.LogisticsListVo;

import okhttp3.Call;

public class DispatchPagerListFragment extends BaseFragment {

    private final static String EXTRA_CONTENT = "content";

    private int index;

    /**
     * Number of the next page to request. It starts at 1 and grows by one after each successful
     * reply, so load-more asks for the page after the last one loaded.
     */
    private int mCurrentPage = 1;

    /**
     * Request counter. Each refreshData call takes a new value, and a success reply whose captured
     * value no longer matches is dropped. So if request 2 is still pending when a filter change
     * sends request 3, request 2's rows are never applied.
     */
    private int mRequestSeq;

    private RecyclerView mRecyclerView;

    private DispatchListAdapter adapter;
    private String mStatus;
    private String startTime;
    private String endTime;
    private String sendType;
    private String keyWords;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stores the tab index and the initial start time in the arguments, which onViewCreated reads
     * back without a null check, so the fragment is expected to be built through this method.
     */
    public static DispatchPagerListFragment newInstance(int id, String startTime) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CONTENT, id);
        arguments.putString("startTime", startTime);
        DispatchPagerListFragment tabContentFragment = new DispatchPagerListFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_order_pager_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        index = getArguments().getInt(EXTRA_CONTENT);
        startTime = getArguments().getString("startTime");

        // 根据tab位置确定查询状态
        mStatus = "10";
        // Indexes 1 to 6 each pick a status code; any other index keeps the default set just
        // above.
        switch (index) {
            case 1:
                mStatus = "10";
                break;
            case 2:
                mStatus = "70";
                break;
            case 3:
                mStatus = "60";
                break;
            case 4:
                mStatus = "80";
                break;
            case 5:
                mStatus = "20";
                break;
            case 6:
                mStatus = "30";
                break;
        }

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        mRecyclerView = view.findViewById(R.id.list);
        adapter = new DispatchListAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.disableLoadMoreIfNotFullPage();

        // Load-more does not reset mCurrentPage, so it requests whatever page the last successful
        // reply advanced to.
        adapter.setOnLoadMoreListener(() -> refreshData(), mRecyclerView);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            DispatchListBean bean = (DispatchListBean) adapter.getItem(position);

            // 跳转详情
            Request request = new Request(DispatchDetailFragment.class);
            request.putExtra("id", bean.dispatchId);
            startFragment(request);
        });

        adapter.setOnItemChildClickListener((adapter, view12, position) -> {
            DispatchListBean bean = (DispatchListBean) adapter.getItem(position);
            switch (view12.getId()) {
                case R.id.car_locus:
                    Request locusRequest = new Request(WebViewFragment.class);
                    locusRequest.putExtra("title", "车辆轨迹");
                    locusRequest.putExtra("url", bean.url);
                    startFragment(locusRequest);
                    break;
                case R.id.car_change:
                    // 跳转换车
                    Request request = new Request(DispatchChangeCarFragment.class);
                    request.putExtra("content", bean);
                    startFragment(request);
                    break;
                // Both cancel buttons open the same confirmation dialog. Only a click on tv_ok
                // calls cancelDispatch; other dialog clicks do nothing here.
                case R.id.cancel:
                case R.id.cancel_send:
                    CommTipDialog dialog = new CommTipDialog(getContext());
                    dialog.show();
                    dialog.setContent("确定要取消当前派车单？");
                    dialog.setOnClickListener((v) -> {
                        switch (v.getId()) {
                            case R.id.tv_ok:
                                cancelDispatch(bean);
                                break;
                        }
                    });
                    break;
            }
        });

        // The first load uses page 1 and the start time from the arguments; sendType, endTime and
        // keyWords are still null at this point.
        refreshData();

        // 设置空view
        setEmptyView(R.mipmap.empty_logistics_bg, "您暂时没有物流动态呦");


        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Resetting to page 1 makes the success callback replace the list instead of appending
            // to it.
            mCurrentPage = 1;
            refreshData();
        });
    }

    /**
     * 根据条件刷新数据
     */
    public void refreshLogisticsList(String sendType, String startTime, String endTime, String keyWords) {
        // The filters are kept in fields so that later load-more pages reuse the same query.
        this.mCurrentPage = 1;
        this.sendType = sendType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.keyWords = keyWords;
        refreshData();
    }

    private void refreshData() {
        LogisticsListVo vo = new LogisticsListVo();
        vo.status = mStatus;
        vo.sendType = sendType;
        vo.startDate = startTime;
        vo.endDate = endTime;
        vo.keyWords = keyWords;
        vo.page = mCurrentPage;
        // Incremented before the request is sent, so this request becomes the newest and any
        // earlier success reply is ignored.
        final int requestSeq = ++mRequestSeq;
        String url = OnlineService.getDispatchListUrl(vo);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // On failure the page number stays unchanged, so the next load-more retries the
                // same page. The load-more spinner is ended so it can be triggered again.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                adapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                BasePageListBean<DispatchListBean> dispatchBean = JSON.parseObject(response, new TypeReference<BasePageListBean<DispatchListBean>>() {
                });
                // Page 1 replaces the data and switches between the empty view with a white
                // background and the filled-list background. Later pages append rows, and a null
                // results list adds nothing.
                if (mCurrentPage == 1) {
                    adapter.setNewData(dispatchBean.results);
                    if (dispatchBean.results == null || dispatchBean.results.isEmpty()) {
                        adapter.setEmptyView(getEmptyView());
                        mRecyclerView.setBackgroundResource(R.color.white);
                    } else {
                        mRecyclerView.setBackgroundResource(R.color.color_f3f3f3);
                    }
                } else {
                    if (dispatchBean.results != null) {
                        adapter.addData(dispatchBean.results);
                    }
                }
                // Uses the server's own paging numbers. For example, totalPage 3 with currentPage
                // 3 ends load-more, while currentPage 2 only completes this load and allows
                // another.
                if (dispatchBean.totalPage <= dispatchBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Advanced only on success and after both branches, so page 1 becomes 2 and the
                // next load-more fetches the following page.
                mCurrentPage++;
            }
        });
    }

    private void cancelDispatch(DispatchListBean bean) {
        String url = OnlineService.getDispatchApplyCancelUrl();
        JSONObject object = new JSONObject();
        object.put("dispatchId", Long.valueOf(bean.dispatchId));
        // Reads the apply id through deliverDetailSo.apply; if either is null, this throws before
        // any request is sent.
        object.put("deliveryApplyId", Long.valueOf(bean.deliverDetailSo.apply.deliveryApplyId));
        object.put("deliveryPlanId", Long.valueOf(bean.deliveryPlanId));
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The list is not reloaded here; the parent fragment refreshes it instead, and the
                // cast assumes the parent is a LogisticsListFragment.
                ToastUtils.show(getContext(), "派车单已取消");
                // 刷新整个列表 (a screen left before the reply has no parent to reload)
                if (getParentFragment() != null) {
                    ((LogisticsListFragment) getParentFragment()).refreshList();
                }
            }
        });
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // A successful car change reloads this tab from page 1 so the changed dispatch shows its
        // new data; other event statuses are ignored.
        if (event.getStatus() == WHEvent.CHANGE_CAR_SUCCESS) {
            mCurrentPage = 1;
            refreshData();
        }
    }
}
