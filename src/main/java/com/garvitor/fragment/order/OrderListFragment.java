/*
 * Shows an order list screen with nine status tabs, each a child list page in a ViewPager, plus a
 * keyword search box and a slide-in filter panel for trade type, a preset period or a custom date
 * range. Applied filters (selectFirst, selectSecond, selectThird) are kept apart from a working
 * copy (the Tmp fields) that the panel edits: tv_ok copies the working copy into the applied
 * state, and dismissing copies the applied state back into the working copy. Every search or
 * filter change goes through refreshList, which re-requests the per-tab counts shown in the tab
 * titles and pushes the same filter arguments to every page. onViewCreated must find the views and
 * create the lists before the init methods and the first count request run.
 */
package com.garvitor.fragment.order;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.garvitor.R;
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.bean.OrderCountBean;
import com.garvitor.dialog.DatePickerDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 我的订单
 */
public class OrderListFragment extends BaseFragment {

    /**
     * Key under which newInstance stores its content string in the arguments bundle.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Tab titles in pager order; position i is also the status index passed to
     * OrderPagerListFragment.newInstance(i) and the slot read from TAB_NUM.
     */
    private static final String[] TAB_NAME = {"全部", "待支付", "已提交", "已生效", "发货中", "即将过期", "已完成", "已过期", "已取消"};
    /**
     * Per-tab counts shown in the titles, overwritten by each successful count request; being
     * static, the array is shared by every instance of this fragment.
     */
    private static final long[] TAB_NUM = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private ContentPagerAdapter contentAdapter;
    /**
     * One page per tab; instantiateItem swaps in restored pages so refreshList reaches the pages
     * actually on screen.
     */
    private List<OrderPagerListFragment> tabFragments;

    private ImageView back;//返回
    private TabLayout mTabLayout;//tab
    private ViewPager mViewPager;//viewpager
    private EditText search_edit;     //输入框
    private ImageView edit_clear;    //清除输入
    private View filter_view;        //筛选
    private View filter_dialog;      //筛选弹窗
    private View dialog_right;       //筛选内容
    private FlowLayout flow1;        //筛选内容1
    private FlowLayout flow2;        //筛选内容2
    private TextView start_time;     //开始时间
    private TextView end_time;       //结束时间
    private TextView tv_reset;       //重置
    private TextView tv_ok;          //完成

    private String keywords;         //搜索关键词
    private Animation inAnimation;   //弹窗动画
    /** 全局筛选条件 */
    private List<BaseFilterBean> firstFilters;      //第一行筛选条件
    private List<BaseFilterBean> secondFilters;     //第二行筛选条件
    /**
     * Trade types are multi-select; a preset period (second) and a custom range (third) are made
     * exclusive by the panel handlers, and the request code prefers the preset when both are set.
     */
    private List<BaseFilterBean> selectFirst;       //第一行筛选选中
    private BaseFilterBean selectSecond;            //第二行筛选选中
    private BaseFilterBean selectThird;             //第三行筛选选中
    /** 副本，弹窗里邊的筛选条件变化 */
    private List<BaseFilterBean> selectFirstTmp;    //第一行筛选选中
    private BaseFilterBean selectSecondTmp;         //第二行筛选选中
    private BaseFilterBean selectThirdTmp;          //第三行筛选选中

    /**
     * Read from the request's "index" extra, 0 when absent, and applied after the pager has its
     * adapter.
     */
    private int index;//默认选中的tab下标

    /**
     * Only the content string goes into the arguments; the starting tab comes from the request
     * instead.
     */
    public static OrderListFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);

        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created first because the filter handlers and getListCount use these lists without null
        // checks.
        selectFirst = new ArrayList<>();
        selectFirstTmp = new ArrayList<>();

        back = view.findViewById(R.id.back);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        search_edit = view.findViewById(R.id.search_edit);
        edit_clear = view.findViewById(R.id.edit_clear);
        filter_view = view.findViewById(R.id.filter_view);
        filter_dialog = view.findViewById(R.id.filter_dialog);
        dialog_right = view.findViewById(R.id.dialog_right);
        flow1 = view.findViewById(R.id.flow1);
        flow2 = view.findViewById(R.id.flow2);
        start_time = view.findViewById(R.id.start_time);
        end_time = view.findViewById(R.id.end_time);
        tv_reset = view.findViewById(R.id.tv_reset);
        tv_ok = view.findViewById(R.id.tv_ok);

        back.setOnClickListener((v -> finish()));
        // The chips are rebuilt from the working copy before the panel slides in, so it shows the
        // current unsaved selection.
        filter_view.setOnClickListener((v -> {
            filter_dialog.setVisibility(View.VISIBLE);
            setFilterDialogView();
            dialog_right.startAnimation(inAnimation);
        }));
        // Tapping outside the panel content dismisses it and drops any unsaved edits.
        filter_dialog.setOnClickListener(v -> {
            filterDialogDismiss();
        });
        // Slides dialog_right in from one own-width to the right over 300 ms, with no vertical
        // movement; it is built before any click can use it.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        inAnimation.setDuration(300);

        index = getRequest().getIntExtra("index", 0);

        // initContent must precede initTab so setupWithViewPager finds the adapter, and
        // setFilterDialog sets the one-month preset before the first count request reads
        // selectSecond.
        initSearch();
        initContent();
        initTab();
        setFilterDialog();

        getListCount();
        mViewPager.setCurrentItem(index);
    }

    private void initSearch() {
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box, by typing or through the clear button, resets keywords and
                // refreshes at once; non-empty text only searches on the IME search action.
                if (TextUtils.isEmpty(s.toString())) {
                    edit_clear.setVisibility(View.GONE);
                    keywords = "";
                    refreshList();
                } else {
                    edit_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        edit_clear.setOnClickListener(v -> {
            // The empty text fires afterTextChanged, which does the keyword reset and refresh.
            search_edit.setText("");
            edit_clear.setVisibility(View.GONE);
        });

        // Only the search action updates keywords, trimmed; returning false leaves the event
        // unconsumed.
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key = search_edit.getText().toString().trim();
                keywords = key;
                UIUtils.hideInputMethod(getActivity());
                refreshList();
            }
            return false;
        });

    }

    private void initTab() {
        // With nine pages, a limit of nine keeps every page attached wherever the current tab is.
        mViewPager.setOffscreenPageLimit(9);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initContent() {
        tabFragments = new ArrayList<>();

        // Page i gets status index i, matching TAB_NAME and TAB_NUM.
        for (int i = 0; i < TAB_NAME.length; i++){
            tabFragments.add(OrderPagerListFragment.newInstance(i));
        }

        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(contentAdapter);
    }

    private void getListCount() {
        // Builds the ids as a comma list with a leading comma, then drops it: selecting "10" then
        // "20" gives ",10,20" then "10,20"; no selection sends an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        if (!selectFirst.isEmpty()) {
            for (BaseFilterBean bean : selectFirst) {
                stringBuilder.append(",");
                stringBuilder.append(bean.id);
            }
            if (stringBuilder.length() > 0) {
                stringBuilder = stringBuilder.deleteCharAt(0);
            }
        }

        // Presets carry only a startTime, so for "1周内" beginTime is the date seven days back and
        // endTime stays null; a custom range may also lack either end.
        String beginTime = null, endTime = null;
        if (selectSecond != null || selectThird != null) {
            beginTime = selectSecond != null ? selectSecond.startTime : selectThird.startTime;
            endTime = selectSecond != null ? selectSecond.endTime : selectThird.endTime;
        }
        String url = OnlineService.getOrderListCountUrl(stringBuilder.toString(), beginTime, endTime, keywords);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String error) {

            }

            @Override
            public void onWhSuccess(Call call, String body) {
                // Copies the nine counts in tab order; notifyDataSetChanged makes the linked
                // TabLayout re-read getPageTitle.
                OrderCountBean bean = JSON.parseObject(body, OrderCountBean.class);
                TAB_NUM[0] = bean.count0;
                TAB_NUM[1] = bean.count1;
                TAB_NUM[2] = bean.count2;
                TAB_NUM[3] = bean.count3;
                TAB_NUM[4] = bean.count4;
                TAB_NUM[5] = bean.count5;
                TAB_NUM[6] = bean.count6;
                TAB_NUM[7] = bean.count7;
                TAB_NUM[8] = bean.count8;

                contentAdapter.notifyDataSetChanged();
            }
        });



    }

    /**
     * Builds both option rows and wires the panel buttons and date pickers; it needs the views
     * already found.
     */
    private void setFilterDialog() {
        firstFilters = new ArrayList<>();
        BaseFilterBean bean10 = new BaseFilterBean();
        // These ids are the values joined into the comma list sent with requests.
        bean10.id = "10";
        bean10.name = "挂牌交易";
        BaseFilterBean bean20 = new BaseFilterBean();
        bean20.id = "20";
        bean20.name = "竞价交易";
        firstFilters.add(bean10);
        firstFilters.add(bean20);
        secondFilters = new ArrayList<>();

        secondFilters = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Date nowTime = calendar.getTime();
        // Each preset starts from now: the calendar is reset to nowTime before each offset, so the
        // week, month and six-month shifts do not add up.
        calendar.add(Calendar.DATE, -7);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        BaseFilterBean bean1 = new BaseFilterBean();
        bean1.id = "1";
        bean1.name = "1周内";
        bean1.startTime = simpleDateFormat.format(calendar.getTime());
        secondFilters.add(bean1);

        calendar.setTime(nowTime);
        calendar.add(Calendar.MONTH, -1);

        BaseFilterBean bean2 = new BaseFilterBean();
        bean2.id = "2";
        bean2.name = "1个月内";
        bean2.startTime = simpleDateFormat.format(calendar.getTime());
        secondFilters.add(bean2);

        calendar.setTime(nowTime);
        calendar.add(Calendar.MONTH, -6);

        BaseFilterBean bean3 = new BaseFilterBean();
        bean3.id = "3";
        bean3.name = "6个月内";
        bean3.startTime = simpleDateFormat.format(calendar.getTime());
        secondFilters.add(bean3);

        // The default applied and working period is one month.
        selectSecondTmp = bean2;
        selectSecond = bean2;

        // Resets to defaults (no trade type, one month, no custom range), closes the panel and
        // reloads.
        tv_reset.setOnClickListener(v -> {
            selectFirst.clear();
            selectFirstTmp.clear();
            // Index 1 of secondFilters is bean2, the one-month preset.
            selectSecond = selectSecondTmp = secondFilters.get(1);
            selectThirdTmp = selectThird = null;
            setFilterDialogView();
            filterDialogDismiss();
            refreshList();
        });

        // Commits the working copy; selectThird briefly shares its object with selectThirdTmp
        // until filterDialogDismiss gives the working copy a fresh bean, so later picker edits do
        // not change the applied range.
        tv_ok.setOnClickListener(v -> {
            selectFirst.clear();
            selectFirst.addAll(selectFirstTmp);
            selectSecond = selectSecondTmp;
            selectThird = selectThirdTmp;
            filterDialogDismiss();
            refreshList();
        });

        // Picking a date switches to a custom range: the preset is cleared and a range bean is
        // created on first use; only startTime is set here.
        start_time.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), false);
            dialog.setOnClickListener(date -> {
                start_time.setText(date);
                selectSecondTmp = null;
                if (selectThirdTmp == null) {
                    selectThirdTmp = new BaseFilterBean();
                }
                selectThirdTmp.startTime = date;
                setFilterDialogView();
            });
            dialog.show();
        });

        end_time.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), false);
            dialog.setOnClickListener(date -> {
                end_time.setText(date);
                // As with the start date, the preset is cleared and the range bean created lazily;
                // only endTime changes.
                selectSecondTmp = null;
                if (selectThirdTmp == null) {
                    selectThirdTmp = new BaseFilterBean();
                }
                selectThirdTmp.endTime = date;
                setFilterDialogView();
            });
            dialog.show();
        });
    }

    /**
     * Public entry point, also called from the refresh event; it repeats the filter-argument
     * building of getListCount and also requests fresh counts.
     */
    public void refreshList() {
        getListCount();
        StringBuilder stringBuilder = new StringBuilder();
        if (!selectFirst.isEmpty()) {
            for (BaseFilterBean bean : selectFirst) {
                stringBuilder.append(",");
                stringBuilder.append(bean.id);
            }
            if (stringBuilder.length() > 0) {
                stringBuilder = stringBuilder.deleteCharAt(0);
            }
        }
        String beginTime = null, endTime = null;
        if (selectSecond != null || selectThird != null) {
            beginTime = selectSecond != null ? selectSecond.startTime : selectThird.startTime;
            endTime = selectSecond != null ? selectSecond.endTime : selectThird.endTime;
        }
        // Every page gets the same filters; each page's status comes from the index it was created
        // with.
        for (OrderPagerListFragment fragment : tabFragments) {
            fragment.refreshOrderList(stringBuilder.toString(), beginTime, endTime, keywords);
        }
    }

    /**
     * Rebuilds both chip rows from scratch; each chip's click handler edits only the working copy
     * and calls this method again to redraw.
     */
    private void setFilterDialogView() {
        flow1.removeAllViews();
        for (BaseFilterBean bean : firstFilters) {
            // Chips toggle membership in selectFirstTmp; the beans added are the same instances
            // held in firstFilters, so contains and remove match them.
            TextView flowTextData = getFlowTextData(bean, selectFirstTmp.contains(bean));
            flowTextData.setOnClickListener(v -> {
                if (selectFirstTmp.contains(bean)) {
                    selectFirstTmp.remove(bean);
                } else {
                    selectFirstTmp.add(bean);
                }
                setFilterDialogView();
            });
            flow1.addView(flowTextData);
        }
        flow2.removeAllViews();
        for (BaseFilterBean bean : secondFilters) {
            // The period row is single-choice, compared by id; picking a preset drops any custom
            // range.
            TextView flowTextData = getFlowTextData(bean, bean.id.equals(selectSecondTmp != null ? selectSecondTmp.id : null));
            flowTextData.setOnClickListener(v -> {
                selectSecondTmp = bean;
                selectThirdTmp = null;
                setFilterDialogView();
            });
            flow2.addView(flowTextData);
        }
        //设置时间显示
        start_time.setText((selectThirdTmp == null || selectThirdTmp.startTime == null) ? "开始时间" : selectThirdTmp.startTime);
        // Placeholders show when there is no custom range or that end is unset.
        end_time.setText((selectThirdTmp == null || selectThirdTmp.endTime == null) ? "结束时间" : selectThirdTmp.endTime);
    }

    private TextView getFlowTextData(BaseFilterBean bean, boolean isSelect) {
        TextView textView = new TextView(getContext());
        textView.setPadding(30,10,30,10);
        // Selected chips get blue text on a light-blue rounded background, others dark grey on
        // light grey.
        if (isSelect) {
            textView.setTextColor(Color.parseColor("#FF2973E4"));
            textView.setBackgroundResource(R.drawable.bg_dbe9ff_corner_15);
        } else {
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setBackgroundResource(R.drawable.bg_f1f3f5_corner_15);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(bean.name);
        return textView;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel, discarding its edits, instead of leaving the
        // screen.
        if (filter_dialog.getVisibility() == View.VISIBLE) {
            filterDialogDismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // Other screens can ask this list to reload with the current filters through this event.
        if (event.getStatus() == WHEvent.ORDER_LIST_REFRESH) {
            refreshList();
        }
    }

    /**
     * Restores the working copy from the applied state; the custom range is copied into a new bean
     * so panel edits cannot change the applied range.
     */
    private void filterDialogDismiss() {
        selectFirstTmp.clear();
        selectFirstTmp.addAll(selectFirst);
        selectSecondTmp = selectSecond;
        selectThirdTmp = null;
        if (selectThird != null) {
            selectThirdTmp = new BaseFilterBean();
            selectThirdTmp.startTime = selectThird.startTime;
            selectThirdTmp.endTime = selectThird.endTime;
        }
        filter_dialog.setVisibility(View.GONE);
    }

    private class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt page; the pager only asks for pages it has not restored.
            return tabFragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After recreation the pager may return a restored page instead of the one from
            // getItem, so the list is kept pointing at the page actually shown.
            OrderPagerListFragment fragment = (OrderPagerListFragment) super.instantiateItem(container, position);
            tabFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at nine, one page per status tab.
            return TAB_NAME.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Title with its count, for example "待支付(3)" when TAB_NUM[1] is 3.
            return TAB_NAME[position] + "(" + TAB_NUM[position] + ")";
        }
    }

}
