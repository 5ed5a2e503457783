/*
 * Shows paged product search results in a vertical list. The parent calls refreshList with
 * keywords, which resets to page 1 and loads. The adapter's load-more listener then requests the
 * following pages with the same keywords. mCurrentPage holds the next page to request and advances
 * only after a response is accepted. Tapping an item opens TradeDetailFragment unless the product
 * is sold out.
 */
package com.garvitor.fragment.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.ProductListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.trade.adapter.ProductSearchAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class TradeSearchListFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private RecyclerView mRecyclerView;
    private ProductSearchAdapter adapter;
    /**
     * 1-based number of the next page to request; refreshList resets it to 1.
     */
    private int mCurrentPage = 1;
    private String keywords = "";


    public static TradeSearchListFragment newInstance(int status) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CONTENT, status);
        TradeSearchListFragment tabContentFragment = new TradeSearchListFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new ProductSearchAdapter(getContext());
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setOnLoadMoreListener(() -> loadData(), mRecyclerView);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            ProductListBean bean = adapter.getItem(position);
            // An ispublish of 0 only shows a toast; any other value opens the detail screen,
            // passing spuid under "content", which TradeDetailFragment reads as a long.
            if (bean.ispublish == 0) {//已售罄
                ToastUtils.show(getContext(), "该产品已售罄");
            } else {
                //商品详情
                Request request = new Request(TradeDetailFragment.class);
                request.putExtra("content", bean.spuid);
                startFragment(request);
            }
        });
    }

    /**刷新搜索列表**/
    public void refreshList(String keywords) {
        // Stores the keywords that later load-more calls reuse, then restarts from page 1.
        this.keywords = keywords;
        mCurrentPage = 1;
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Both category filters are always empty, so only the keywords and the page narrow the
        // results.
        String cate1 = "";
        String cate2 = "";
        String url = OnlineService.getProductListUrl(cate1, cate2, keywords, mCurrentPage);
        // Captured so the callback can tell whether a refresh or another page request has run
        // since this call.
        final int requestPage = mCurrentPage;
        final String requestKeywords = keywords;
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // On failure the spinner stops but mCurrentPage is unchanged, so the next
                // load-more retries the same page.
                adapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // A response for a page or keywords that no longer match the current list is dropped.
                if (requestPage != mCurrentPage || !TextUtils.equals(requestKeywords, keywords)) {
                    return;
                }
                BasePageListBean<ProductListBean> productListBeans = JSON.parseObject(data, new TypeReference<BasePageListBean<ProductListBean>>(ProductListBean.class) {
                });
                // Page 1 replaces the whole list, clearing old results, while later pages append
                // and skip null results.
                if (mCurrentPage == 1) {
                    adapter.setNewData(productListBeans.results);
                } else {
                    if (productListBeans.results != null) {
                        adapter.addData(productListBeans.results);
                    }
                }
                // With totalPage 3, currentPage 3 ends paging, while currentPage 2 allows another
                // load-more.
                if (productListBeans.totalPage <= productListBeans.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Advances only after the page was applied, so the next request asks for the
                // following page.
                mCurrentPage++;
            }
        });

    }
}
