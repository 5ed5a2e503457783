/*
 * Shows one page of hot products as a three-column grid and opens the trade detail screen for a
 * tapped item. The list given to the one-argument constructor is kept in a field and only reaches
 * the adapter in onViewCreated, after the RecyclerView and its layout manager are set up. A tap
 * reads the item's picLink as a numeric id and passes it on in a Request.
 */
package com.garvitor.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.HomeListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.home.adapter.HotProductListAdapter;
import com.garvitor.fragment.trade.TradeDetailFragment;

import java.util.List;

/**
 * 热门商品列表
 */
public class HomeHotProductListFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private HotProductListAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Set only by the one-argument constructor. With the no-argument constructor it stays null,
     * and that null is what setNewData receives.
     */
    private List<HomeListBean> list;

    public HomeHotProductListFragment() {
    }

    public HomeHotProductListFragment(List<HomeListBean> list) {
        this.list = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.item_home_hot_products_pager, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.hot_product_list);
        adapter = new HotProductListAdapter(getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.setOnItemClickListener((a, itemView, pos) -> {
            HomeListBean info = adapter.getItem(pos);
            if (info != null && !TextUtils.isEmpty(info.picLink)) {
                // picLink must hold a decimal number here, because Long.parseLong throws
                // NumberFormatException for anything else. The isEmpty check above only rules out
                // null and empty strings.
                long spuid = Long.parseLong(info.picLink);
                Request request = new Request(TradeDetailFragment.class);
                request.putExtra(EXTRA_CONTENT, spuid);
                startFragment(request);
            }
        });
        adapter.setNewData(list);
    }
}
