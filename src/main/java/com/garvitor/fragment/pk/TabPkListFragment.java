/*
 * Shows one status tab of auction items as a paged, pull-to-refresh list and runs sign-up from a
 * row's child click. loadData fetches a page for the status given at creation, enables load-more
 * when a page holds 20 items, and starts one timer that rebinds rows every second. A child click
 * posts the item to an action endpoint and copies back its deposit fields. It may then show the
 * rules dialog, and afterwards opens the top-up dialog, the deposit payment dialog or direct
 * sign-up. Bus events, including the one payFund posts on success, reload the list and close the
 * progress dialog.
 */
package com.garvitor.fragment.pk;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.PkInfo;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.dialog.PaySecurityFundDialog;
import com.garvitor.dialog.PkRuleDialog;
import com.garvitor.dialog.SecurityFundDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.fragment.pk.adapter.PkAdapter;
import com.garvitor.fragment.work.MyFundFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.DateUtil;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class TabPkListFragment extends BaseFragment {
    /**
     * Argument key for the tab status; it is also reused, alone and with a "_current" suffix, for
     * the extras sent to the detail fragment.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Status filter read from the arguments in onViewCreated and sent with every page request.
     */
    private int mStatus;
    /**
     * Created at most once by startTimer, which returns early while this is non-null, and
     * cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Backing list given to the adapter; setNewData and addData manage its contents afterwards.
     */
    private List<PkInfo.Results> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private PkAdapter mPkAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PkInfo mPkInfo;
    /**
     * Next page to request: reset to 1 on refresh and incremented after each successful response
     * that has results.
     */
    private int mCurrentPage = 1;

    /**
     * The status goes into the arguments so it survives recreation and is read back in
     * onViewCreated.
     */
    public static TabPkListFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTENT, status);
        TabPkListFragment fragment = new TabPkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View contentView = inflater.inflate(R.layout.fragment_tab_pk_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the fragment was built by newInstance; with no arguments this throws.
        mStatus = getArguments().getInt(EXTRA_CONTENT);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            loadData(true);
        });
        mPkAdapter = new PkAdapter(getContext(), mData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // A transparent drawable is used as the divider, so rows are separated by space rather
        // than a visible line.
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
        mRecyclerView.addItemDecoration(itemDecoration);

        mPkAdapter.bindToRecyclerView(mRecyclerView);
        mPkAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            // Clicks do nothing unless the user is logged in, and rows with parFlag 0 do not open
            // details.
            if (!App.isLogin()) return;
            PkInfo.Results item = (PkInfo.Results) adapter.getItem(position);
            if (item.parFlag == 0) return;

            // The detail screen gets the auIds of every parFlag 1 row in adapter order, plus the
            // clicked id: rows A(1), B(0), C(1) with C clicked send [A, C] and C.
            Request request = new Request(TabPkDetailFragment.class);
            // 传递当前活动拍卖数据
            ArrayList<Long> auIds = new ArrayList<>();
            List<PkInfo.Results> data = adapter.getData();
            for (PkInfo.Results r : data) {
                if (r.parFlag == 1)
                    auIds.add(r.auId);
            }
            request.putExtra(EXTRA_CONTENT, auIds);
            // 传参
            request.putExtra(EXTRA_CONTENT + "_current", item.auId);
            startFragment(request);
        });
        // The child click starts the sign-up flow regardless of parFlag, but only for a logged-in
        // user.
        mPkAdapter.setOnItemChildClickListener((adapter, itemView, position) -> {
            if (!App.isLogin()) return;
            PkInfo.Results item = (PkInfo.Results) adapter.getItem(position);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auId", item.auId);
            jsonObject.put("depositRatio", item.depositRatio);
            jsonObject.put("prodnameId", item.prodnameId);
            jsonObject.put("sellerId", item.sellerId);
            // validBeginDate holds milliseconds as text and is divided to seconds for DateUtil,
            // e.g. "1700000000000" becomes "1700000000"; a null or non-numeric value makes
            // parseLong throw.
            jsonObject.put("validBeginDate", DateUtil.timeStamp2Date(Long.parseLong(item.validBeginDate) / 1000 + "", null));
            OkHttpUtils.postOkhttpRequest(OnlineService.getAuActionURLUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    LogUtils.d("onFailure: " + msg);
                    // Every failure shows the same qualification notice, with the server message
                    // appended to it.
                    CommTipDialog dialog = new CommTipDialog(getContext());
                    dialog.show();
                    dialog.setTvTitle("提示");
                    dialog.setTvCancel("");
                    dialog.setTvOk("确定");
                    dialog.setContent("您没有购买该产品的相关资质，如有需要，请联系业务人员了解！" + msg);
                }

                @Override
                public void onWhSuccess(Call call, String result) {
                    LogUtils.d("onResponse: " + result);
                    // Only the two deposit fields are copied into the list item, so the branch
                    // below works on server values; the rest of the parsed object is dropped.
                    PkInfo.Results results = JSON.parseObject(result, PkInfo.Results.class);
                    // 接口返回保证金信息
                    item.depositRatio = results.depositRatio;
                    item.depositActiveAmount = results.depositActiveAmount;

                    // 显示规则
                    if (App.showPkRulesDialog()) {
                        App.setPkRulesDialogShow();
                        PkRuleDialog dialog = new PkRuleDialog(getContext());
                        dialog.setOnClickListener(v -> {
                            if (v.getId() == R.id.tv_ok) {
                                // 缴纳保证金
                                if (item.depositRatio > 0) {
                                    if (item.depositActiveAmount < item.depositRatio)
                                        securityInDialog(item);
                                    else paySecurityFund(item);
                                }
                                // 报名
                                else payFund(item);
                            }
                        });
                        dialog.show();
                    }
                    // 不显示规则
                    else {
                        // 缴纳保证金
                        if (item.depositRatio > 0) {
                            if (item.depositActiveAmount < item.depositRatio)
                                securityInDialog(item);
                            else paySecurityFund(item);
                        }
                        // 报名
                        else payFund(item);
                    }


                }
            });

        });
        loadData(true);
    }

    /**
     * The item whose payment dialog was left for the rules page; FROM_RULES_BACK reopens the
     * dialog for it.
     */
    private PkInfo.Results ruleDialogResults;

    final void paySecurityFund(PkInfo.Results mResults) {
        // Cleared on every open, so a later return from the rules page only reopens when the rules
        // link was used this time.
        ruleDialogResults = null;
        PaySecurityFundDialog dialog = new PaySecurityFundDialog(getContext(), mResults);
        dialog.setOnClickListener(v -> {
            // A null view from the dialog closes the progress dialog that the tv_ok branch opened.
            if (v == null) {
                closeProgressDialog();
            } else if (v.getId() == R.id.rules) {
                ruleDialogResults = mResults;
                Request request = new Request(WebViewFragment.class);
                request.putExtra("type", WebViewFragment.TYPE_PK_RULES);
                startFragment(request);
                // Dismissed because the dialog is rebuilt from ruleDialogResults when the rules
                // page returns.
                dialog.dismiss();
            } else if (v.getId() == R.id.tv_ok) {
                // loading

                showProgressDialog("缴纳中...");
            }
        });
        dialog.show();
    }


    final void securityInDialog(PkInfo.Results mResults) {
        SecurityFundDialog dialog = new SecurityFundDialog(getContext(), mResults);
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                // Opens the fund screen with index 1 when the user confirms the top-up prompt.
                Request request = new Request(MyFundFragment.class);
                request.putExtra("index", 1);
                startFragment(request);
            }
        });
        dialog.show();
    }

    final void payFund(PkInfo.Results mResults) {
        // The progress dialog stays up after this request. It is closed by the refresh that
        // AUCTION_PRODUCT_SUCCESS triggers in onMessageEvent. The failure path closes it and shows a toast.
        showProgressDialog("报名中...");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auCode", mResults.auCode);
        jsonObject.put("auId", mResults.auId);
        // The amount sent is depositRatio, the same field the branch compared with the active
        // amount.
        jsonObject.put("depositAmount", mResults.depositRatio);
        jsonObject.put("sellerId", mResults.sellerId);
        jsonObject.put("sellerName", mResults.sellerName);
        jsonObject.put("validBeginDate", DateUtil.timeStamp2Date(Long.parseLong(mResults.validBeginDate) / 1000 + "", null));
        OkHttpUtils.postOkhttpRequest(OnlineService.getAddDepositUrl(), jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String result) {
                ToastUtils.show(getContext(), "报名成功");
                // Success does not refresh here; this event reaches onMessageEvent, which reloads
                // page 1 and closes the progress dialog.
                EventBus.getDefault().post(new WHEvent(WHEvent.AUCTION_PRODUCT_SUCCESS));
            }
        });
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // These four events reload from page 1 and dismiss any open progress dialog.
        if (event.getStatus() == WHEvent.AUCTION_PRODUCT_SUCCESS ||
                event.getStatus() == WHEvent.PK_FINISH_REFRESH ||
                event.getStatus() == WHEvent.PK_TAB_LIST_COUNT_DOWN_STOP ||
                event.getStatus() == WHEvent.USER_LOGIN) {
            loadData(true);
            closeProgressDialog();
        } else if (event.getStatus() == WHEvent.USER_ROLE_REFRESH) {
            // Rebinds rows from the current data without fetching again.
            mPkAdapter.notifyDataSetChanged();
        } else if (event.getStatus() == WHEvent.FROM_RULES_BACK) {
            if (ruleDialogResults != null) {
                paySecurityFund(ruleDialogResults);
            }
        }
    }

    private void loadData(final boolean isRefresh) {
        // Load-more requests use the page that the last successful response advanced mCurrentPage
        // to.
        if (isRefresh) mCurrentPage = 1;
        String url = OnlineService.getPkProductsUrl(mCurrentPage, mStatus, null);
        LogUtils.d("url: " + url);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {

            @Override
            public void onWhFailure(Call call, String msg) {
                // 请求失败
                LogUtils.d("onFailure: " + msg);
                // Only the spinner or load-more state ends; mCurrentPage is left alone, so the
                // next load-more asks for the same page again.
                if (isRefresh)
                    mSwipeRefreshLayout.setRefreshing(false);
                else
                    mPkAdapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String result) {
                LogUtils.d("onResponse: " + result);
                mPkInfo = JSON.parseObject(result, PkInfo.class);
                if (mPkInfo.results != null) {
                    // a full page means more items may follow
                    if (mPkInfo.results.size() == 20) {
                        // The listener is set again on each full page; a shorter page leaves any
                        // earlier listener in place.
                        mPkAdapter.setOnLoadMoreListener(() -> loadData(false), mRecyclerView);
                    }
                    LogUtils.d("mCurrentPage: " + mCurrentPage);
                    // Advanced before the data is applied, so a refresh that loads page 1 leaves 2
                    // for the next load-more.
                    mCurrentPage++;
                    LogUtils.d("mNextPage:    " + mCurrentPage);
                    if (isRefresh) {
                        mPkAdapter.setNewData(mPkInfo.results);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        mPkAdapter.addData(mPkInfo.results);
                        // The end of paging comes from the server's page counters, not from the
                        // item count: totalPage 3 with currentPage 3 calls loadMoreEnd.
                        if (mPkInfo.totalPage <= mPkInfo.currentPage) {
                            mPkAdapter.loadMoreEnd();
                        } else {
                            mPkAdapter.loadMoreComplete();
                        }
                    }
                    // The timer starts only once there are items, and repeated calls do nothing
                    // while one exists.
                    if (!mPkInfo.results.isEmpty())
                        startTimer();
                }
            }
        });
    }

    public void startTimer() {
        if (mCountDownTimer != null) return;
        // Runs for 24 hours with one-second ticks, rebinding every row on each tick.
        mCountDownTimer = new CountDownTimer(1000 * 60 * 60 * 24, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mPkAdapter != null) {
                    mPkAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the adapter is not redrawn after the fragment is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
