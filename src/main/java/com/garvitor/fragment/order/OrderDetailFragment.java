/*
 * Shows one order's status, expiry countdown and action buttons, and hosts two child panes, order
 * info and dispatch records, switched by a tab strip. Loading runs as a chain: getOrderDetail
 * fills detailBean, then starts getDispatchList and renders with setData, and the dispatch reply
 * later feeds setDispatch. detailBean and dispatchList are the shared state the renderers read,
 * and both panes must exist before the first reply arrives, so onViewCreated adds them before
 * fetching. Actions that change the order post to the server and rerun the chain, and bus events
 * and the dispatch pane can trigger the same reload.
 */
package com.garvitor.fragment.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.bean.DispatchListBean;
import com.garvitor.bean.OrderDetailBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class OrderDetailFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    private OrderDetailBean detailBean;
    private List<DispatchListBean> dispatchList;
    /**
     * Read from the request's "content" extra, 0 when absent; every reload builds the detail URL
     * from it.
     */
    private long orderId = 0;
    private View mBackView;
    private TextView mTitleView;
    private TextView mMoreView;
    private TextView order_status;
    private TextView expire_days;
    private TextView order_status_hint;
    private View tab_view;
    private TextView info1;
    private TextView info2;
    private View indicator1;
    private View indicator2;
    private View bottom_control;
    private TextView complete;
    private TextView btn_apply;
    private TextView btn_delay;
    private TextView btn_price_lock;
    /**
     * Child manager holding both panes; tab clicks and setDispatch switch them with show/hide, so
     * neither pane is destroyed and the dispatch rows stay bound between switches.
     */
    private FragmentManager fragmentManager;
    private OrderInfoFragment orderInfoFragment;
    private ExpressInfoFragment expressInfoFragment;
    private List<String> tabIndicators;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_order_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dark status-bar icons while this screen is shown; onDestroyView switches them back.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("订单详情");
        mMoreView = view.findViewById(R.id.more);
        mMoreView.setVisibility(View.VISIBLE);
        mMoreView.setText("");
        mMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_order_kefu, 0);
        // Must be read before getOrderDetail below, which builds its URL from it.
        orderId = getRequest().getLongExtra(EXTRA_CONTENT, 0);
        order_status = view.findViewById(R.id.order_status);
        expire_days = view.findViewById(R.id.expire_days);
        order_status_hint = view.findViewById(R.id.order_status_hint);
        tab_view = view.findViewById(R.id.tab_view);
        info1 = view.findViewById(R.id.info1);
        info2 = view.findViewById(R.id.info2);
        indicator1 = view.findViewById(R.id.indicator1);
        indicator2 = view.findViewById(R.id.indicator2);
        bottom_control = view.findViewById(R.id.bottom_control);
        complete = view.findViewById(R.id.complete);
        btn_apply = view.findViewById(R.id.btn_apply);
        btn_delay = view.findViewById(R.id.btn_delay);
        btn_price_lock = view.findViewById(R.id.btn_price_lock);
        // Order matters: initContent creates the panes and fragmentManager, which the click
        // handlers and both network callbacks use, so it runs before setClickListener and
        // getOrderDetail.
        initContent();
        setClickListener();
        getOrderDetail();
    }

    /**
     * Adds both panes to the same container in one transaction, with order info shown and dispatch
     * hidden; the int given to each newInstance only goes into that pane's arguments.
     */
    private void initContent() {
        orderInfoFragment = OrderInfoFragment.newInstance(0);
        expressInfoFragment = ExpressInfoFragment.newInstance(1);
        fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.info_fragment, orderInfoFragment);
        fragmentTransaction.add(R.id.info_fragment, expressInfoFragment);
        fragmentTransaction.show(orderInfoFragment);
        fragmentTransaction.hide(expressInfoFragment);
        fragmentTransaction.commit();
    }

    private void setClickListener() {
        // Each tab handler recolors both labels, swaps the indicators and swaps the panes
        // together, so the strip and the visible pane stay in step.
        info1.setOnClickListener(v -> {
            info1.setTextColor(getContext().getResources().getColor(R.color.color_2973E4));
            info2.setTextColor(getContext().getResources().getColor(R.color.color_333333));
            indicator1.setVisibility(View.VISIBLE);
            indicator2.setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(orderInfoFragment);
            fragmentTransaction.hide(expressInfoFragment);
            fragmentTransaction.commit();
        });
        info2.setOnClickListener(v -> {
            info1.setTextColor(getContext().getResources().getColor(R.color.color_333333));
            info2.setTextColor(getContext().getResources().getColor(R.color.color_2973E4));
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(expressInfoFragment);
            fragmentTransaction.hide(orderInfoFragment);
            fragmentTransaction.commit();
        });
        mMoreView.setOnClickListener(v -> startActivity(new Intent(getActivity(), ServiceCenterActivity.class)));
        // The action buttons read detailBean, which only a successful getOrderDetail fills, and
        // setData decides whether they are visible.
        btn_price_lock.setOnClickListener(v -> pkOrderPriceLock(detailBean.orderId));
        complete.setOnClickListener(v -> orderComplete());
        // The take-apply screen receives the orderDetailId of the first product line only.
        btn_apply.setOnClickListener(v -> {
            Request request = new Request(TakeApplyFragment.class);
            request.putExtra(EXTRA_CONTENT, detailBean.list.get(0).orderDetailId);
            startFragment(request);
        });
        btn_delay.setOnClickListener(v -> {
            Request request = new Request(SendDelayApplyFragment.class);
            request.putExtra("id", detailBean.orderId);
            request.putExtra("expire", detailBean.expireDate);
            startFragment(request);
        });
    }

    /**
     * Public entry used by the dispatch pane and by LOGISTICS_LIST_REFRESH; it reruns the whole
     * load chain.
     */
    public void refreshData() {
        getOrderDetail();
    }

    /**
     * The dispatch request is only issued from this success callback because its URL needs
     * detailBean.orderCode, which is known only after the detail is parsed.
     */
    final void getOrderDetail() {
        String url = OnlineService.getOrderDetailUrl(orderId);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String message) {
                ToastUtils.show(getContext(), message);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                detailBean = JSON.parseObject(data, OrderDetailBean.class);
                getDispatchList();
                setData();
            }
        });
    }

    /**
     * Skipped when orderCode is empty, in which case the tab strip and dispatch rows keep whatever
     * the previous load left.
     */
    public void getDispatchList() {
        if (!TextUtils.isEmpty(detailBean.orderCode)) {
            String url = OnlineService.getOrderDispatchListUrl(detailBean.orderCode);
            OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
                @Override
                public void onWhFailure(Call call, String message) {
                    ToastUtils.show(getContext(), message);
                }

                @Override
                public void onWhSuccess(Call call, String data) {
                    dispatchList = JSON.parseObject(data, new TypeReference<List<DispatchListBean>>() {
                    });
                    setDispatch();
                }
            });
        }
    }


    /**
     * Derives the status label and hint from detailBean.status, then the expiry countdown and
     * which bottom buttons show. The defaults equal the 10/20/60 case, so a status code not listed
     * renders with that label.
     */
    private void setData() {
        String status = "已提交";
        String statusHint = "您的订单已经提交，业务人员正在处理中，请等待！";
        switch (detailBean.status) {
            case "10":
            case "20":
            case "60":
                status = "已提交";
                statusHint = "您的订单已经提交，业务人员正在处理中，请等待！";
                break;
            case "30":
                status = "已生效";
                statusHint = "您的订单已经生效，请发起提货申请！";
                break;
            case "40":
                status = "发货中";
                statusHint = "您的订单正在发货中......";
                break;
            case "50":
            case "80":
                status = "已完成";
                statusHint = "您的订单已经完成";
                break;
            case "70":
                status = "已取消";
                statusHint = "您的订单已经取消！";
                break;
            // Status 90 clears the hint, and the check further down then hides the hint view.
            case "90":
                status = "已过期";
                statusHint = "";
                break;
        }
        // A parse failure hides the countdown rather than leaving one from an earlier render.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sf.parse(detailBean.expireDate);
            long expireTime = date.getTime();
            long todayTime = new Date().getTime();
            // Show the remaining days only when the order expires within three days
            if (expireTime - todayTime <= 3 * 24 * 60 * 60 * 1000L && expireTime > todayTime) {
                expire_days.setVisibility(View.VISIBLE);
                // Partial days round up: 36 hours left is 129,600,000 ms, divided by 86,400,000
                // gives 1.5, and ceil gives 2, so the label shows 2 days.
                long days = new Double(Math.ceil((expireTime - todayTime) / (24 * 60 * 60 * 1000f))).longValue();
                expire_days.setText("(剩余" + days + "天)");
            } else {
                expire_days.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            expire_days.setVisibility(View.GONE);
        }

        // The bar and every button start hidden on each render, and the branches below only switch
        // views on, so a reload after a state change drops buttons that no longer apply.
        bottom_control.setVisibility(View.GONE);
        btn_price_lock.setVisibility(View.GONE);
        complete.setVisibility(View.GONE);
        btn_delay.setVisibility(View.GONE);
        btn_apply.setVisibility(View.GONE);
        // Status 30 with transType 20 and biddingDeductStatus 10 or 20 takes precedence: it
        // overrides the switch's label, shows only the price-lock button, and skips setController.
        if (("30".equals(detailBean.status)) && "20".equals(detailBean.transType) && ("10".equals(detailBean.biddingDeductStatus) || "20".equals(detailBean.biddingDeductStatus))) {
            status = "待支付";
            statusHint = "您的订单尚未锁定货款！";
            bottom_control.setVisibility(View.VISIBLE);
            btn_price_lock.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(detailBean.auditBusinessType)) {
                bottom_control.setVisibility(View.VISIBLE);
            }
        } else if ("30".equals(detailBean.status) || "40".equals(detailBean.status)) {
            setController();
        }

        order_status.setText(status);
        if (TextUtils.isEmpty(statusHint)) {
            order_status_hint.setVisibility(View.GONE);
        } else {
            order_status_hint.setVisibility(View.VISIBLE);
            order_status_hint.setText(statusHint);
        }
        // The order info pane receives the detail here; the dispatch pane only receives it later,
        // in setDispatch.
        orderInfoFragment.setData(detailBean);
        // Runs last so that role gating can hide a bar the rules above made visible.
        setRoleView();
    }

    /**
     * For any role other than 0 or 1 the whole bottom bar is hidden, taking every action button
     * with it; roles 0 and 1 keep what setData chose.
     */
    private void setRoleView() {
        int role = App.getUserRole();
        if (role != 0 && role != 1 && bottom_control.getVisibility() == View.VISIBLE) {
            bottom_control.setVisibility(View.GONE);
        }
    }

    /**
     * With no dispatch records the tab strip is hidden and the order info pane is forced visible,
     * so the user cannot be left on an empty dispatch pane with no tab to leave it. The list, even
     * when null, is still handed to the pane.
     */
    private void setDispatch() {
        if (dispatchList == null || dispatchList.isEmpty()) {
            tab_view.setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(orderInfoFragment);
            fragmentTransaction.hide(expressInfoFragment);
            fragmentTransaction.commit();
        } else {
            tab_view.setVisibility(View.VISIBLE);
        }
        expressInfoFragment.setData(detailBean, dispatchList);
    }

    private void setController() {
        // Sums billApplyWeight over all product lines; the apply button needs this total below
        // purchaseWeight. For example, a purchase of 10 with lines of 4 and 3 gives 7, compareTo
        // returns -1 and the button shows; at exactly 10 it returns 0 and the button stays hidden.
        BigDecimal billApplyWeight = BigDecimal.ZERO;
        for (OrderDetailBean.OrderProductBean bean : detailBean.list) {
            billApplyWeight = billApplyWeight.add(bean.billApplyWeight);
        }
        // Besides the weight, the apply button requires auditBusinessType 10 or empty, an
        // orderType other than 40, and distributionType 10, 20 or 30.
        if (("10".equals(detailBean.auditBusinessType) || TextUtils.isEmpty(detailBean.auditBusinessType)) && !"40".equals(detailBean.orderType) && billApplyWeight.compareTo(detailBean.purchaseWeight) == -1 && ("10".equals(detailBean.distributionType) || "20".equals(detailBean.distributionType) || "30".equals(detailBean.distributionType))) {
            bottom_control.setVisibility(View.VISIBLE);
            btn_apply.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(detailBean.auditBusinessType)) {
            bottom_control.setVisibility(View.VISIBLE);
        }
        // The complete button appears only for status 40 orders whose isClose flag is set.
        if ("40".equals(detailBean.status) && detailBean.isClose) {
            bottom_control.setVisibility(View.VISIBLE);
            complete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the order on the server; on success it refetches this screen and posts
     * ORDER_LIST_REFRESH for other screens listening for that event.
     */
    private void orderComplete() {
        String url = OnlineService.getOrderCloseUrl();
        JSONObject object = new JSONObject();
        object.put("orderId", detailBean.orderId);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String message) {
                ToastUtils.show(getContext(), message);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "订单已完成");
                getOrderDetail();
                EventBus.getDefault().post(new WHEvent(WHEvent.ORDER_LIST_REFRESH));
            }
        });
    }

    /**
     * The orderId parameter shadows the field, and the caller passes detailBean.orderId. The
     * listener is attached before the dialog is shown, only a tv_ok click sends the lock request,
     * and its success reloads the same way orderComplete does.
     */
    private void pkOrderPriceLock(long orderId) {
        CommTipDialog dialog = new CommTipDialog(getContext());
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                String url = OnlineService.getPKOrderPriceLockUrl();
                JSONObject object = new JSONObject();
                object.put("orderId", orderId);
                OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String message) {
                        ToastUtils.show(getContext(), message);
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        ToastUtils.show(getContext(), "已锁定货款");
                        getOrderDetail();
                        EventBus.getDefault().post(new WHEvent(WHEvent.ORDER_LIST_REFRESH));
                    }
                });
            }
        });
        dialog.show();
        dialog.setContent("确定锁定货款？");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    /**
     * LOGISTICS_LIST_REFRESH refetches everything, whereas the role refresh only re-renders from
     * the stored detailBean without a request.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        if (event.getStatus() == WHEvent.LOGISTICS_LIST_REFRESH) {
            refreshData();
        }else if (event.getStatus() == WHEvent.USER_ROLE_REFRESH){
            // Re-applies the status rules and role gating once the detail has loaded.
            if (detailBean != null) {
                setData();
            }
        }
    }
}
