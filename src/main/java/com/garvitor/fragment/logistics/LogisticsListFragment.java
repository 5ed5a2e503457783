/*
 * Shows a seven-tab pager of logistics lists with a keyword search box and a slide-in filter
 * panel, and keeps each tab's title count in step with the server. Filter choices live in two sets
 * of fields. The committed selectFirst, selectSecond and selectThird are read by the count
 * requests and refreshList, while the panel edits the Tmp copies. tv_ok copies the Tmp values into
 * the committed fields, and filterDialogDismiss copies the committed values back, discarding
 * unapplied edits. Every change of keywords or committed filters goes through refreshList, which
 * re-requests the counts and pushes the same send-type list, date range and keywords into every
 * page fragment. Setup order matters: setFilterDialog must run before the count requests and
 * initContent, because it builds the option lists and sets the default one-month range they read.
 */
package com.garvitor.fragment.logistics;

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
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.google.android.material.tabs.TabLayout;
import com.garvitor.R;
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.dialog.DatePickerDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.order.TakeApplyFragment;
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

public class LogisticsListFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    /**
     * Titles for the seven pages in order; index 0 is served by the deliver list and indices 1 to
     * 6 by the dispatch list.
     */
    private static final String[] TAB_NAME = {"待确认", "处理中", "待提货", "待发货", "发货中", "已完成", "已取消"};
    /**
     * Per-tab counts shown in brackets after each title; slot 0 is filled by getDeliverCount and
     * slots 1 to 6 by getDispatchCount. Being static, the array is shared by every instance of
     * this class.
     */
    private static final long[] TAB_NUM = {0, 0, 0, 0, 0, 0, 0};

    private ImageView back, edit_clear;
    private EditText search_edit;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private View deliver_controller, filter_dialog, filter_view, dialog_right;
    private TextView add_deliver, title1, title2, start_time, end_time, tv_reset, tv_ok;
    private FlowLayout flow1, flow2;

    private ContentPagerAdapter contentAdapter;

    private String keywords;

    /**
     * Options for the send-type rows (multi-select) and the preset time-range rows
     * (single-select), built once in setFilterDialog.
     */
    private List<BaseFilterBean> firstFilters, secondFilters;
    /**
     * Committed send-type choices and the panel's working copy; the working copy only becomes
     * committed on tv_ok.
     */
    private List<BaseFilterBean> selectFirst, selectFirstTmp;
    /**
     * Second holds a preset range and Third a custom start/end range chosen by date. The panel
     * clears one kind whenever the other is chosen, and wherever dates are derived a set preset
     * wins over the custom range.
     */
    private BaseFilterBean selectSecond, selectThird, selectSecondTmp, selectThirdTmp;
    /**
     * Slides the panel's right side in from one own width to the right over 300 ms each time the
     * filter button opens it.
     */
    private Animation inAnimation;

    /**
     * Tab shown first, read from the request's "index" extra with 0 as the default.
     */
    private int index;
    private List<Fragment> tabFragments;

    /**
     * Creates the fragment with the given text stored under the content key in its arguments.
     */
    public static LogisticsListFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        LogisticsListFragment fragment = new LogisticsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_logistics_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectFirst = new ArrayList<>();
        selectFirstTmp = new ArrayList<>();

        back = view.findViewById(R.id.back);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        search_edit = view.findViewById(R.id.search_edit);
        edit_clear = view.findViewById(R.id.edit_clear);
        deliver_controller = view.findViewById(R.id.deliver_controller);
        add_deliver = view.findViewById(R.id.add_deliver);
        filter_view = view.findViewById(R.id.filter_view);
        filter_dialog = view.findViewById(R.id.filter_dialog);
        dialog_right = view.findViewById(R.id.dialog_right);
        title1 = view.findViewById(R.id.title1);
        title2 = view.findViewById(R.id.title2);
        flow1 = view.findViewById(R.id.flow1);
        flow2 = view.findViewById(R.id.flow2);
        start_time = view.findViewById(R.id.start_time);
        end_time = view.findViewById(R.id.end_time);
        tv_reset = view.findViewById(R.id.tv_reset);
        tv_ok = view.findViewById(R.id.tv_ok);

        back.setOnClickListener((v) -> {
            finish();
        });

        // The chips are rebuilt from the working copies before the animation runs; the dismiss
        // path keeps those copies equal to the committed choices, so the panel opens showing what
        // is applied.
        filter_view.setOnClickListener(v -> {
            filter_dialog.setVisibility(View.VISIBLE);
            setFilterDialogView();
            dialog_right.startAnimation(inAnimation);
        });

        // Tapping the dimmed area closes the panel and throws away unapplied edits.
        filter_dialog.setOnClickListener(v -> {
            filterDialogDismiss();
        });

        add_deliver.setOnClickListener(v -> {
            Request request = new Request(TakeApplyFragment.class);
            request.putExtra("type", 1);
            startFragment(request);
        });

        deliver_controller.setVisibility(View.VISIBLE);

        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(300);

        index = getRequest().getIntExtra("index", 0);

        setSearchListener();
        setFilterDialog();

        // These requests use the empty send-type list and the default one-month preset that
        // setFilterDialog has just set up.
        getDeliverCount();
        getDispatchCount();
        initContent();
        initTab();

        // Called after initContent has set the adapter, so the pager can move to the requested
        // tab.
        mViewPager.setCurrentItem(index);
    }

    private void setSearchListener() {
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box clears keywords and refreshes at once, whereas typing only
                // shows the clear button; a non-empty search runs only on the keyboard search
                // action.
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
            // Setting empty text fires afterTextChanged, which resets keywords and refreshes the
            // list.
            search_edit.setText("");
            edit_clear.setVisibility(View.GONE);
        });

        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Keywords are trimmed, so for example "  abc " is sent as "abc".
                String key = search_edit.getText().toString().trim();
                keywords = key;
                UIUtils.hideInputMethod(getActivity());
                refreshList();
            }
            // Returning false lets the editor's default handling of the action continue.
            return false;
        });
    }

    private void initTab() {
        // A limit of seven covers all six pages beside any current one, so no page fragment is
        // destroyed while paging.
        mViewPager.setOffscreenPageLimit(7);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Links the tabs to the pager; tab titles come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initContent() {
        tabFragments = new ArrayList<>();

        // Pages receive only the start date of the committed range; with the default preset it is
        // the date one month before today.
        String startDate = null;
        if (selectSecond != null || selectThird != null) {
            startDate = selectSecond != null ? selectSecond.startTime : selectThird.startTime;
        }

        // Page 0 is a deliver list; pages 1 to 6 are dispatch lists that receive their tab index.
        for (int i = 0; i < TAB_NAME.length; i++) {
            if (i == 0) {
                tabFragments.add(DeliverPagerListFragment.newInstance(startDate));
            } else {
                tabFragments.add(DispatchPagerListFragment.newInstance(i, startDate));
            }
        }

        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(contentAdapter);
    }

    /**
     * Serves the prebuilt page fragments in tab order; getCount uses the TAB_NAME length, which
     * matches the seven fragments initContent adds.
     */
    private class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return TAB_NAME.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Builds titles as the name followed by the count in brackets, so a count of 5 gives
            // "name(5)".
            return TAB_NAME[position] + "(" + TAB_NUM[position] + ")";
        }
    }

    private void getDeliverCount() {
        // Joins the committed send-type ids with commas. Selecting ids 10 and 30 builds ",10,30",
        // and deleteCharAt(0) leaves "10,30"; with nothing selected the result is an empty string.
        StringBuilder sendTypeList = new StringBuilder();
        if (!selectFirst.isEmpty()) {
            for (BaseFilterBean bean : selectFirst) {
                sendTypeList.append(",").append(bean.id);
            }
            if (sendTypeList.length() > 0) {
                sendTypeList = sendTypeList.deleteCharAt(0);
            }
        }

        // A set preset supplies both dates, otherwise the custom range does. setFilterDialog gives
        // the presets no endTime, so their end date is whatever the bean's endTime field holds.
        String startDate = null, endDate = null;
        if (selectSecond != null || selectThird != null) {
            startDate = selectSecond != null ? selectSecond.startTime : selectThird.startTime;
        }

        if (selectSecond != null || selectThird != null) {
            endDate = selectSecond != null ? selectSecond.endTime : selectThird.endTime;
        }

        String url = OnlineService.getDeliverListCountUrl(sendTypeList.toString(), startDate, endDate, keywords);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The deliver count is read from key "10" of the response object; getIntValue
                // yields 0 when the key is missing.
                int num1 = JSON.parseObject(data).getIntValue("10");
                TAB_NUM[0] = num1;
                // Notifying the adapter makes the TabLayout linked by setupWithViewPager re-read
                // the page titles, so the new count appears.
                contentAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getDispatchCount() {
        StringBuilder sendTypeList = new StringBuilder();
        if (!selectFirst.isEmpty()) {
            for (BaseFilterBean bean : selectFirst) {
                sendTypeList.append(",").append(bean.id);
            }
            if (sendTypeList.length() > 0) {
                sendTypeList = sendTypeList.deleteCharAt(0);
            }
        }

        String startDate = null, endDate = null;
        if (selectSecond != null || selectThird != null) {
            startDate = selectSecond != null ? selectSecond.startTime : selectThird.startTime;
        }

        if (selectSecond != null || selectThird != null) {
            endDate = selectSecond != null ? selectSecond.endTime : selectThird.endTime;
        }

        String url = OnlineService.getDispatchListCountUrl(sendTypeList.toString(), startDate, endDate, keywords);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // Maps response keys to tabs 1 to 6 in this order: "10", "70", "60", "80", "20",
                // "30". Any key missing from the response gives 0.
                JSONObject object = JSON.parseObject(data);
                int num1 = object.getIntValue("10");
                int num2 = object.getIntValue("70");
                int num3 = object.getIntValue("60");
                int num4 = object.getIntValue("80");
                int num5 = object.getIntValue("20");
                int num6 = object.getIntValue("30");

                TAB_NUM[1] = num1;
                TAB_NUM[2] = num2;
                TAB_NUM[3] = num3;
                TAB_NUM[4] = num4;
                TAB_NUM[5] = num5;
                TAB_NUM[6] = num6;
                contentAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setFilterDialog() {
        title1.setText("配送方式");
        title2.setText("按时间");

        // Send-type options; these ids are what the count and list requests receive as the
        // comma-separated list.
        firstFilters = new ArrayList<>();

        BaseFilterBean filter1 = new BaseFilterBean();
        filter1.id = "10"; filter1.name = "汽运自提";
        BaseFilterBean filter2 = new BaseFilterBean();
        filter2.id = "20"; filter2.name = "汽运送货";
        BaseFilterBean filter3 = new BaseFilterBean();
        filter3.id = "30"; filter3.name = "货权转移";
        BaseFilterBean filter4 = new BaseFilterBean();
        filter4.id = "40"; filter4.name = "船运自提";
        BaseFilterBean filter5 = new BaseFilterBean();
        filter5.id = "50"; filter5.name = "船运送货";
        BaseFilterBean filter6 = new BaseFilterBean();
        filter6.id = "60"; filter6.name = "铁运送货";

        firstFilters.add(filter1);
        firstFilters.add(filter2);
        firstFilters.add(filter3);
        firstFilters.add(filter4);
        firstFilters.add(filter5);
        firstFilters.add(filter6);

        secondFilters = new ArrayList<>();
        // Each preset's start date is today moved back by its span and formatted as yyyy-MM-dd.
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        calendar.add(Calendar.DATE, -7);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        BaseFilterBean filter7 = new BaseFilterBean();
        filter7.id = "1"; filter7.name = "1周内";
        filter7.startTime = df.format(calendar.getTime());
        secondFilters.add(filter7);

        // add changes the calendar in place, so it is reset to today before each preset. Without
        // the reset, the one-month preset would start seven days plus one month back.
        calendar.setTime(today);
        calendar.add(Calendar.MONTH, -1);
        BaseFilterBean filter8 = new BaseFilterBean();
        filter8.id = "2"; filter8.name = "1个月内";
        filter8.startTime = df.format(calendar.getTime());
        secondFilters.add(filter8);

        calendar.setTime(today);
        calendar.add(Calendar.MONTH, -6);
        BaseFilterBean filter9 = new BaseFilterBean();
        filter9.id = "3"; filter9.name = "6个月内";
        filter9.startTime = df.format(calendar.getTime());
        secondFilters.add(filter9);

        // The one-month preset is both the committed and the working default, and reset returns to
        // secondFilters.get(1), the same preset.
        selectSecond = filter8;
        selectSecondTmp = filter8;

        // Reset clears send types and custom dates, restores the one-month preset, closes the
        // panel and refreshes. It takes effect at once, without tv_ok.
        tv_reset.setOnClickListener(v -> {
            selectFirst.clear();
            selectFirstTmp.clear();
            selectSecond = selectSecondTmp = secondFilters.get(1);
            selectThirdTmp = selectThird = null;
            setFilterDialogView();
            filterDialogDismiss();

            refreshList();
        });

        // Applying copies the working choices into the committed fields, and selectThird takes the
        // working bean itself. The dismiss that follows gives the panel a fresh copy, so later
        // date picks don't change the committed range.
        tv_ok.setOnClickListener(v -> {
            selectFirst.clear();
            selectFirst.addAll(selectFirstTmp);
            selectSecond = selectSecondTmp;
            selectThird = selectThirdTmp;
            filterDialogDismiss();

            refreshList();
        });

        // Picking a date switches the working choice to a custom range: the preset is cleared and
        // the date is stored on the working custom bean, which is created on first use.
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

        // Works like the start picker but sets the end date; both pickers share one working bean,
        // so both ends can be set in turn.
        end_time.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), false);
            dialog.setOnClickListener(date -> {
                end_time.setText(date);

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
     * Refreshes the tab counts, then hands the same committed filters to each page. Called after
     * search, reset, apply and the refresh event.
     */
    public void refreshList() {
        getDeliverCount();
        getDispatchCount();

        StringBuilder sendTypeList = new StringBuilder();
        if (!selectFirst.isEmpty()) {
            for (BaseFilterBean bean : selectFirst) {
                sendTypeList.append(",").append(bean.id);
            }
            if (sendTypeList.length() > 0) {
                sendTypeList = sendTypeList.deleteCharAt(0);
            }
        }

        String startDate = null, endDate = null;
        if (selectSecond != null || selectThird != null) {
            startDate = selectSecond != null ? selectSecond.startTime : selectThird.startTime;
        }

        if (selectSecond != null || selectThird != null) {
            endDate = selectSecond != null ? selectSecond.endTime : selectThird.endTime;
        }

        // Dispatch pages are checked first; a fragment of neither type is skipped.
        for (Fragment fragment : tabFragments) {
            if (fragment instanceof DispatchPagerListFragment) {
                DispatchPagerListFragment disFragment = (DispatchPagerListFragment) fragment;
                disFragment.refreshLogisticsList(sendTypeList.toString(), startDate, endDate, keywords);
            } else if (fragment instanceof DeliverPagerListFragment) {
                DeliverPagerListFragment deliverFragment = (DeliverPagerListFragment) fragment;
                deliverFragment.refreshLogisticsList(sendTypeList.toString(), startDate, endDate, keywords);
            }
        }
    }

    private void setFilterDialogView() {
        // Both chip rows are rebuilt from scratch on each call, including calls from the chip
        // clicks themselves, so the colours always match the working selection.
        flow1.removeAllViews();
        for (BaseFilterBean bean : firstFilters) {
            // Membership is tested with the same bean instances taken from firstFilters, so
            // contains and remove find the chip's bean.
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
        for (BaseFilterBean bean : secondFilters) {
            // Presets are matched by id against the working preset; while a custom range is active
            // selectSecondTmp is null and no preset is highlighted.
            String selectId = selectSecondTmp != null ? selectSecondTmp.id : null;
            TextView text = getFlowTextData(bean, bean.id.equals(selectId));
            text.setOnClickListener(v -> {
                // Choosing a preset drops any working custom range, keeping the two kinds
                // exclusive.
                selectSecondTmp = bean;
                selectThirdTmp = null;
                setFilterDialogView();
            });
            flow2.addView(text);
        }
        // The date buttons show the working custom dates, or fall back to placeholder labels.
        start_time.setText(selectThirdTmp != null && selectThirdTmp.startTime != null ? selectThirdTmp.startTime : "开始时间");
        end_time.setText(selectThirdTmp != null && selectThirdTmp.endTime != null ? selectThirdTmp.endTime : "结束时间");
    }

    /**
     * Makes a chip for one option, styled by whether it is selected; padding is in pixels and text
     * size in dp.
     */
    private TextView getFlowTextData(BaseFilterBean bean, boolean selected) {
        TextView text = new TextView(getContext());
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

    @Override
    public void onMessageEvent(WHEvent event) {
        // Other event kinds are ignored.
        if (event.getStatus() == WHEvent.LOGISTICS_LIST_REFRESH) {
            refreshList();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open panel, discarding unapplied edits, and only otherwise leaves
        // the screen.
        if (filter_dialog.getVisibility() == View.VISIBLE) {
            filterDialogDismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets the working copies from the committed choices, then hides the panel.
     */
    private void filterDialogDismiss() {
        selectFirstTmp.clear();
        selectFirstTmp.addAll(selectFirst);
        selectSecondTmp = selectSecond;
        selectThirdTmp = null;
        if (selectThird != null) {
            // The custom range is copied into a new bean rather than shared, so date picks in the
            // panel do not change the committed range until they are applied.
            selectThirdTmp = new BaseFilterBean();
            selectThirdTmp.startTime = selectThird.startTime;
            selectThirdTmp.endTime = selectThird.endTime;
        }
        filter_dialog.setVisibility(View.GONE);
    }

}
