/*
 * Shows the user's invoices as a paged, searchable list with a slide-in filter panel for mailing
 * status and time range. Search text, committed filter choices and mCurrentPage feed
 * getInvoiceList, which builds a URL through OnlineService, fetches it with OkHttpUtils and either
 * replaces the adapter's data (page 1) or appends to it. The filter panel edits the pending copies
 * (the Tmp fields), which only become the committed selection when confirmed, while
 * filterDialogDismiss throws pending edits away. mRequestSeq makes only the newest request's
 * callback touch the list, so a slow older response cannot overwrite a newer query.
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
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.InvoiceListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.MyInvoiceAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 我的发票页面
 */
public class MyInvoiceFragment extends BaseFragment {
    /**
     * The same key carries the newInstance string and the InvoiceListBean handed to
     * InvoiceDetailFragment.
     */
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;   //标题
    private EditText search_edit;  //搜索框
    private ImageView edit_clear;  //清除文字
    private ImageView filter_view;  //筛选
    private RecyclerView invoice_list;  //发票列表

    private Animation inAnimation;  //动画
    private View filter_dialog; //筛选背景
    private View dialog_right;  //筛选窗口
    private TextView title1;  //标题1
    private TextView title2;  //标题2
    private FlowLayout flow1; //第一列
    private FlowLayout flow2;  //第二列
    private View customize_time;   //自定义时间
    private TextView tv_reset;  //重置
    private TextView tv_ok;  //确认

    /**
     * Next page to request, where 1 means the response replaces the list. It is reset to 1 on
     * every new search or filter and advanced only after a successful response.
     */
    private int mCurrentPage = 1;
    private int mRequestSeq;  //最近一次列表请求的序号
    private MyInvoiceAdapter adapter;

    private String keywords;  //关键词
    private List<BaseFilterBean> firstFilters; //第一列筛选数据
    private List<BaseFilterBean> secondFilters;
    private List<BaseFilterBean> selectFirst;  //已选择的筛选条件
    private BaseFilterBean selectSecond;  //已选择的时间
    private List<BaseFilterBean> selectFirstTmp;  //筛选窗口中待确认的筛选条件
    private BaseFilterBean selectSecondTmp;  //筛选窗口中待确认的时间

    public static MyInvoiceFragment newInstance(String str) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, str);
        MyInvoiceFragment tabContentFragment = new MyInvoiceFragment();
        tabContentFragment.setArguments(args);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoice_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Slides the panel in from one full width to the right of its resting place to its final
        // position.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        //动画的时间，可接受任意Long值
        inAnimation.setDuration(300);

        // Both lists must exist before getInvoiceList runs below, because it reads selectFirst.
        selectFirst = new ArrayList<>();
        selectFirstTmp = new ArrayList<>();
        mBackView = view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);

        search_edit = view.findViewById(R.id.search_edit);
        edit_clear = view.findViewById(R.id.edit_clear);
        filter_view = view.findViewById(R.id.filter_view);
        invoice_list = view.findViewById(R.id.invoice_list);

        filter_dialog = view.findViewById(R.id.filter_dialog);
        dialog_right = view.findViewById(R.id.dialog_right);
        title1 = view.findViewById(R.id.title1);
        title2 = view.findViewById(R.id.title2);
        flow1 = view.findViewById(R.id.flow1);
        flow2 = view.findViewById(R.id.flow2);
        customize_time = view.findViewById(R.id.customize_time);
        tv_reset = view.findViewById(R.id.tv_reset);
        tv_ok = view.findViewById(R.id.tv_ok);

        mTitleView.setText("我的发票");

        //自定义时间暂时隐藏
        customize_time.setVisibility(View.GONE);
        title1.setText("快递状态");
        title2.setText("按时间");

        setClickListener();
        setAdapter();
        // It can run before setFilterDialog because it only reads selectFirst and selectSecond,
        // which are still empty and null at this point.
        getInvoiceList();
        setFilterDialog();
        setEmptyView(R.mipmap.empty_invoice_bg, "您暂无发票信息呦");
    }

    private void setClickListener() {
        // Only the keyboard's search action commits the typed text as keywords. Typing alone does
        // not reload.
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keywords = search_edit.getText().toString().trim();
                mCurrentPage = 1;
                UIUtils.hideInputMethod(getActivity());
                getInvoiceList();
            }
            // Returning false leaves the default editor action handling in place.
            return false;
        });

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // Clearing the field, whether by hand or with the clear icon, drops the keyword
                // and reloads from page 1 right away.
                if (TextUtils.isEmpty(key)) {
                    edit_clear.setVisibility(View.GONE);
                    keywords = "";
                    mCurrentPage = 1;
                    getInvoiceList();
                } else {
                    edit_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        edit_clear.setOnClickListener(v -> {
            // The reload happens through the TextWatcher above, which sees the empty text.
            search_edit.setText("");
        });

        filter_view.setOnClickListener(v -> {
            // The chips are rebuilt from the pending selection before the slide animation starts.
            filter_dialog.setVisibility(View.VISIBLE);
            setFilterDialogView();
            dialog_right.startAnimation(inAnimation);
        });

        // Tapping the dimmed backdrop discards any unconfirmed choices.
        filter_dialog.setOnClickListener(v -> {
            filterDialogDismiss();
        });
    }


    private void setAdapter() {
        DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_8));
        invoice_list.addItemDecoration(itemDecoration);
        adapter = new MyInvoiceAdapter(getContext());
        adapter.bindToRecyclerView(invoice_list);
        // Load more calls getInvoiceList with the already advanced mCurrentPage, so it fetches the
        // page after the last one loaded.
        adapter.setOnLoadMoreListener(this::getInvoiceList, invoice_list);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            InvoiceListBean invoiceListBean = (InvoiceListBean) adapter.getItem(position);
            int viewId = view.getId();
            if (viewId == R.id.to_detail) {
                Request request = new Request(InvoiceDetailFragment.class);
                request.putExtra(EXTRA_CONTENT, invoiceListBean);
                startFragment(request);
            }
        });
    }

    private void setFilterDialog() {
        // Mailing-status options. The ids are what getInvoiceList puts into the type parameter.
        firstFilters = new ArrayList<>();
        BaseFilterBean bean1 = new BaseFilterBean();
        bean1.id = "10";
        bean1.name = "已邮寄";
        BaseFilterBean bean2 = new BaseFilterBean();
        bean2.id = "20";
        bean2.name = "未邮寄";
        firstFilters.add(bean1);
        firstFilters.add(bean2);

        secondFilters = new ArrayList<>();
        // Start times are computed once, when the view is created, relative to that moment rather
        // than the time of each request.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

        Date nowDate = calendar.getTime();
        BaseFilterBean bean3 = new BaseFilterBean();
        bean3.id = "0";
        bean3.name = "1周内";
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        bean3.startTime = df.format(calendar.getTime());
        // Resetting to nowDate after each offset keeps them from adding up. Without it, "3个月内"
        // would land four months back, after the one-month step.
        calendar.setTime(nowDate);

        BaseFilterBean bean4 = new BaseFilterBean();
        bean4.id = "1";
        bean4.name = "1个月内";
        calendar.add(Calendar.MONTH, -1);
        bean4.startTime = df.format(calendar.getTime());
        calendar.setTime(nowDate);

        BaseFilterBean bean5 = new BaseFilterBean();
        bean5.id = "2";
        bean5.name = "3个月内";
        calendar.add(Calendar.MONTH, -3);
        bean5.startTime = df.format(calendar.getTime());
        calendar.setTime(nowDate);

        BaseFilterBean bean6 = new BaseFilterBean();
        bean6.id = "3";
        bean6.name = "6个月内";
        calendar.add(Calendar.MONTH, -6);
        bean6.startTime = df.format(calendar.getTime());
        calendar.setTime(nowDate);

        BaseFilterBean bean7 = new BaseFilterBean();
        bean7.id = "4";
        bean7.name = "今年";
        // Calendar has already been reset to now, so this is the current year. For example, if
        // nowYear is 2024, "去年" spans 2023-01-01 00:00:00 to 2023-12-31 23:59:59.
        int nowYear = calendar.get(Calendar.YEAR);
        // This option and the rolling ones set no endTime, so getInvoiceList sends a null end date
        // for them.
        bean7.startTime = nowYear + "-01-01 00:00:00";

        BaseFilterBean bean8 = new BaseFilterBean();
        bean8.id = "5";
        bean8.name = "去年";
        bean8.startTime = (nowYear - 1) + "-01-01 00:00:00";
        bean8.endTime = (nowYear - 1) + "-12-31 23:59:59";

        BaseFilterBean bean9 = new BaseFilterBean();
        bean9.id = "6";
        bean9.name = "前年";
        bean9.startTime = (nowYear - 2) + "-01-01 00:00:00";
        bean9.endTime = (nowYear - 2) + "-12-31 23:59:59";

        secondFilters.add(bean3);
        secondFilters.add(bean4);
        secondFilters.add(bean5);
        secondFilters.add(bean6);
        secondFilters.add(bean7);
        secondFilters.add(bean8);
        secondFilters.add(bean9);

        tv_reset.setOnClickListener(v -> {
            // Clears both the committed and the pending state, so the panel reopens empty.
            selectFirst.clear();
            selectFirstTmp.clear();
            selectSecondTmp = null;
            selectSecond = null;
            setFilterDialogView();
            filterDialogDismiss();
            mCurrentPage = 1;
            getInvoiceList();
        });
        tv_ok.setOnClickListener(v -> {
            // The pending choices are committed before filterDialogDismiss, because that method
            // overwrites the Tmp fields with the committed ones. Reversing the order would lose
            // the user's picks.
            selectFirst.clear();
            selectFirst.addAll(selectFirstTmp);
            selectSecond = selectSecondTmp;
            filterDialogDismiss();
            mCurrentPage = 1;
            getInvoiceList();
        });
    }

    private void setFilterDialogView() {
        // Rebuilt from scratch on every tap, so chip styling always reflects selectFirstTmp and
        // selectSecondTmp.
        flow1.removeAllViews();
        for (BaseFilterBean bean : firstFilters) {
            // selectFirstTmp holds the same instances taken from firstFilters, so contains and
            // remove match these beans.
            boolean hasCon = selectFirstTmp.contains(bean);
            TextView tv = getFlowTextData(bean, hasCon);
            tv.setOnClickListener(v -> {
                // Status chips toggle on and off, so any number of them can be selected.
                if (selectFirstTmp.contains(bean)) {
                    selectFirstTmp.remove(bean);
                } else {
                    selectFirstTmp.add(bean);
                }
                setFilterDialogView();
            });
            flow1.addView(tv);
        }

        flow2.removeAllViews();
        for (BaseFilterBean bean : secondFilters) {
            String selectId = null;
            if (selectSecondTmp != null) {
                selectId = selectSecondTmp.id;
            }
            // A null selectId never equals a bean id, so nothing is highlighted until a time has
            // been picked.
            boolean hasCon = bean.id.equals(selectId);
            TextView tv = getFlowTextData(bean, hasCon);
            tv.setOnClickListener(v -> {
                // Time chips act as single choice. Tapping the selected one again keeps it, and
                // only reset clears it.
                selectSecondTmp = bean;
                setFilterDialogView();
            });
            flow2.addView(tv);
        }
    }

    private TextView getFlowTextData(BaseFilterBean bean, boolean hasCon) {
        TextView tv = new TextView(getContext());
        // Padding is given in raw pixels while the text size below is in dp.
        tv.setPadding(30, 10, 30, 10);
        if (hasCon) {
            tv.setTextColor(Color.parseColor("#FF2973E4"));
            tv.setBackgroundResource(R.drawable.bg_dbe9ff_corner_15);
        } else {
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setBackgroundResource(R.drawable.bg_f1f3f5_corner_15);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setText(bean.name);
        return tv;
    }

    private void getInvoiceList() {
        StringBuilder typeList = new StringBuilder();
        // A type is sent only when exactly one status is chosen. Picking both "已邮寄" and "未邮寄"
        // leaves typeList empty, which is the same as choosing none.
        if (!selectFirst.isEmpty() && selectFirst.size() == 1) {
            typeList.append(selectFirst.get(0).id);
        }
        String startDate = null;
        if (selectSecond != null) {
            startDate = selectSecond.startTime;
        }
        String endDate = null;
        if (selectSecond != null) {
            endDate = selectSecond.endTime;
        }
        String url = OnlineService.getInvoiceListUrl(mCurrentPage, typeList.toString(), keywords, startDate, endDate);
        // Every call gets a new number, and each callback compares its captured number against the
        // latest one.
        final int requestSeq = ++mRequestSeq;
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // mCurrentPage is not advanced on failure, so the next load more retries the same
                // page.
                adapter.loadMoreComplete();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // A response to a request that has since been superseded is ignored.
                if (requestSeq != mRequestSeq) {
                    return;
                }
                BasePageListBean<InvoiceListBean> bean = JSON.parseObject(data, new TypeReference<BasePageListBean<InvoiceListBean>>() {
                });
                // Page 1 replaces the data, and an empty result shows the empty view on a white
                // background.
                if (mCurrentPage == 1) {
                    adapter.setNewData(bean.results);
                    if (bean.results == null || bean.results.isEmpty()) {
                        adapter.setEmptyView(getEmptyView());
                        invoice_list.setBackgroundResource(R.color.white);
                    } else {
                        invoice_list.setBackgroundResource(R.color.color_f3f3f3);
                    }
                } else {
                    // On later pages an empty or null result adds nothing, but paging state is
                    // still updated below.
                    if (bean.results != null && !bean.results.isEmpty()) {
                        adapter.addData(bean.results);
                    }
                }
                // For example, with totalPage 3 and currentPage 3 the list stops offering more.
                // With currentPage 2 it stays open for page 3.
                if (bean.totalPage <= bean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Advanced only after the response is applied, so load more requests the next
                // page.
                mCurrentPage++;
            }
        });
    }

    private void filterDialogDismiss() {
        // Restores the pending state from the committed one, discarding unconfirmed edits. The
        // backdrop, the back key, confirm and reset all go through here.
        selectFirstTmp.clear();
        selectFirstTmp.addAll(selectFirst);
        selectSecondTmp = selectSecond;
        filter_dialog.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open filter panel first, and only leaves the page when the panel
        // is hidden.
        if (filter_dialog.getVisibility() == View.VISIBLE) {
            filterDialogDismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status bar text when this page's view is torn down.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
