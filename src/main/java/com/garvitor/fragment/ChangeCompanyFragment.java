/*
 * Lists the signed-in user's companies and switches the active one. The list comes from the
 * UserInfo stored in App when the user is logged in and companyListFlag is set; otherwise the
 * empty layout is shown. Tapping a company other than the current customerId requests the
 * change-member URL and stores the returned UserInfo in App. It then refreshes the list, posts a
 * USER_LOGIN WHEvent and closes the fragment 200 ms later. The status bar uses a dark font while
 * the view exists.
 */
package com.garvitor.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.adapter.ChangeCompanyAdapter;
import com.garvitor.bean.UserInfo;
import com.garvitor.fragment.work.RegisterCompanyFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换公司
 */
public class ChangeCompanyFragment extends BaseFragment {

    private View mBackView;
    private TextView title;
    private RelativeLayout mEmptyLayout;
    private RelativeLayout mContentLayout;
    private RecyclerView mRecyclerView;
    private TextView mAdd;
    /**
     * Starts empty and is handed to the adapter as its initial data.
     */
    private List<UserInfo.CompanyInfo> mData = new ArrayList<>();
    private ChangeCompanyAdapter mChangeCompanyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_change_company, null);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        mBackView.setOnClickListener(v -> finish());
        // Dark status-bar font is switched on here and off again in onDestroyView.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mContentLayout = view.findViewById(R.id.content_layout);
        mRecyclerView = view.findViewById(R.id.list);
        mAdd = view.findViewById(R.id.add);

        mChangeCompanyAdapter = new ChangeCompanyAdapter(mData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_8));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mChangeCompanyAdapter.bindToRecyclerView(mRecyclerView);

        title.setText("切换公司");
        if (App.isLogin() && App.getUserInfo().companyListFlag) {
            mChangeCompanyAdapter.addData(App.getUserInfo().companyList);
            mEmptyLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        }

        mChangeCompanyAdapter.setOnItemClickListener(item -> {
            // Tapping the company already in use sends nothing; memberId is turned into a string
            // for the URL.
            if (App.getUserInfo().customerId != item.memberId) {
                refreshData(item.memberId + "");
            }
        });
        mAdd.setOnClickListener((v) -> {
            startFragment(RegisterCompanyFragment.class);
        });
    }


    private void refreshData(String memberId) {
        String url = OnlineService.getChangeMemberUrl(memberId);
        LogUtils.d("url: " + url);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String e) {
                // Failures are only logged, so the stored user and the list stay unchanged.
                LogUtils.d("onFailure: " + e);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                LogUtils.d("onResponse: " + response);
                // The response is a full UserInfo, which replaces the global user, including its
                // token, before the list is rebuilt from its companyList.
                UserInfo user = JSON.parseObject(response, UserInfo.class);
                LogUtils.d("user.token: " + user.token);
                App.setUserInfo(user);
                mChangeCompanyAdapter.replaceData(user.companyList);
                // Posted after App holds the new user, so subscribers that read App.getUserInfo()
                // see the switched company.
                EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGIN));
                // A 200 ms timer whose single tick does nothing; onFinish closes the fragment.
                new CountDownTimer(200, 200) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        finish();
                    }
                }.start();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Switches the dark status-bar font off again, undoing the setting made in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
