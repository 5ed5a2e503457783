/*
 * Shows a paged, searchable list of orders so the user can pick one, then posts the chosen order
 * detail id through EventBus. Search keywords, a send-type filter chosen from a slide-in chip
 * panel and a page counter are kept in fields, and all of them feed getOrderList. That method
 * replaces the list for page 1 and appends to it for later pages. Running a search or picking a
 * filter resets the page to 1 and clears the selection before reloading. orderDetailId holds the
 * current choice, seeded from the "id" extra, and 0 means nothing is picked, which the OK button
 * refuses.
 */
package com.garvitor.fragment.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.SelectOrderListBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.order.adapter.SelectOrderAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.FlowLayout;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class SelectOrderFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private EditText search_edit;
    private ImageView edit_clear;
    private TextView seng_type_filter;
    private TextView tv_ok;
    private View filter_dialog;
    private FlowLayout filter_flow;
    private RecyclerView order_list;
    private SelectOrderAdapter adapter;

    /**
     * Send-type code sent with each request; the empty string is the "all" entry in sendTypeIds.
     */
    private String sendType = "";
    /**
     * Send-type code whose chip is drawn highlighted; filterDialogDismiss copies sendType back
     * into it.
     */
    private String sendTypeTmp = "";
    /**
     * Trimmed search text, updated only when the keyboard search action fires, not on every
     * keystroke.
     */
    private String keywords = "";

    /**
     * Currently chosen order detail id; 0 stands for no choice.
     */
    private long orderDetailId;
    /**
     * Next page to request; getOrderList increments it after each successful load.
     */
    private int mCurrentPage = 1;
    private Animation inAnimation;

    public static SelectOrderFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        SelectOrderFragment tabContentFragment = new SelectOrderFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_select_order, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> {
            finish();
        });
        mTitleView = view.findViewById(R.id.title);
        search_edit = view.findViewById(R.id.search_edit);
        edit_clear = view.findViewById(R.id.edit_clear);
        seng_type_filter = view.findViewById(R.id.seng_type_filter);
        tv_ok = view.findViewById(R.id.tv_ok);
        filter_dialog = view.findViewById(R.id.filter_dialog);
        filter_flow = view.findViewById(R.id.filter_flow);
        order_list = view.findViewById(R.id.order_list);

        mTitleView.setText("选择订单");
        // Defaults to 0, meaning no order is preselected, when the extra is missing.
        orderDetailId = getRequest().getLongExtra("id", 0);
        // Slides the filter chips down from one full own height above into place over 300 ms;
        // built once and replayed each time the panel opens.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                             Animation.RELATIVE_TO_SELF, 0,
                                             Animation.RELATIVE_TO_SELF, -1,
                                             Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(300);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        initView();
        setListener();
        getOrderList();
    }

    private void initView() {
        // The adapter is given the starting id; later taps update it through
        // setSelectOrderDetailId.
        adapter = new SelectOrderAdapter(getContext(), orderDetailId);
        LinearLayoutManager ly = new LinearLayoutManager(getContext());
        ly.setOrientation(LinearLayoutManager.VERTICAL);
        order_list.setLayoutManager(ly);
        RecyclerView.ItemDecoration dividerItemDecoration =
                new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        ((MyDividerItemDecoration) dividerItemDecoration).setDrawable(
                getContext().getResources().getDrawable(R.drawable.bg_transparent_10));
        order_list.addItemDecoration(dividerItemDecoration);
        adapter.bindToRecyclerView(order_list);
        // Reaching the end of the list calls getOrderList again, which asks for mCurrentPage as
        // already advanced by the previous success.
        adapter.setOnLoadMoreListener(() -> getOrderList(), order_list);
        // A tap only records the selection; nothing is returned until the OK button is pressed.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            SelectOrderListBean bean = (SelectOrderListBean) adapter.getItem(position);
            orderDetailId = bean.orderDetailId;
            this.adapter.setSelectOrderDetailId(orderDetailId);
        });
        initFilterFlow();
    }

    private void initFilterFlow() {
        // All chips are removed and rebuilt so each one's style matches the current sendTypeTmp.
        filter_flow.removeAllViews();
        for (int i = 0; i < sendTypes.length; i++) {
            // Copied to a local so each click lambda keeps its own code.
            String sendTypeId = sendTypeIds[i];
            TextView text = getFilterFlowView(sendTypeId, sendTypes[i]);
            text.setOnClickListener(view -> {
                sendTypeTmp = sendTypeId;
                sendType = sendTypeId;
                // Rebuilding from inside a chip's own click handler moves the highlight to the
                // chip just chosen.
                initFilterFlow();
                filter_dialog.setVisibility(View.GONE);
                //刷新订单数据
                mCurrentPage = 1;
                // Clearing the choice means the OK button cannot return an id picked under the
                // previous filter until a new row is tapped.
                orderDetailId = 0;
                getOrderList();
            });
            filter_flow.addView(text);
        }
    }

    /**
     * Labels and codes are matched by index, so both arrays must keep the same length and order;
     * index 0 pairs the "all" label with the empty code.
     */
    private static final String[] sendTypes = {"全部", "汽运自提", "汽运送货", "货权转移", "船运自提", "船运送货", "铁运送货"};
    private static final String[] sendTypeIds = {"", "10", "20", "30", "40", "50", "60"};

    private TextView getFilterFlowView(String sendTypeId, String value) {
        TextView text = new TextView(getContext());
        text.setPadding(30, 10, 30, 10);
        // Highlighted when this chip's code equals sendTypeTmp; for example, chip "20" gets the
        // blue style after 汽运送货 is picked.
        if (sendTypeTmp.equals(sendTypeId)) {
            text.setTextColor(Color.parseColor("#FF2973E4"));
            text.setBackgroundResource(R.drawable.bg_dbe9ff_corner_15);
        } else {
            text.setTextColor(Color.parseColor("#333333"));
            text.setBackgroundResource(R.drawable.bg_f1f3f5_corner_15);
        }
        text.setText(value);
        return text;
    }

    private void setListener() {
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
                // The clear icon is shown only while the box has text.
                if (TextUtils.isEmpty(key)) {
                    edit_clear.setVisibility(View.GONE);
                } else {
                    edit_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Clearing the text does not reload the list, and keywords keeps its last searched value
        // until the next search action.
        edit_clear.setOnClickListener(view -> {
            if (filter_dialog.getVisibility() == View.VISIBLE) {
                filterDialogDismiss();
            }
            search_edit.setText("");
        });

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key triggers a reload; returning false leaves the event
                // unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywords = search_edit.getText().toString().trim();
                    //刷新订单数据
                    mCurrentPage = 1;
                    orderDetailId = 0;
                    UIUtils.hideInputMethod(getActivity());
                    getOrderList();
                }
                return false;
            }
        });

        search_edit.setOnClickListener(view -> {
            if (filter_dialog.getVisibility() == View.VISIBLE) {
                filterDialogDismiss();
            }
        });

        // The filter button toggles the panel, and opening it plays the slide-in animation on the
        // chips only.
        seng_type_filter.setOnClickListener(view -> {
            if (filter_dialog.getVisibility() == View.VISIBLE) {
                filterDialogDismiss();
            } else {
                filter_dialog.setVisibility(View.VISIBLE);
                filter_flow.startAnimation(inAnimation);
            }
        });

        // Tapping the panel background closes it without changing the applied filter.
        filter_dialog.setOnClickListener(view -> {
            filterDialogDismiss();
        });

        tv_ok.setOnClickListener(v -> {
            // 0 means no order is chosen yet, either from the start without an id extra or after a
            // search or filter reset.
            if (orderDetailId == 0) {
                ToastUtils.show(getContext(), "请选择订单");
                return;
            }
            EventBus.getDefault()
                    .post(new WHEventWithData(WHEventWithData.SELECT_ORDER_BACK, orderDetailId));
            finish();
        });
    }

    private void getOrderList() {
        // Page, keywords and send type all go into the URL, so those fields must be set before
        // this call.
        String url = OnlineService.getApplyDeliverOrderListUrl(mCurrentPage, keywords, sendType);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
                // Only a load-more request needs the adapter's loading state ended; a failed first
                // page leaves the current list unchanged.
                if (mCurrentPage > 1) {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<SelectOrderListBean> orderBean =
                        JSON.parseObject(data, new TypeReference<BasePageListBean<
                                                                 SelectOrderListBean>>() {
                                         });
                // Page 1 replaces the list and later pages append to it; a null results on a later
                // page is skipped.
                if (mCurrentPage == 1) {
                    adapter.setNewData(orderBean.results);

                } else {
                    if (null != orderBean.results) {
                        adapter.addData(orderBean.results);
                    }
                }
                // When the server's current page has reached the total, for example currentPage 3
                // of totalPage 3, load-more is ended; otherwise it stays enabled for the next
                // page.
                if (orderBean.totalPage <= orderBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // Advanced only on success, so a failed load-more asks for the same page again.
                mCurrentPage++;
            }
        });
    }

    private void filterDialogDismiss() {
        // Drops any pending highlight by resetting it to the filter actually applied.
        sendTypeTmp = sendType;
        filter_dialog.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the light status-bar text that onViewCreated switched to dark.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
