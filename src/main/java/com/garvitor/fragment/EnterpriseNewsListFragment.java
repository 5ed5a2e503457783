/*
 * Lists news of type "0" one page at a time, reusing the news list layout with its category bar
 * hidden. getNewsList is called once from onViewCreated and then by the adapter's load-more
 * listener. Each call asks for mCurrentPage, which advances only when a response succeeds. Page 1
 * replaces the adapter data and later pages append to it, while a failed request keeps the page
 * number so the next load-more retries the same page. Tapping a row opens NewsDetailFragment with
 * the item's iid as "id".
 */
package com.garvitor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.adapter.NewsAdapter;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.NewsBean;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 企业新闻: the news list of type "0", without the category bar of NewsAllListFragment (type "1").
 */
public class EnterpriseNewsListFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private static final String NEWS_TYPE = "0";
    private RecyclerView news_list;
    private List<NewsBean> list;
    private NewsAdapter adapter;
    /**
     * The next page to request; it starts at 1 and advances only on success.
     */
    private int mCurrentPage = 1;

    public static EnterpriseNewsListFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        EnterpriseNewsListFragment tabContentFragment = new EnterpriseNewsListFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_news_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout is shared with the all-news list; this list has one fixed type, so its
        // category bar is hidden.
        view.findViewById(R.id.news_cate_view).setVisibility(View.GONE);
        news_list = view.findViewById(R.id.news_list);
        list = new ArrayList<>();
        // With this decoration the last row draws no divider line.
        MyDividerItemDecoration decoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
        news_list.addItemDecoration(decoration);
        adapter = new NewsAdapter(getContext(), list);
        adapter.bindToRecyclerView(news_list);
        // The same loader serves load-more; mCurrentPage decides which page is fetched.
        adapter.setOnLoadMoreListener(() -> getNewsList(), news_list);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            NewsBean bean = (NewsBean) adapter.getItem(position);
            Request request = new Request(NewsDetailFragment.class);
            request.putExtra("id", bean.iid);
            startFragment(request);
        });
        getNewsList();
    }

    private void getNewsList() {
        String url = OnlineService.getNewListUrl(NEWS_TYPE, mCurrentPage, "");
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
                // Calling loadMoreComplete re-arms load-more after a failure, and the page number
                // stays unchanged, so the same page is requested again.
                adapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<NewsBean> newsBean = JSON.parseObject(data, new TypeReference<BasePageListBean<NewsBean>>() {
                });
                // The first page replaces whatever is shown. Later pages are appended only when
                // they contain results.
                if (mCurrentPage == 1) {
                    adapter.setNewData(newsBean.results);
                } else {
                    if (newsBean.results != null && !newsBean.results.isEmpty()) {
                        adapter.addData(newsBean.results);
                    }
                }
                // With totalPage 3, currentPage 3 ends loading and currentPage 2 allows more. An
                // empty result reporting totalPage 0 also ends loading.
                if (newsBean.totalPage <= newsBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // The counter advances after every successful response, including the last page,
                // and is counted locally rather than taken from the server's currentPage.
                mCurrentPage++;
            }
        });
    }
}
