/*
 * Shows a paged news list under a row of category chips, and opens NewsDetailFragment with the
 * item's id when a news item is tapped. getNewsCate fetches the categories, puts a synthetic "全部"
 * entry with an empty columnCode first and selects it. setCateList then rebuilds the chip row from
 * that list every time the selection changes. getNewsList requests page mCurrentPage for the
 * selected category's code, replacing the data on page 1 and appending afterwards; changing the
 * category resets the page to 1. The two initial requests run concurrently, so the first list
 * request can be sent before any category is selected, and then cate is null.
 */
package com.garvitor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.adapter.NewsAdapter;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.NewsBean;
import com.garvitor.bean.NewsCateBean;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NewsAllListFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private RecyclerView news_list;
    /**
     * Starts empty and is handed to the adapter as its initial data.
     */
    private List<NewsBean> list;
    private NewsAdapter adapter;
    private View news_cate_view;
    private LinearLayout news_cate_list;
    /**
     * Next page to request: 1 means replace the list, and the value rises by one after each
     * successful load.
     */
    private int mCurrentPage = 1;

    public static NewsAllListFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        NewsAllListFragment tabContentFragment = new NewsAllListFragment();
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
        news_cate_view = view.findViewById(R.id.news_cate_view);
        news_cate_list = view.findViewById(R.id.news_cate_list);
        news_cate_view.setVisibility(View.VISIBLE);
        news_list = view.findViewById(R.id.news_list);
        list = new ArrayList<>();
        MyDividerItemDecoration decoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
        news_list.addItemDecoration(decoration);
        adapter = new NewsAdapter(getContext(), list);
        adapter.bindToRecyclerView(news_list);
        adapter.setOnLoadMoreListener(() -> getNewsList(), news_list);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            NewsBean bean = (NewsBean) adapter.getItem(position);
            Request request = new Request(NewsDetailFragment.class);
            // The "id" key must match the key NewsDetailFragment reads with getLongExtra.
            request.putExtra("id", bean.iid);
            startFragment(request);
        });
        getNewsCate();
        getNewsList();
    }

    private void getNewsCate() {
        String url = OnlineService.getNewCateUrl(1);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                List<NewsCateBean> cateBeans = JSON.parseObject(data, new TypeReference<List<NewsCateBean>>() {
                });
                // A null parse result is treated as an empty list, so the "全部" chip is still
                // shown.
                if (cateBeans == null) {
                    cateBeans = new ArrayList<>();
                }
                NewsCateBean all = new NewsCateBean();
                // columnId 0 marks the synthetic entry in the click comparison, and its empty
                // columnCode is what getNewsList sends for it.
                all.columnId = 0L;
                all.columnCode= "";
                all.columnName = "全部";
                all.checked = true;
                cateBeans.add(0, all);
                selectCate = all;
                setCateList(cateBeans);
            }
        });
    }
    /**
     * Currently selected chip; it stays null until the categories arrive.
     */
    private NewsCateBean selectCate;
    private void setCateList(List<NewsCateBean> cateBeans) {
        news_cate_list.removeAllViews();
        for (NewsCateBean bean : cateBeans) {
            View item_view = getCateView(bean);
            item_view.setOnClickListener(v -> {
                // Tapping the chip that is already selected does nothing.
                if (selectCate.columnId != bean.columnId) {
                    // Leaves checked set only on entries whose columnId matches the tapped chip.
                    for (NewsCateBean cateBean : cateBeans) {
                        if (cateBean.columnId == bean.columnId) {
                            cateBean.checked = true;
                        } else {
                            cateBean.checked = false;
                        }
                    }
                    selectCate = bean;
                    // Rebuilds the whole row so the chip styles follow the new checked flags, then
                    // reloads the list from page 1 of the new category.
                    setCateList(cateBeans);
                    mCurrentPage = 1;
                    getNewsList();
                }
            });
            news_cate_list.addView(item_view);
        }
    }

    private View getCateView(NewsCateBean item) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_news_cate, null);
        TextView cate_name = view.findViewById(R.id.cate_name);
        cate_name.setText(item.columnName);
        // The checked chip gets white text on the filled background; all others get dark text on a
        // grey background.
        if (item.checked) {
            cate_name.setTextColor(Color.parseColor("#FFFFFF"));
            cate_name.setBackgroundResource(R.drawable.bg_2973e4_corner_14);
        } else {
            cate_name.setTextColor(Color.parseColor("#333333"));
            cate_name.setBackgroundResource(R.drawable.bg_ededed_corner_14);
        }
        return view;
    }


    private void getNewsList() {
        // Stays null if the categories have not loaded yet.
        String cate = null;
        if (selectCate != null) {
            cate = selectCate.columnCode;
        }
        String url = OnlineService.getNewListUrl("1", mCurrentPage,cate);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
                adapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<NewsBean> newsBean = JSON.parseObject(data, new TypeReference<BasePageListBean<NewsBean>>() {
                });
                // On page 1 the data is replaced; unlike the messages screen, no empty view is
                // attached here.
                if (mCurrentPage == 1) {
                    adapter.setNewData(newsBean.results);
                } else {
                    if (newsBean.results != null && !newsBean.results.isEmpty()) {
                        adapter.addData(newsBean.results);
                    }
                }
                // Load-more ends once the server's currentPage reaches totalPage. Otherwise it
                // stays enabled, and on failure the same page is retried.
                if (newsBean.totalPage <= newsBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                mCurrentPage++;
            }
        });
    }
}
