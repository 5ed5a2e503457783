/*
 * Shows the list of PK sessions the user is taking part in and keeps it current by polling. A
 * CountDownTimer started at the end of onViewCreated calls refreshData about once a second.
 * refreshData fetches the participating list and then does one of three things: it patches visible
 * rows in place through refreshListData, replaces the adapter data, or shows the empty view when
 * nothing comes back. Tapping a row's detail button opens TabPkDetailFragment with every listed
 * auId, or opens login first. The timer is cancelled in onDestroyView and again in onDestroy.
 */
package com.garvitor.fragment.pk;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fragmentmaster.app.Request;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.PkParticipating;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.pk.adapter.PkAttendingAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.FeaturesUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PkAttendingFragment extends BaseFragment {

	private static final String EXTRA_CONTENT = "content";
	private ImageView mBackView;
	private TextView mTitleView;
	private PkAttendingAdapter mPkAdapter;
	private RecyclerView mRecyclerView;
	private CountDownTimer countDownTimer;

	public static PkAttendingFragment newInstance(String content) {
		Bundle arguments = new Bundle();

		arguments.putString(EXTRA_CONTENT, content);
		PkAttendingFragment tabContentFragment = new PkAttendingFragment();
		tabContentFragment.setArguments(arguments);
		return tabContentFragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_pk_attending, null);

		return contentView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 864000000 ms is 240 hours (ten days). With a 1000 ms interval, refreshData runs roughly
		// every second for that long, starting with a tick right after start(). onFinish is empty,
		// so polling just stops after that.
		countDownTimer = new CountDownTimer(864000000L, 1000) {

			@Override
			public void onTick(long l) {
				refreshData();
			}

			@Override
			public void onFinish() {

			}
		};

		mBackView = view.findViewById(R.id.back);
		mBackView.setImageResource(R.mipmap.ic_back_white);
		// The back arrow closes this fragment. The icon is set to the white variant to match the
		// white title text set below.
		mBackView.setOnClickListener(v -> finish());
		mTitleView = view.findViewById(R.id.title);
		mTitleView.setText("正在参与");
		mTitleView.setTextColor(getResources().getColor(R.color.white));

		mRecyclerView = view.findViewById(R.id.list);
		mPkAdapter = new PkAttendingAdapter(getContext());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
		dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_12));
		mRecyclerView.addItemDecoration(dividerItemDecoration);
		mPkAdapter.bindToRecyclerView(mRecyclerView);
		// Only the pk_detail child view is handled. Without a login, the tap opens the login
		// screen instead of the detail screen.
		mPkAdapter.setOnItemChildClickListener((adapter, childView, position) -> {

			switch (childView.getId()) {

				case R.id.pk_detail:

                    if (App.isLogin()) {

                        PkParticipating pkParticipating = (PkParticipating) adapter.getItem(position);

                        Request request = new Request(TabPkDetailFragment.class);

                        // Every row's auId is passed in adapter order under "content", and the
                        // tapped row's auId is passed under "content_current".
                        ArrayList<Long> auIds = new ArrayList<>();

                        List<PkParticipating> data = mPkAdapter.getData();

                        for (PkParticipating result : data) {
                            auIds.add(result.auId);
                        }

                        request.putExtra(EXTRA_CONTENT, auIds);
                        request.putExtra(EXTRA_CONTENT + "_current", pkParticipating.auId);
                        startFragment(request);
                    } else {
                        FeaturesUtils.startLoginFragment(this);
                    }
					break;
			}
		});
		setEmptyView(R.mipmap.empty_join_bg, "您暂无正在参与的竞拍场次呦");

		// Starts from an empty list. The first load comes from the timer's first tick.
		mPkAdapter.setNewData(null);
		countDownTimer.start();
	}

	private void refreshData() {

		String url = OnlineService.getParticipatingUrl();

		OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
			@Override
			public void onWhFailure(Call call, String msg) {

			}

			@Override
			public void onWhSuccess(Call call, String result) {

				List<PkParticipating> pkParticipatings = JSON.parseArray(result, PkParticipating.class);

				List<PkParticipating> oldList = mPkAdapter.getData();

				// Four cases, chosen by whether the old and new lists are empty. Both empty, or
				// only the new one empty: the list is cleared and the empty view shows on white.
				// Old empty and new non-empty: the data is replaced and the background turns grey.
				// Both non-empty: see the size check below.
				if (oldList != null && !oldList.isEmpty()) {

					if (pkParticipatings == null || pkParticipatings.isEmpty()) {
						mPkAdapter.setNewData(null);
						mRecyclerView.setBackgroundResource(R.color.white);
						mPkAdapter.setEmptyView(getEmptyView());
					} else {

						// With equal sizes, each old item is looked up in the new list using
						// PkParticipating's equals. If every item is found, the rows are patched
						// in place and the old order is kept. Example: old [A,B], new [B',A'] with
						// A' equal to A. Row 0 is refreshed from A' (index 1) and row 1 from B'
						// (index 0).
						if (oldList.size() == pkParticipatings.size()) {
							boolean isSame = true;

							for (int i = 0; i < oldList.size(); i++) {

								PkParticipating item = oldList.get(i);
								int index;
								if ((index = pkParticipatings.indexOf(item)) == -1) {
									isSame = false;
									break;
								}

								refreshListData(i, pkParticipatings.get(index));
							}

							// One old item missing from the new list means the set changed. The
							// whole list is then swapped, even though earlier rows were already
							// patched in the loop.
							if (!isSame) {

								mPkAdapter.replaceData(pkParticipatings);
							}
						} else {

							// A different count always replaces the data outright, with no
							// in-place patching.
							mPkAdapter.replaceData(pkParticipatings);
						}
					}
				} else {

					if (pkParticipatings == null || pkParticipatings.isEmpty()) {
						mPkAdapter.setNewData(null);
						mRecyclerView.setBackgroundResource(R.color.white);
						mPkAdapter.setEmptyView(getEmptyView());
					} else {

						mPkAdapter.replaceData(pkParticipatings);
						mRecyclerView.setBackgroundResource(R.color.color_f3f3f3);
					}
				}
			}
		});
	}

	private void refreshListData(int i, PkParticipating item) {
		// The layout manager maps adapter position i to its row view only while that row is laid
		// out. Rows scrolled off screen return null and are skipped, so only on-screen rows
		// receive the new item.
		View view = mRecyclerView.getLayoutManager().findViewByPosition(i);
		if (view != null) {
			mPkAdapter.refreshNewData(view, item);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling here stops ticks from reaching refreshData, which uses mRecyclerView and
		// mPkAdapter, once the view is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
