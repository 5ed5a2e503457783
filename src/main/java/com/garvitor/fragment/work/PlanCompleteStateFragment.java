/*
 * Shows a paged list of plans with keyword search and a slide-in filter panel for order types and
 * a start/end date. Edits in the panel go only into the temporary selections (selectFirstTmp,
 * selectSecondTmp). Confirming copies them into the applied selections (selectFirst,
 * selectSecond), resetting clears both, and every way of closing the panel copies the applied
 * values back into the temporary ones. Each change to the query sets mCurrentPage to 1 before
 * calling getPlanList, which builds the request from the applied selections and the keyword. A
 * page-1 response replaces the adapter data, later pages append to it, and mQueryVersion lets
 * responses from a superseded query be dropped.
 */
package com.garvitor.fragment.work;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.PlanListBean;
import com.garvitor.dialog.DatePickerDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.MyPlanAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PlanCompleteStateFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private EditText search_edit;
    private ImageView edit_clear;
    private ImageView filter_view;

    private RecyclerView plan_list;
    private MyPlanAdapter adapter;
    /**
     * Next page to request. A value of 1 means the next accepted response replaces the list
     * instead of appending to it, and each accepted successful response advances it by one.
     */
    private int mCurrentPage = 1;
    /**
     * Advanced each time a page-1 request starts a new query, so responses of earlier queries can
     * be ignored.
     */
    private int mQueryVersion;
    /**
     * Null until the first search action. It is updated only when the IME search key is pressed,
     * so typing or clearing the box does not change the query.
     */
    private String keywords;
    //筛选项
    private Animation inAnimation;

    private View filter_dialog;
    private View dialog_right;
    private TextView title1;
    private FlowLayout flow1;

    private View filter_view2;
    private TextView start_time;
    private TextView end_time;
    private TextView tv_reset;
    private TextView tv_ok;

    /**
     * Fixed order-type options built in setFilterDialog. The same instances are stored in the
     * selection lists below.
     */
    private List<BaseFilterBean> firstFilters;
    /**
     * Applied order types, which are the only ones getPlanList reads. selectFirstTmp holds the
     * panel's unconfirmed edits.
     */
    private List<BaseFilterBean> selectFirst;//多选
    private List<BaseFilterBean> selectFirstTmp;
    /**
     * Applied date range, where null means no date filter. selectSecondTmp is the panel's
     * unconfirmed copy.
     */
    private BaseFilterBean selectSecond;
    private BaseFilterBean selectSecondTmp;

    public static PlanCompleteStateFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        PlanCompleteStateFragment tabContentFragment = new PlanCompleteStateFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_plan_complete_state, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Slides the panel in from its own right edge: x moves from 1.0 to 0.0 of its width, y
        // stays fixed, over 300 ms.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inAnimation.setDuration(300);

        // Created here because getPlanList and setFilterDialogView read these lists. A null list
        // would crash the first request.
        selectFirst = new ArrayList<>();
        selectFirstTmp = new ArrayList<>();

        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        search_edit = (EditText) view.findViewById(R.id.search_edit);
        edit_clear = (ImageView) view.findViewById(R.id.edit_clear);
        filter_view = (ImageView) view.findViewById(R.id.filter_view);
        plan_list = (RecyclerView) view.findViewById(R.id.plan_list);
        //筛选区
        filter_dialog = view.findViewById(R.id.filter_dialog);
        dialog_right = view.findViewById(R.id.dialog_right);
        title1 = (TextView) view.findViewById(R.id.title1);
        flow1 = (FlowLayout) view.findViewById(R.id.flow1);

        filter_view2 = view.findViewById(R.id.filter_view2);
        start_time = (TextView) view.findViewById(R.id.start_time);
        end_time = (TextView) view.findViewById(R.id.end_time);
        tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        mTitleView.setText("计划执行情况");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        //筛选项
        title1.setText("订单类型");
        filter_view2.setVisibility(View.GONE);

        // getPlanList runs before setFilterDialog, but it only reads selectFirst and selectSecond,
        // which are still empty and null here. So the first request carries no filter.
        setClickListener();
        setEmptyView(R.mipmap.empty_plan_bg, "您当前暂无计划呦");
        setAdapter();
        getPlanList();
        setFilterDialog();
    }

    private void setClickListener() {
        // Searching starts at page 1, so the response replaces the list. Returning false leaves
        // the IME's default handling in place.
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keywords = search_edit.getText().toString().trim();
                mCurrentPage = 1;
                UIUtils.hideInputMethod(getActivity());
                getPlanList();
            }
            return false;
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String key = editable.toString();
                if (TextUtils.isEmpty(key)) {
                    edit_clear.setVisibility(View.GONE);
                } else {
                    edit_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        // This only empties the box. The keyword stays set until the next search action.
        edit_clear.setOnClickListener(v -> search_edit.setText(""));
        // Every path that closes the panel syncs the temporary selections to the applied ones, so
        // the panel opens showing the current filter.
        filter_view.setOnClickListener(v -> {
            filter_dialog.setVisibility(View.VISIBLE);
            setFilterDialogView();
            dialog_right.startAnimation(inAnimation);
        });
        // A click on the overlay itself closes the panel and discards unconfirmed edits.
        filter_dialog.setOnClickListener(v -> filterDialogDismiss());
    }

    private void setAdapter() {
        DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_8));
        plan_list.addItemDecoration(itemDecoration);

        adapter = new MyPlanAdapter(getContext());
        adapter.bindToRecyclerView(plan_list);
        // Load-more reuses getPlanList with mCurrentPage, which has already moved past the last
        // page loaded.
        adapter.setOnLoadMoreListener(() -> getPlanList(), plan_list);
    }

    private void setFilterDialog() {
        // These ids are what getPlanList joins into the type list sent to the server.
        firstFilters = new ArrayList<>();
        BaseFilterBean bean1 = new BaseFilterBean();
        bean1.id = "10";
        bean1.name = "现货订单";
        BaseFilterBean bean2 = new BaseFilterBean();
        bean2.id = "20";
        bean2.name = "月度订单";
        BaseFilterBean bean3 = new BaseFilterBean();
        bean3.id = "30";
        bean3.name = "半月订单";
        BaseFilterBean bean4 = new BaseFilterBean();
        bean4.id = "40";
        bean4.name = "同业订单";

        firstFilters.add(bean1);
        firstFilters.add(bean2);
        firstFilters.add(bean3);
        firstFilters.add(bean4);

        // Clears both the applied and temporary state before dismissing. Dismiss then copies the
        // now-empty applied state back, and the list reloads from page 1 unfiltered.
        tv_reset.setOnClickListener(v -> {
            selectFirst.clear();
            selectFirstTmp.clear();
            selectSecondTmp = null;
            selectSecond = null;
            setFilterDialogView();
            filterDialogDismiss();
            mCurrentPage = 1;
            getPlanList();
        });
        tv_ok.setOnClickListener(v -> {
            // The temporary values must be copied into the applied ones before
            // filterDialogDismiss. Dismiss overwrites the temporary values with the applied ones,
            // so the reverse order would throw the edits away.
            selectFirst.clear();
            selectFirst.addAll(selectFirstTmp);
            // This assigns the same BaseFilterBean instance rather than a copy.
            selectSecond = selectSecondTmp;
            filterDialogDismiss();
            mCurrentPage = 1;
            getPlanList();
        });

        start_time.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), false);
            dialog.setOnClickListener(date -> {
                start_time.setText(date);
                // Created on the first date pick, so a null value still means that no date has
                // been chosen.
                if (selectSecondTmp == null) selectSecondTmp = new BaseFilterBean();
                selectSecondTmp.startTime = date;
                // Re-rendering also rewrites both date labels from selectSecondTmp.
                setFilterDialogView();
            });
            dialog.show();
        });
        end_time.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), false);
            dialog.setOnClickListener(date -> {
                end_time.setText(date);
                if (selectSecondTmp == null) selectSecondTmp = new BaseFilterBean();
                selectSecondTmp.endTime = date;
                setFilterDialogView();
            });
            dialog.show();
        });
    }

    private void setFilterDialogView() {
        // The chips are rebuilt from scratch on every call, and each chip tap calls this again.
        // The highlighted state is therefore always read from selectFirstTmp.
        flow1.removeAllViews();
        for (BaseFilterBean bean : firstFilters) {
            // contains matches because the selection lists hold the very instances from
            // firstFilters.
            TextView text = getFlowTextData(bean, selectFirstTmp.contains(bean));
            text.setOnClickListener(v -> {
                if (selectFirstTmp.contains(bean)) selectFirstTmp.remove(bean);
                else selectFirstTmp.add(bean);
                setFilterDialogView();
            });
            flow1.addView(text);
        }

        // A missing bean or a missing date shows the placeholder label instead.
        start_time.setText(selectSecondTmp == null || selectSecondTmp.startTime == null ? "开始时间" : selectSecondTmp.startTime);
        end_time.setText(selectSecondTmp == null || selectSecondTmp.endTime == null ? "结束时间" : selectSecondTmp.endTime);
    }

    private TextView getFlowTextData(BaseFilterBean bean, boolean selected) {
        TextView text = new TextView(getContext());
        // Padding is in raw pixels, while the text size below is in dp.
        text.setPadding(30, 10, 30, 10);
        if (selected) {
            text.setTextColor(Color.parseColor("#FF2973E4"));
            text.setBackgroundResource(R.drawable.bg_dbe9ff_corner_15);
        } else {
            text.setTextColor(Color.parseColor("#333333"));
            text.setBackgroundResource(R.drawable.bg_f1f3f5_corner_15);
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setText(bean.name);
        return text;
    }

    private void getPlanList() {
        // Joins the selected ids in the order they were selected, for example [20, 40] gives
        // ",20,40" and then "20,40". No selection gives an empty string.
        StringBuilder typeList = new StringBuilder();
        if (!selectFirst.isEmpty()) {
            for (BaseFilterBean bean : selectFirst) {
                typeList.append(",").append(bean.id);
            }
            if (typeList.length() > 0) {
                typeList.deleteCharAt(0);
            }
        }
        String startDate = selectSecond != null ? selectSecond.startTime : null;
        String endDate = selectSecond != null ? selectSecond.endTime : null;

        // The version is bumped only for page 1. A load-more response still in flight when a new
        // search starts is discarded.
        if (mCurrentPage == 1) mQueryVersion++;
        final int version = mQueryVersion;
        String url = OnlineService.getPlanListUrl(mCurrentPage, typeList.toString(), keywords, startDate, endDate);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // The load-more spinner stops and mCurrentPage is unchanged, so the next load-more
                // retries the same page.
                adapter.loadMoreComplete();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // Stale responses return before touching the adapter or mCurrentPage.
                if (version != mQueryVersion) return;
                BasePageListBean<PlanListBean> bean = JSON.parseObject(data, new TypeReference<BasePageListBean<PlanListBean>>() {
                });
                // mCurrentPage is read at response time. Because of the version check, this is
                // still the page the request was built for.
                if (mCurrentPage == 1) {
                    adapter.setNewData(bean.results);
                    if (bean.results == null || bean.results.isEmpty()) {
                        adapter.setEmptyView(getEmptyView());
                        // A white background goes behind the empty view, and gray goes behind the
                        // item cards.
                        plan_list.setBackgroundResource(R.color.white);
                    } else {
                        plan_list.setBackgroundResource(R.color.color_f3f3f3);
                    }
                } else {
                    if (bean.results != null && !bean.results.isEmpty()) {
                        adapter.addData(bean.results);
                    }
                }
                // For example, totalPage 3 and currentPage 3 calls loadMoreEnd, which stops
                // further paging. With currentPage 2, loadMoreComplete allows the next page.
                if (bean.totalPage <= bean.currentPage) {//totalPage:总页码数;currentPage:当前页码
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Advances even when a later page returns no results.
                mCurrentPage++;
            }
        });
    }

    //dialog选择页面取消
    private void filterDialogDismiss() {
        // Discards unconfirmed edits by resetting the temporary selections to the applied ones.
        selectFirstTmp.clear();
        selectFirstTmp.addAll(selectFirst);
        selectSecondTmp = selectSecond;
        filter_dialog.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first, and only otherwise leaves the screen.
        if (filter_dialog.getVisibility() == View.VISIBLE) {
            filterDialogDismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the light status-bar text that onViewCreated switched to dark.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }
}
