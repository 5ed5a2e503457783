/*
 * Shows the orders of one status tab as a paged list fetched from the server. Each request builds
 * an OrderListVo from the tab status, the filters last given to refreshOrderList and mCurrentPage.
 * A reply for page 1 replaces the rows, and a reply for a later page appends to them.
 * Pull-to-refresh and refreshOrderList restart at page 1, and load-more asks for mCurrentPage,
 * which only a successful reply advances. Row buttons either open another screen or post a
 * complete or price-lock action, and a successful action asks the parent OrderListFragment to
 * reload.
 */
package com.garvitor.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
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
import com.garvitor.bean.OrderListBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.order.adapter.OrderAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.vo.OrderListVo;

import okhttp3.Call;

/**
 * 一级标签内容fragment
 *
 */

public class OrderPagerListFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the tab status and onViewCreated reads it back.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Order status copied into every list query; it is read from the arguments before the first
     * refreshData call.
     */
    private int mStatus;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OrderAdapter adapter;
    /**
     * Next page to request. Pull-to-refresh and refreshOrderList set it to 1, and a successful
     * reply sets it to the requested page plus one. A failed reply leaves it unchanged, so the
     * next load-more asks for the same page again.
     */
    private int mCurrentPage = 1;
    /**
     * Incremented for every page request; a response whose number is no longer the latest is
     * dropped.
     */
    private int mRequestSeq;
    /**
     * transType, startTime, endTime and keywords stay null until refreshOrderList is called, and
     * all four are copied into every query.
     */
    private String transType;
    private String startTime;
    private String endTime;

    private String keywords;//关键字

    /**
     * Stores the status in the fragment arguments rather than a field, so it is still there when
     * Android recreates the fragment.
     */
    public static OrderPagerListFragment newInstance(int status) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CONTENT, status);
        OrderPagerListFragment tabContentFragment = new OrderPagerListFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_order_pager_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before refreshData at the end of this method, because refreshData copies
        // mStatus into the query.
        mStatus = getArguments().getInt(EXTRA_CONTENT);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        mRecyclerView = view.findViewById(R.id.list);
        adapter = new OrderAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        // Load-more does not reset the page, so it fetches mCurrentPage, which the previous
        // successful reply already advanced.
        adapter.setOnLoadMoreListener(() -> {
            refreshData();
        }, mRecyclerView);
        // A row tap opens the order detail screen, passing the row's orderId under "content".
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            OrderListBean bean = (OrderListBean) adapter1.getItem(position);
            Request request = new Request(OrderDetailFragment.class);
            request.putExtra("content", bean.orderId);
            startFragment(request);
        });
        // This empty view is attached to the adapter only when page 1 comes back with no results.
        setEmptyView(R.mipmap.empty_order_bg, "您的订单信息为空呦");
        adapter.setOnItemChildClickListener((adapter1, view1, position) -> {
            OrderListBean bean = (OrderListBean) adapter1.getItem(position);
            // Child clicks are dispatched by view id, and ids not listed here do nothing.
            switch (view1.getId()) {
                case R.id.status_delay://延期申请
                    Request request = new Request(SendDelayApplyFragment.class);
                    request.putExtra("id", bean.orderId);
                    request.putExtra("expire", bean.expireDate);
                    startFragment(request);
                    break;
                case R.id.complete:
                    orderComplete(bean);//交易完成
                    break;
                case R.id.status_price_lock://锁定货款
                    pkOrderPriceLock(bean.orderId);
                    break;
                case R.id.status_apply://转自提
                    Request request2 = new Request(TakeApplyFragment.class);
                    // Passes the id of the first detail line of the order to the pickup screen.
                    request2.putExtra("content", bean.myOrderDetailsAoList.get(0).orderDetailId);
                    startFragment(request2);
                    break;
            }
        });
        // First load, with page 1 and all filters still null.
        refreshData();
        swipeRefreshLayout.setOnRefreshListener(() -> {
            mCurrentPage = 1;
            refreshData();
        });
    }

    /**
     * Replaces all four filters at once and reloads from page 1, so any filter not passed again is
     * overwritten.
     */
    public void refreshOrderList(String transType, String startTime, String endTime, String keywords) {
        mCurrentPage = 1;
        this.transType = transType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.keywords = keywords;
        refreshData();
    }

    //刷新列表数据
    private void refreshData() {
        OrderListVo vo = new OrderListVo();
        vo.status = mStatus;
        vo.transType = transType;
        vo.startDate = startTime;
        vo.endDate = endTime;
        vo.page = mCurrentPage;
        vo.keyWords = keywords;
        String url = OnlineService.getOrderListUrl(vo);
        // The page is captured because mCurrentPage can be reset to 1 before this reply arrives.
        // The reply decides between replacing and appending from the page it actually asked for.
        final int requestPage = mCurrentPage;
        // Example: pull-to-refresh while page 3 is loading. Page 3 gets seq 4 and the refresh gets
        // seq 5, so when the page-3 reply arrives, 4 != 5 and its rows are not appended to the
        // fresh list.
        final int requestSeq = ++mRequestSeq;

        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {

            @Override
            public void onWhFailure(Call call, String msg) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // The spinner is stopped on failure as well as on success, so a failed
                // pull-to-refresh does not keep spinning.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Ends the load-more state without advancing the page, so scrolling again retries
                // the same page.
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
                BasePageListBean<OrderListBean> orderBean = JSON.parseObject(response, new TypeReference<BasePageListBean<OrderListBean>>() {
                });
                // On page 1, a null or empty result shows the empty view on a white background.
                // Otherwise the list background becomes grey so the transparent divider gaps show
                // between rows.
                if (requestPage == 1) {
                    adapter.setNewData(orderBean.results);
                    if (orderBean.results == null || orderBean.results.isEmpty()) {
                        adapter.setEmptyView(getEmptyView());
                        mRecyclerView.setBackgroundResource(R.color.white);
                    } else {
                        mRecyclerView.setBackgroundResource(R.color.color_f3f3f3);
                    }
                } else {
                    // For later pages a null result adds nothing, but the paging state below is
                    // still updated.
                    if (orderBean.results != null) {
                        adapter.addData(orderBean.results);
                    }
                }
                // The server's page counters decide whether load-more continues. Example: with
                // totalPage 3, currentPage 3 ends loading, while currentPage 2 allows another
                // load. With totalPage 0 and currentPage 1, loading also ends.
                if (orderBean.totalPage <= orderBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // The next page is derived from requestPage, not from the field, so replies cannot
                // skip or repeat pages.
                mCurrentPage = requestPage + 1;
            }
        });
    }


    /**
     * Posts a JSON body holding only orderId. On failure it shows the server message, and on
     * success it leaves reloading to the parent.
     */
    private void orderComplete(OrderListBean bean) {
        String url = OnlineService.getOrderCloseUrl();

        JSONObject object = new JSONObject();
        object.put("orderId", bean.orderId);

        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "订单已完成");
                // Success refreshes through the parent, so this fragment must be hosted inside an
                // OrderListFragment or the cast fails; a screen left before the reply has none.
                OrderListFragment fragment = (OrderListFragment) getParentFragment();
                if (fragment != null) {
                    fragment.refreshList();
                }
            }
        });
    }

    /**
     * The confirmation dialog sends the lock request only when the clicked view is tv_ok. Any
     * other click in the dialog sends nothing.
     */
    private void pkOrderPriceLock(long orderId) {
        CommTipDialog dialog = new CommTipDialog(getContext());
        dialog.setOnClickListener((view -> {
            if (view.getId() == R.id.tv_ok) {
                String url = OnlineService.getPKOrderPriceLockUrl();

                JSONObject object = new JSONObject();
                object.put("orderId", orderId);

                OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        ToastUtils.show(getContext(), "已锁定货款");
                        // As in orderComplete, reloading goes through the parent
                        // OrderListFragment.
                        OrderListFragment fragment = (OrderListFragment) getParentFragment();
                        if (fragment != null) {
                            fragment.refreshList();
                        }
                    }
                });
            }
        }));
        dialog.show();
        dialog.setContent("确定锁定货款？");
    }

    /**
     * On a role-refresh event the rows are redrawn from the data already loaded, without any
     * network request.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        if (event.getStatus() == WHEvent.USER_ROLE_REFRESH) {
            adapter.notifyDataSetChanged();
        }
    }
}
