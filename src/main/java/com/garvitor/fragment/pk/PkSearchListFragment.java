/*
 * Shows a paged, keyword-searchable list of PK auction items and runs the sign-up flow for each
 * one. loadData requests page mCurrentPage for the current keywords, then either resets or appends
 * the adapter data. After any non-empty page it starts a one-second timer that redraws rows. A
 * child click first posts an auction-action request. The returned deposit figures decide the
 * route: a top-up prompt when the active deposit is below the required ratio, the pay-deposit
 * dialog otherwise, or a direct sign-up when no deposit is required. A successful sign-up posts
 * AUCTION_PRODUCT_SUCCESS, which onMessageEvent answers by reloading from page 1.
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
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class PkSearchListFragment extends BaseFragment {

	private static final String EXTRA_CONTENT = "content";
	private PkAdapter mPkAdapter;
	private RecyclerView mRecyclerView;
	private List<PkInfo.Results> mData = new ArrayList<>();
	private CountDownTimer mCountDownTimer;
	/**
	 * The page number the next loadData call will request. It is reset to 1 by refreshList and
	 * refresh events, and incremented after each successful load.
	 */
	private int mCurrentPage = 1;
	/**
	 * Passed unchanged into every page URL. Nothing shown changes it from 0.
	 */
	private int mStatus = 0;
	private String keywords = "";

	public static PkSearchListFragment newInstance(int content) {
		Bundle arguments = new Bundle();

		arguments.putInt(EXTRA_CONTENT, content);
		PkSearchListFragment tabContentFragment = new PkSearchListFragment();
		tabContentFragment.setArguments(arguments);
		return tabContentFragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_search_list, null);

		return contentView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mRecyclerView = view.findViewById(R.id.list);
		mPkAdapter = new PkAdapter(getContext(), mData);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		DividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(getContext(), RecyclerView.VERTICAL);
		dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
		mRecyclerView.addItemDecoration(dividerItemDecoration);
		mPkAdapter.bindToRecyclerView(mRecyclerView);
		//禁用自动加载更多
		mPkAdapter.disableLoadMoreIfNotFullPage();
		// Each load-more request fetches mCurrentPage, which the previous successful load has
		// already advanced.
		mPkAdapter.setOnLoadMoreListener(() -> loadData(), mRecyclerView);
		mPkAdapter.setOnItemClickListener((adapter, childView, position) -> {

			if (!App.isLogin()) {
				return;
			}

			PkInfo.Results results = (PkInfo.Results) adapter.getItem(position);

			// Items with parFlag 0 do nothing on tap. Only items with parFlag 1 are collected into
			// the auId list handed to the detail screen.
			if (results.parFlag == 0) {
				return;
			}

			Request request = new Request(TabPkDetailFragment.class);

			ArrayList<Long> auIds = new ArrayList<>();

			List<PkInfo.Results> data = adapter.getData();

			for (PkInfo.Results result : data) {
				if (result.parFlag == 1) {
					auIds.add(result.auId);
				}
			}

			request.putExtra(EXTRA_CONTENT, auIds);
			request.putExtra(EXTRA_CONTENT + "_current", results.auId);
			startFragment(request);
		});
		mPkAdapter.setOnItemChildClickListener((adapter, childView, position) -> {

			if (!App.isLogin()) {
				return;
			}
			PkInfo.Results results = (PkInfo.Results) adapter.getItem(position);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("auId", results.auId);
			jsonObject.put("depositRatio", results.depositRatio);
			jsonObject.put("prodnameId", results.prodnameId);
			jsonObject.put("sellerId", results.sellerId);
			// validBeginDate must hold a decimal millisecond count, or Long.parseLong throws. It
			// is cut to whole seconds before formatting. For example, "2500" becomes 2.
			jsonObject.put("validBeginDate", DateUtil.timeStamp2Date(Long.parseLong(results.validBeginDate) / 1000 + "", null));
			OkHttpUtils.postOkhttpRequest(OnlineService.getAuActionURLUrl(), jsonObject.toString(), new WhCallback() {
				@Override
				public void onWhFailure(Call call, String msg) {

					CommTipDialog dialog = new CommTipDialog(getContext());
					dialog.show();
					dialog.setTvTitle("提示");
					dialog.setTvCancel("");
					dialog.setTvOk("确定");
					dialog.setContent("您没有购买该产品的相关资质，如有需要，请联系业务人员了解！" + msg);
				}

				@Override
				public void onWhSuccess(Call call, String result) {

					PkInfo.Results mResults = JSON.parseObject(result, PkInfo.Results.class);

					// Only the two deposit fields from the server response are copied onto the
					// list item. The routing below and the dialogs it opens then see the server's
					// current figures.
					results.depositRatio = mResults.depositRatio;
					results.depositActiveAmount = mResults.depositActiveAmount;

					// When App.showPkRulesDialog() is true, App.setPkRulesDialogShow() is called
					// and the rules dialog opens. In that case the deposit routing runs only after
					// its tv_ok is tapped. Otherwise the same routing runs at once.
					if (App.showPkRulesDialog()) {

						App.setPkRulesDialogShow();

						PkRuleDialog dialog = new PkRuleDialog(getContext());
						dialog.setOnClickListener(view -> {
							if (view.getId() == R.id.tv_ok) {

								if (results.depositRatio > 0) {

									if (results.depositActiveAmount < results.depositRatio) {
										securityInDialog(results);
									} else {
										paySecurityFund(results);
									}
								} else {

									payFund(results);
								}
							}
						});
						dialog.show();
					} else {

						// Example: depositRatio 500 with depositActiveAmount 300 opens the top-up
						// prompt. An active amount of 600 opens the pay-deposit dialog. A
						// depositRatio of 0 signs up directly through payFund.
						if (results.depositRatio > 0) {

							if (results.depositActiveAmount < results.depositRatio) {
								securityInDialog(results);
							} else {
								paySecurityFund(results);
							}
						} else {

							payFund(results);
						}
					}
				}
			});
		});
	}

	final void paySecurityFund(PkInfo.Results results) {
		// Cleared first, so a later FROM_RULES_BACK event reopens this dialog only if the rules
		// link was tapped in this instance.
		ruleDialogResults = null;
		PaySecurityFundDialog dialog = new PaySecurityFundDialog(getContext(), results);
		dialog.setOnClickListener(view -> {
			// A null view passed back by the dialog closes the progress dialog that tv_ok opened.
			if (view == null) {
				closeProgressDialog();
			} else if (view.getId() == R.id.rules) {
				// Remembers the item before leaving for the rules web page. onMessageEvent reopens
				// this dialog with it on FROM_RULES_BACK.
				ruleDialogResults = results;
				Request request = new Request(WebViewFragment.class);
				request.putExtra("type", WebViewFragment.TYPE_PK_RULES);
				startFragment(request);
				dialog.dismiss();
			} else if (view.getId() == R.id.tv_ok) {
				showProgressDialog("缴纳中...");
			}
		});
		dialog.show();
	}

	final void securityInDialog(PkInfo.Results results) {
		SecurityFundDialog dialog = new SecurityFundDialog(getContext(), results);
		dialog.setOnClickListener(view -> {
			// Confirming sends the user to MyFundFragment with index 1.
			if (view.getId() == R.id.tv_ok) {
				Request request1 = new Request(MyFundFragment.class);
				request1.putExtra("index", 1);
				startFragment(request1);
			}
		});
		dialog.show();
	}

	final void payFund(PkInfo.Results mResults) {
		// The progress dialog stays open on success. It is closed by the AUCTION_PRODUCT_SUCCESS
		// branch in onMessageEvent, or here on failure.
		showProgressDialog("报名中...");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("auCode", mResults.auCode);
		jsonObject.put("auId", mResults.auId);
		// depositAmount is sent as depositRatio. The shown callers reach payFund only when
		// depositRatio is 0 or less.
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

				// Broadcasts the sign-up. This fragment's onMessageEvent then reloads page 1 and
				// closes the progress dialog.
				EventBus.getDefault().post(new WHEvent(WHEvent.AUCTION_PRODUCT_SUCCESS));
			}
		});

	}

	/**
	 * Holds the item whose pay-deposit dialog was left for the rules page, until FROM_RULES_BACK
	 * arrives.
	 */
	private PkInfo.Results ruleDialogResults;

	@Override
	public void onMessageEvent(@NonNull WHEvent event) {

		// Sign-up success, a finished PK and a stopped list countdown all restart paging at page 1
		// and close any open progress dialog.
		if (event.getStatus() == WHEvent.AUCTION_PRODUCT_SUCCESS
				|| event.getStatus() == WHEvent.PK_FINISH_REFRESH
				|| event.getStatus() == WHEvent.PK_TAB_LIST_COUNT_DOWN_STOP) {
			mCurrentPage = 1;
			loadData();
			closeProgressDialog();
		} else if (event.getStatus() == WHEvent.USER_ROLE_REFRESH) {
			mPkAdapter.notifyDataSetChanged();
		} else if (event.getStatus() == WHEvent.FROM_RULES_BACK) {
			if (ruleDialogResults != null) {
				paySecurityFund(ruleDialogResults);
			}
		}
	}

	/**
	 * A new search keeps the keywords for later pages and restarts at page 1.
	 */
	public void refreshList(String s) {
		keywords = s;
		mCurrentPage = 1;
		loadData();
	}

	private void loadData() {
		String url = OnlineService.getPkProductsUrl(mCurrentPage, mStatus, keywords);
		OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
			@Override
			public void onWhFailure(Call call, String msg) {
				mPkAdapter.loadMoreComplete();
			}

			@Override
			public void onWhSuccess(Call call, String result) {
				PkInfo mPkInfo = JSON.parseObject(result, PkInfo.class);

				// Page 1 replaces the data even when results is empty or null, which clears an old
				// search. Later pages append only non-empty results.
				if (mCurrentPage == 1) {
					mPkAdapter.setNewData(mPkInfo.results);
				} else if (mPkInfo.results != null && !mPkInfo.results.isEmpty()) {
					mPkAdapter.addData(mPkInfo.results);
				}

				// Example: totalPage 3 with currentPage 3 ends load-more. With currentPage 2, more
				// pages may still load.
				if (mPkInfo.totalPage <= mPkInfo.currentPage) {
					mPkAdapter.loadMoreEnd();
				} else {
					mPkAdapter.loadMoreComplete();
                }
				if (mPkInfo.results != null && !mPkInfo.results.isEmpty()) {
					startTimer();
				}

				// Advanced only on success. A failed request leaves mCurrentPage alone, so the
				// next attempt asks for the same page.
				mCurrentPage++;
			}
		});
	}

    public void startTimer() {

        // Only one timer is ever created. Later non-empty loads return here without restarting it.
        if (mCountDownTimer != null) {
            return;
        }

        // 24 * 60 * 60 * 1000 is 86,400,000 ms (one day). Every second, each row is rebound so its
        // displayed time updates.
        mCountDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {

            @Override
            public void onTick(long l) {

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

        // The timer is cancelled only when the fragment is destroyed, not when its view is.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
