/*
 * Shows a paged vertical list of company records fetched from the server, with a back button, a
 * title and a header action that opens the company registration screen. onViewCreated wires the
 * views and adapter and loads the first page. refreshData requests page mCurrentPage, replaces the
 * list on page 1 or appends otherwise, and moves the counter forward only while the server reports
 * more pages. The adapter's load-more callback calls refreshData again. Registration-finished and
 * default-company events reset to page 1, and tapping a row opens CompanyInfoFragment with that
 * row's memberId.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.CompanyInfo;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.MyCompanyAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyCompanyFragment extends BaseFragment {

    /**
     * Request extra key under which a tapped row's memberId is passed to the detail screen.
     */
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private RecyclerView mRecyclerView;
    private MyCompanyAdapter mMyCompanyAdapter;
    private TextView mMore;
    /**
     * Backing list handed to the adapter when it is created; later pages reach the adapter through
     * setNewData or addData.
     */
    private List<CompanyInfo.Results> mData = new ArrayList<>();
    /**
     * 1-based page number the next request asks for; while it is 1, the response replaces the
     * whole list instead of appending.
     */
    private int mCurrentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_company,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener((view1) -> {
            finish();
        });
        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText("我的公司");
        mTitleView.setTextColor(getResources().getColor(R.color.white));

        mMore = view.findViewById(R.id.more);
        mMore.setText("注册公司");
        mMore.setTextColor(getResources().getColor(R.color.white));
        mMore.setVisibility(View.VISIBLE);
        mMore.setOnClickListener((view1) -> {
            startFragment(RegisterCompanyFragment.class);
        });

        mRecyclerView = view.findViewById(R.id.list);
        mMyCompanyAdapter = new MyCompanyAdapter(getContext(), mData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Binding comes first so the adapter has the RecyclerView that the next two calls act on.
        mMyCompanyAdapter.bindToRecyclerView(mRecyclerView);
        mMyCompanyAdapter.disableLoadMoreIfNotFullPage();
        // Load-more reuses refreshData; the previous success already incremented mCurrentPage, so
        // this fetches the following page.
        mMyCompanyAdapter.setOnLoadMoreListener(() -> {
            refreshData();
        },mRecyclerView);
        mMyCompanyAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            CompanyInfo.Results result = (CompanyInfo.Results) adapter.getItem(position);

            Request request = new Request(CompanyInfoFragment.class);
            request.putExtra(EXTRA_CONTENT, result.memberId);
            startFragment(request);

        });
        // First load, with mCurrentPage still 1.
        refreshData();
    }

    private void refreshData() {
        String getCompanyListUrl = OnlineService.getCompanyListUrl(mCurrentPage);
        LogUtils.d("url: " + getCompanyListUrl);

        OkHttpUtils.getOkhttpRequest(getCompanyListUrl,new WhCallback(){

            @Override
            public void onWhFailure(Call call, String e) {
                LogUtils.d("onFailure: " + e);
                // The page counter is left as is, so the next load-more asks for the same page
                // again.
                mMyCompanyAdapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                LogUtils.d("onResponse: " + response);
                CompanyInfo companyInfo = JSON.parseObject(response,CompanyInfo.class);
                // A body that parses to null or has no results leaves the list and page counter
                // unchanged.
                if(companyInfo !=null && companyInfo.results != null){

                    if(mCurrentPage == 1){
                        mMyCompanyAdapter.setNewData(companyInfo.results);
                    }else{
                        mMyCompanyAdapter.addData(companyInfo.results);
                    }

                    // Uses the server's own page fields, e.g. totalPage 3 and currentPage 3 ends
                    // loading, while currentPage 2 keeps it open and moves mCurrentPage from 2 to
                    // 3.
                    if(companyInfo.totalPage <= companyInfo.currentPage){
                        mMyCompanyAdapter.loadMoreEnd();
                    }else{
                        mMyCompanyAdapter.loadMoreComplete();
                        LogUtils.d("mCurrentPage: " + mCurrentPage);
                        mCurrentPage++;
                        LogUtils.d("mNextPage: " + mCurrentPage);
                    }
                }
            }
        });


    }

    @Override
    public void onMessageEvent(WHEvent event) {
        super.onMessageEvent(event);
        if(event.getStatus() == WHEvent.COMPANY_REGISTER_FINISH_REFRESH
            || event.getStatus() == WHEvent.SET_DEFAULT_COMPANY){
            // Back to page 1 so the reload replaces the list rather than appending to it.
            mCurrentPage = 1;
            refreshData();
        }
    }
}
