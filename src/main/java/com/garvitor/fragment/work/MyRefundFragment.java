/*
 * Shows the user's refund records as a paged list with load-more, plus a slide-in filter panel
 * with multi-select status chips and single-select time-range chips. The panel edits working
 * copies (selectFirstTmp, selectSecondTmp). Only the OK button copies them into the committed
 * selections (selectFirst, selectSecond), which getRefundList turns into request parameters. Every
 * other way of closing the panel resyncs the working copies from the committed ones. Reset, OK, a
 * REFUND_LIST_REFRESH event and the first load all start from page 1, and each successful response
 * advances mCurrentPage so the adapter's load-more callback fetches the next page.
 */
package com.garvitor.fragment.work;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.R;
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.RefundListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.MyRefundAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 我的退款
 */
public class MyRefundFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;

    private TextView apply_refund, tv_reset, tv_ok;
    private ImageView filter_view;
    private RecyclerView refund_list;

    private MyRefundAdapter adapter;
    /**
     * Page the next getRefundList call asks for; it is set back to 1 before a fresh query and is
     * incremented only after a successful response, so a failed load-more retries the same page.
     */
    private int mCurrentPage = 1;   // 当前页码, 从 1 开始

    private TextView title1, title2;
    private View filter_dialog, dialog_right;
    private FlowLayout flow1, flow2;

    /**
     * Fixed status chip options built in setFilterDialog; one chip's id may hold several
     * comma-separated values, which are sent unchanged.
     */
    private List<BaseFilterBean> firstFilters;
    /**
     * Committed time-range chip and the one being edited in the panel; null means no time chip is
     * chosen, and then null start and end dates are passed to the request.
     */
    private BaseFilterBean selectSecond, selectSecondTmp;
    /**
     * Committed status chips and the panel's working copy; both are created in onViewCreated and
     * hold the very bean objects stored in firstFilters.
     */
    private List<BaseFilterBean> selectFirst, selectFirstTmp;
    private List<BaseFilterBean> secondFilters;

    private View customize_time;

    public static MyRefundFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        MyRefundFragment tabContentFragment = new MyRefundFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    private Animation inAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my_refund, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lists must exist before setFilterDialog and getRefundList run below, since chip
        // rendering reads selectFirstTmp and the request reads selectFirst.
        selectFirst = new ArrayList<>();
        selectFirstTmp = new ArrayList<>();

        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        filter_view = (ImageView) view.findViewById(R.id.filter_view);
        refund_list = (RecyclerView) view.findViewById(R.id.refund_list);
        apply_refund = (TextView) view.findViewById(R.id.apply_refund);

        title1 = (TextView) view.findViewById(R.id.title1);
        title2 = (TextView) view.findViewById(R.id.title2);
        filter_dialog = view.findViewById(R.id.filter_dialog);
        dialog_right = view.findViewById(R.id.dialog_right);
        flow1 = (FlowLayout) view.findViewById(R.id.flow1);
        flow2 = (FlowLayout) view.findViewById(R.id.flow2);
        tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        customize_time = view.findViewById(R.id.customize_time);
        customize_time.setVisibility(View.GONE);

        // Slides the panel in from the right: it starts offset by its own full width (1.0 relative
        // to self) and moves to 0 over 300 ms, with no vertical movement.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inAnimation.setDuration(300);

        // 初始化控件
        mTitleView.setText("我的退款");
        mTitleView.setTextColor(getResources().getColor(R.color.white));

        // The adapter must be set up before getRefundList, whose success callback fills it;
        // setFilterDialog also draws the chips once with nothing selected.
        setAdapter();
        setFilterDialog();
        setClickListener();

        getRefundList();

        setEmptyView(R.mipmap.empty_refund_bg, "您暂无退款信息呦");
    }

    private void setAdapter() {
        //分隔线
        DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_8));
        refund_list.addItemDecoration(itemDecoration);

        adapter = new MyRefundAdapter(getContext());
        // Load-more just calls getRefundList again; because the last success advanced
        // mCurrentPage, it fetches the following page.
        adapter.bindToRecyclerView(refund_list);
        //上拉加载
        adapter.setOnLoadMoreListener(() -> getRefundList(), refund_list);
        //item子点击事件
        adapter.setOnItemChildClickListener((baseAdapter, view, position) -> {
            // Both the edit and the detail screen receive the row's refundId under the same extra
            // key; taps on any other child view do nothing.
            RefundListBean bean = (RefundListBean) baseAdapter.getItem(position);
            if (view.getId() == R.id.edit) {
                Request request = new Request(RefundEditFragment.class);
                request.putExtra(EXTRA_CONTENT, bean.refundId);
                startFragment(request);
            } else if (view.getId() == R.id.detail) {
                Request request = new Request(RefundDetailFragment.class);
                request.putExtra(EXTRA_CONTENT, bean.refundId);
                startFragment(request);
            }
        });
    }

    private void setClickListener() {
        // 过滤条件
        filter_view.setOnClickListener(v -> {
            // Opening redraws the chips from the working copies, which filterDialogDismiss last
            // resynced to the committed filters, so the panel shows what is in effect.
            filter_dialog.setVisibility(View.VISIBLE);
            setFilterDialogView();
            dialog_right.startAnimation(inAnimation);
        });
        // Tapping the backdrop closes the panel without applying, and filterDialogDismiss throws
        // away any uncommitted chip picks.
        filter_dialog.setOnClickListener(v -> filterDialogDismiss());
        // 重置
        tv_reset.setOnClickListener(v -> {
            // Reset clears committed and working filters together, redraws the chips unselected,
            // closes the panel and reloads page 1 with no filters.
            selectFirst.clear();
            selectFirstTmp.clear();
            selectSecondTmp = null;
            selectSecond = null;
            setFilterDialogView();

            filterDialogDismiss();

            mCurrentPage = 1;
            getRefundList();
        });
        // 确定
        tv_ok.setOnClickListener(v -> {
            // The commit must come before filterDialogDismiss: dismissing copies the committed
            // values back into the working ones, so reversing the order would discard the user's
            // picks.
            selectFirst.clear();
            selectFirst.addAll(selectFirstTmp);
            selectSecond = selectSecondTmp;
            filterDialogDismiss();
            mCurrentPage = 1;
            getRefundList();
        });
        // 申请退款
        apply_refund.setOnClickListener(v -> {
            startFragment(RefundApplyFragment.class);
        });
    }

    private void getRefundList() {
        // Joins the ids of the committed status chips with commas. For example, choosing the first
        // and third chips builds ",10,50,80,30,70", and deleting the leading comma leaves
        // "10,50,80,30,70". With nothing selected, the string stays empty.
        StringBuilder statusList = new StringBuilder();
        if (!selectFirst.isEmpty()) {
            for (BaseFilterBean bean : selectFirst) {
                statusList.append(",");
                statusList.append(bean.id);
            }
            if (statusList.length() > 0) {
                statusList = statusList.deleteCharAt(0);
            }
        }
        // Start and end come from the committed time chip, or are both null when none is chosen;
        // the recent-period and this-year chips set only startTime.
        String startDate = selectSecond != null ? selectSecond.startTime : null;
        String endDate = selectSecond != null ? selectSecond.endTime : null;

        String url = OnlineService.getRefundListUrl(mCurrentPage, startDate, endDate, statusList.toString());
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                // On failure the page number is not advanced; for a load-more (page above 1) the
                // adapter's loading footer is released so loading can be triggered again.
                ToastUtils.show(getContext(), msg);
                if (mCurrentPage > 1) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // Page 1 replaces the list, then shows the empty view on a white background when
                // there are no results and a grey list background otherwise; later pages are
                // appended only when non-empty.
                BasePageListBean<RefundListBean> list = JSON.parseObject(data,
                        new TypeReference<BasePageListBean<RefundListBean>>() {
                        });
                if (mCurrentPage == 1) {
                    adapter.setNewData(list.results);
                    if (null == list.results || list.results.isEmpty()) {
                        adapter.setEmptyView(getEmptyView());
                        refund_list.setBackgroundResource(R.color.white);
                    } else {
                        refund_list.setBackgroundResource(R.color.color_f3f3f3);
                    }
                } else if (null != list.results && !list.results.isEmpty()) {
                    adapter.addData(list.results);
                }

                // Stops load-more once the server's current page reaches its total. For example,
                // totalPage 3 with currentPage 3 calls loadMoreEnd, while currentPage 2 keeps
                // loading enabled for page 3.
                if (list.totalPage <= list.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Advanced on every success, including the last page; a fresh query resets it to 1
                // before requesting again.
                mCurrentPage++;
            }
        });
    }

    // 过滤条件
    private void setFilterDialog() {
        title1.setText("退款状态");
        title2.setText("按时间");

        // 退款状态
        firstFilters = new ArrayList<>();
        // Status chips: each id string is joined unchanged into the request's status list, so one
        // chip can stand for several values.
        BaseFilterBean first1 = new BaseFilterBean();
        first1.id = "10,50,80";
        first1.name = "已申请";
        BaseFilterBean first2 = new BaseFilterBean();
        first2.id = "20";
        first2.name = "已退款";
        BaseFilterBean first3 = new BaseFilterBean();
        first3.id = "30,70";
        first3.name = "退款中";
        BaseFilterBean first4 = new BaseFilterBean();
        first4.id = "40,60";
        first4.name = "退款失败";
        firstFilters.add(first1);
        firstFilters.add(first2);
        firstFilters.add(first3);
        firstFilters.add(first4);

        // 按时间
        secondFilters = new ArrayList<>();
        // Time chips: each relative range is measured back from nowDate and leaves endTime unset,
        // while the year chips use the first and last second of a calendar year.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

        Date nowDate = calendar.getTime();
        // 1 周内
        BaseFilterBean second1 = new BaseFilterBean();
        second1.id = "0";
        second1.name = "1周内";
        calendar.add(Calendar.DATE, -7);
        second1.startTime = df.format(calendar.getTime());
        // Restores the calendar to now after each offset, so the next range is counted from today;
        // without it the one-month start would fall a month before seven days ago.
        calendar.setTime(nowDate);
        // 1 个月内
        BaseFilterBean second2 = new BaseFilterBean();
        second2.id = "1";
        second2.name = "1个月内";
        // Calendar.add on MONTH keeps the day of month where possible and clamps it to the last
        // day of a shorter target month.
        calendar.add(Calendar.MONTH, -1);
        second2.startTime = df.format(calendar.getTime());
        calendar.setTime(nowDate);
        // 3 个月内
        BaseFilterBean second3 = new BaseFilterBean();
        second3.id = "2";
        second3.name = "3个月内";
        calendar.add(Calendar.MONTH, -3);
        second3.startTime = df.format(calendar.getTime());
        calendar.setTime(nowDate);
        // 6 个月内
        BaseFilterBean second4 = new BaseFilterBean();
        second4.id = "3";
        second4.name = "6个月内";
        calendar.add(Calendar.MONTH, -6);
        second4.startTime = df.format(calendar.getTime());
        calendar.setTime(nowDate);
        // 今年
        BaseFilterBean second5 = new BaseFilterBean();
        second5.id = "4";
        second5.name = "今年";
        // Year chips are built from the current year number: with current year Y, the last-year
        // chip spans Y-1 January 1 00:00:00 to Y-1 December 31 23:59:59, and the this-year chip
        // has only a start.
        int nowYear = calendar.get(Calendar.YEAR);
        second5.startTime = nowYear + "-01-01 00:00:00";
        // 去年
        BaseFilterBean second6 = new BaseFilterBean();
        second6.id = "5";
        second6.name = "去年";
        second6.startTime = (nowYear - 1) + "-01-01 00:00:00";
        second6.endTime = (nowYear - 1) + "-12-31 23:59:59";
        // 前年
        BaseFilterBean second7 = new BaseFilterBean();
        second7.id = "6";
        second7.name = "前年";
        second7.startTime = (nowYear - 2) + "-01-01 00:00:00";
        second7.endTime = (nowYear - 2) + "-12-31 23:59:59";

        secondFilters.add(second1);
        secondFilters.add(second2);
        secondFilters.add(second3);
        secondFilters.add(second4);
        secondFilters.add(second5);
        secondFilters.add(second6);
        secondFilters.add(second7);

        // Draws the chips once, with the working selections still empty.
        setFilterDialogView();
    }

    private void setFilterDialogView() {
        // Rebuilds both chip rows from scratch on every call; each chip tap updates a working
        // selection and calls back here, so colours are recomputed from state rather than toggled
        // on the view.
        flow1.removeAllViews();
        for (BaseFilterBean bean :
                firstFilters) {
            // Status chips toggle membership in selectFirstTmp; contains and remove operate on the
            // same bean objects held in firstFilters.
            TextView text = getFlowTextData(bean, selectFirstTmp.contains(bean));
            text.setOnClickListener(v -> {
                if (selectFirstTmp.contains(bean)) {
                    selectFirstTmp.remove(bean);
                } else {
                    selectFirstTmp.add(bean);
                }
                setFilterDialogView();
            });
            flow1.addView(text);
        }
        flow2.removeAllViews();
        for (BaseFilterBean bean :
                secondFilters) {
            // Time chips are single-select and matched by id: a tap replaces selectSecondTmp, and
            // tapping the chosen chip again keeps it chosen.
            String selectId = selectSecondTmp != null ? selectSecondTmp.id : null;
            TextView text = getFlowTextData(bean, bean.id.equals(selectId));
            text.setOnClickListener(v -> {
                selectSecondTmp = bean;
                setFilterDialogView();
            });
            flow2.addView(text);
        }
    }

    private TextView getFlowTextData(BaseFilterBean bean, boolean isSelected) {
        TextView text = new TextView(getContext());
        // Padding is given in pixels while the text size is in dip, so chip padding does not scale
        // with screen density.
        text.setPadding(30, 10, 30, 10);
        if (isSelected) {
            text.setTextColor(Color.parseColor("#FF2973E4"));
            text.setBackgroundResource(R.drawable.bg_dbe9ff_corner_15);
        } else {
            text.setTextColor(Color.parseColor("#333333"));
            text.setBackgroundResource(R.drawable.bg_f1f3f5_corner_15);
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        text.setText(bean.name);
        return text;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first, discarding uncommitted picks, before it would
        // leave the screen.
        if (filter_dialog.getVisibility() == View.VISIBLE) {
            filterDialogDismiss();
        } else super.onBackPressed();
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // Another screen can post REFUND_LIST_REFRESH to reload from page 1 with the current
        // filters.
        if (event.getStatus() == WHEvent.REFUND_LIST_REFRESH) {
            mCurrentPage = 1;
            getRefundList();
        }
    }

    private void filterDialogDismiss() {
        // Resets the working copy to the committed filters, so a panel closed without OK shows the
        // old selection the next time it opens.
        selectFirstTmp.clear();
        selectFirstTmp.addAll(selectFirst);
        selectSecondTmp = selectSecond;
        filter_dialog.setVisibility(View.GONE);
    }
}
