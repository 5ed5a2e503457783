/*
 * Searches orders by keyword and pages through the results. Typing only toggles the clear button,
 * and an empty box also empties the list. The keyboard's search action stores the trimmed text,
 * resets to page 1 and calls refreshData, which sends nothing while keywords is empty. Replies are
 * applied with the same sequence-number and page rules as the tab list, and only page and keyWords
 * are set on the query. A successful complete or price-lock action reruns the current search from
 * page 1. The status bar switches to dark text on view creation and back on view destruction.
 */
package com.garvitor.fragment.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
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
import com.garvitor.utils.UIUtils;
import com.garvitor.vo.OrderListVo;

import okhttp3.Call;

public class OrderSearchFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView, search_clear;
    private EditText search_edit;
    private RecyclerView list;
    private OrderAdapter adapter;
    /**
     * Next page to request. A search and a successful action set it to 1, and each successful
     * reply sets it to the requested page plus one.
     */
    int mCurrentPage = 1;
    /**
     * Starts empty, so load-more and refreshData send nothing until a search action stores
     * non-empty text.
     */
    private String keywords = "";//关键字
    /**
     * Incremented for each request that is actually sent, so only the reply with the latest number
     * touches the list.
     */
    private int mRequestSeq = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_order_search, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = view.findViewById(R.id.back);
        search_edit = view.findViewById(R.id.search_edit);
        search_clear = view.findViewById(R.id.search_clear);
        list = view.findViewById(R.id.list);

        mBackView.setOnClickListener(v -> finish());
        search_edit.setHint("搜索订单/产品名称");

        // Dark status-bar text is turned on here and switched back off in onDestroyView.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        setListener();

        adapter = new OrderAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
        list.addItemDecoration(dividerItemDecoration);
        adapter.bindToRecyclerView(list);
        adapter.disableLoadMoreIfNotFullPage();
        // Load-more reuses the last submitted keywords and the page advanced by the previous
        // reply.
        adapter.setOnLoadMoreListener(() -> {
            refreshData();
        }, list);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            OrderListBean bean = (OrderListBean) adapter1.getItem(position);
            Request request = new Request(OrderDetailFragment.class);
            request.putExtra("content", bean.orderId);
            startFragment(request);
        });
        // Child clicks are dispatched by view id, and ids not listed here do nothing.
        adapter.setOnItemChildClickListener((adapter1, view1, position) -> {
            OrderListBean bean = (OrderListBean) adapter1.getItem(position);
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
                    Request request1 = new Request(TakeApplyFragment.class);
                    // Passes the id of the first detail line of the order to the pickup screen.
                    request1.putExtra("content", bean.myOrderDetailsAoList.get(0).orderDetailId);
                    startFragment(request1);
                    break;
            }
        });
    }


    //监听
    private void setListener() {

        //监听搜索框
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box clears the rows, but keywords keeps the last submitted search until
                // the next search action.
                if (TextUtils.isEmpty(s.toString())) {
                    search_clear.setVisibility(View.GONE);
                    adapter.setNewData(null);
                } else {
                    search_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        search_clear.setOnClickListener(v -> {
            // Setting empty text also fires afterTextChanged, which clears the list.
            search_edit.setText("");
            search_clear.setVisibility(View.GONE);
        });
        // Only the keyboard's search action starts a query. Returning false leaves the event
        // unconsumed, so the editor's default handling still runs.
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    // The text is trimmed, so a query of only spaces becomes empty and refreshData
                    // sends nothing.
                    String key = search_edit.getText().toString().trim();
                    keywords = key;
                    mCurrentPage = 1;

                    UIUtils.hideInputMethod(getActivity());
                    //refresh
                    refreshData();
                    break;
                default:
                    break;
            }
            return false;
        });
    }


    //刷新列表数据
    final void refreshData() {
        // Guards every caller, including load-more and the action callbacks, against querying with
        // no keyword.
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        OrderListVo vo = new OrderListVo();
        // Sequence and page are captured before sending. A newer search invalidates this reply,
        // and the reply appends or replaces based on the page it requested.
        final int seq = ++mRequestSeq;
        final int page = mCurrentPage;
        vo.page = page;
        vo.keyWords = keywords;
        String url = OnlineService.getOrderListUrl(vo);

        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {

            @Override
            public void onWhFailure(Call call, String msg) {
                if (seq != mRequestSeq) {
                    return;
                }
                // There is no pull-to-refresh here, so failure only ends the load-more state and
                // leaves the page unchanged for a retry.
                adapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                if (seq != mRequestSeq) {
                    return;
                }
                BasePageListBean<OrderListBean> orderBean = JSON.parseObject(response, new TypeReference<BasePageListBean<OrderListBean>>() {
                });
                // Page 1 replaces the rows, and unlike the tab list no empty view is set when it
                // is empty.
                if (page == 1) {
                    adapter.setNewData(orderBean.results);
                } else {
                    if (orderBean.results != null) {
                        adapter.addData(orderBean.results);
                    }
                }
                // Same end test as the tab list: for example, totalPage 2 with currentPage 2 stops
                // load-more.
                if (orderBean.totalPage <= orderBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Computed from the captured page rather than the field, so an interleaved reset
                // cannot be skipped over.
                mCurrentPage = page + 1;
            }
        });
    }


    /**
     * Posts a JSON body holding only orderId, and on failure shows the server's message.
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
                // With no parent list to refresh, success reruns the current search from page 1.
                mCurrentPage = 1;
                refreshData();
            }
        });
    }

    /**
     * The confirmation dialog sends the lock request only when the clicked view is tv_ok.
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
                        // Reloads the current search from page 1 so the locked order's new state
                        // is shown.
                        mCurrentPage = 1;
                        refreshData();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status-bar text when the view goes away.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }
}
