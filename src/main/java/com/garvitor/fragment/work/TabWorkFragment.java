/*
 * Builds the signed-in user's work tab: a header with avatar, name, company and default address;
 * masked finance and order summaries; order and logistics count badges; short invoice, car and
 * refund previews; and a grid of extra functions chosen by user role. onViewCreated binds every
 * view, wires the click handlers, fills the role grid and sets up the lists. Each onResume (and
 * each pull-to-refresh) calls setUserData, which either fires a set of independent HTTP requests
 * or resets the screen to the logged-out state. Each response callback stores its result in a
 * field or in App and redraws only the part of the screen that depends on it. Most navigation
 * handlers first check App.isLogin and send logged-out users to the login flow instead.
 */
package com.garvitor.fragment.work;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.bean.AddressInfo;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.CarListBean;
import com.garvitor.bean.ControlListBean;
import com.garvitor.bean.FinanceInfoBean;
import com.garvitor.bean.InvoiceListBean;
import com.garvitor.bean.OrderCountBean;
import com.garvitor.bean.RefundListBean;
import com.garvitor.bean.UserInfo;
import com.garvitor.dialog.AddCompanyInfoDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.ChangeCompanyFragment;
import com.garvitor.fragment.MessagesFragment;
import com.garvitor.fragment.logistics.LogisticsListFragment;
import com.garvitor.fragment.order.OrderListFragment;
import com.garvitor.fragment.work.adapter.WordCarAdapter;
import com.garvitor.fragment.work.adapter.WordInvoiceAdapter;
import com.garvitor.fragment.work.adapter.WorkControlListAdapter;
import com.garvitor.fragment.work.adapter.WorkRefundAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.FeaturesUtils;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.SharedPreferencesUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.MyListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 功能表
 */
public class TabWorkFragment extends BaseFragment {

    /**
     * Argument key for newInstance, and also the extra key used when passing an invoice bean, a
     * refund id or a member id to detail fragments.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Preference keys for the two eye toggles; each stores whether that block shows real figures,
     * and reads default to true (shown).
     */
    private static final String ASSETS_SHOW = "account_assets";
    private static final String SUMMARY_SHOW  = "order_summary";

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView setting;
    private ImageView salesman_center;
    private ImageView service_center;
    private View message_center;
    private View user_view;
    private ImageView user_icon;
    private TextView msg_num;
    private TextView user_name;
    private TextView company_name;
    private TextView default_address;
    private TextView company_change;

    private ImageView assets_visible;
    private TextView to_assets_detail;
    private TextView symbol1;
    private TextView symbol2;
    private TextView symbol3;
    private TextView symbol4;
    private TextView account_balance;
    private TextView available_balance;
    private TextView credit_total;
    private TextView overdue_amount;

    private ImageView order_visible;
    private TextView to_order_summary_detail;
    private TextView execute_order;
    private View expire_order_view;
    private TextView expire_order;
    private View finish_order_view;
    private TextView finish_order;
    private TextView to_send_order;

    private TextView order_all;
    private View order_view1;
    private View order_view2;
    private View order_view3;
    private View order_view4;
    private View order_view5;
    private TextView order_num1;
    private TextView order_num2;
    private TextView order_num3;
    private TextView order_num4;
    private View logistics_layout;
    private View invoice_layout;
    private View car_layout;
    private View refund_layout;

    private View logistics_view1;
    private View logistics_view2;
    private View logistics_view3;
    private View logistics_view4;
    private View logistics_view5;
    private TextView logistics_all;
    private TextView logistics_num1;
    private TextView logistics_num2;
    private TextView logistics_num3;
    private TextView logistics_num4;

    private TextView invoice_all;
    private RecyclerView invoice_list;
    private TextView car_all;
    private RecyclerView car_list;
    private TextView refund_all;
    private MyListView refund_list;

    private View other_control;
    private RecyclerView other_recyclerview;
    private WorkControlListAdapter otherAdapter;

    /**
     * Function-grid item lists for user roles 0 to 3, built once in setOtherFunctionDate;
     * setRoleView hands one of them to otherAdapter. The lists share the same bean instances.
     */
    private List<ControlListBean> role0;
    private List<ControlListBean> role1;
    private List<ControlListBean> role2;
    private List<ControlListBean> role3;

    /**
     * Last default address returned by getDefaultAddress; setUserInfo only shows the address line
     * when this is non-null. It is cleared on logout.
     */
    private AddressInfo.Results defaultAddress;

    private WordInvoiceAdapter invoiceAdapter;
    private WordCarAdapter carAdapter;
    private WorkRefundAdapter refundAdapter;

    /**
     * Cached results of the latest finance, order-count and dispatch-count responses, read by
     * setAssetsSummaryData. A null financeInfo or orderCount makes that method show zero figures
     * instead.
     */
    private FinanceInfoBean financeInfo;
    private OrderCountBean orderCount;
    private BigDecimal sendWeight;

    /**
     * Stores the given text in the arguments bundle under EXTRA_CONTENT; the framework keeps it
     * across re-creation.
     */
    public static TabWorkFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        TabWorkFragment fragment = new TabWorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached here; the fragment framework
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tab_work, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        setting = view.findViewById(R.id.setting);
        salesman_center = view.findViewById(R.id.salesman_center);
        service_center = view.findViewById(R.id.service_center);
        message_center = view.findViewById(R.id.message_center);
        user_view = view.findViewById(R.id.user_view);
        user_icon = view.findViewById(R.id.user_icon);
        msg_num = view.findViewById(R.id.msg_num);
        user_name = view.findViewById(R.id.user_name);
        company_name = view.findViewById(R.id.company_name);
        default_address = view.findViewById(R.id.default_address);
        company_change = view.findViewById(R.id.company_change);

        assets_visible = view.findViewById(R.id.assets_visible);
        to_assets_detail = view.findViewById(R.id.to_assets_detail);
        symbol1 = view.findViewById(R.id.symbol1);
        symbol2 = view.findViewById(R.id.symbol2);
        symbol3 = view.findViewById(R.id.symbol3);
        symbol4 = view.findViewById(R.id.symbol4);
        account_balance = view.findViewById(R.id.account_balance);
        available_balance = view.findViewById(R.id.available_balance);
        credit_total = view.findViewById(R.id.credit_total);
        overdue_amount = view.findViewById(R.id.overdue_amount);

        order_visible = view.findViewById(R.id.order_visible);
        to_order_summary_detail = view.findViewById(R.id.to_order_summary_detail);
        execute_order = view.findViewById(R.id.execute_order);
        expire_order_view = view.findViewById(R.id.expire_order_view);
        expire_order = view.findViewById(R.id.expire_order);
        finish_order_view = view.findViewById(R.id.finish_order_view);
        finish_order = view.findViewById(R.id.finish_order);
        to_send_order = view.findViewById(R.id.to_send_order);

        order_all = view.findViewById(R.id.order_all);
        order_view1 = view.findViewById(R.id.order_view1);
        order_view2 = view.findViewById(R.id.order_view2);
        order_view3 = view.findViewById(R.id.order_view3);
        order_view4 = view.findViewById(R.id.order_view4);
        order_view5 = view.findViewById(R.id.order_view5);
        order_num1 = view.findViewById(R.id.order_num1);
        order_num2 = view.findViewById(R.id.order_num2);
        order_num3 = view.findViewById(R.id.order_num3);
        order_num4 = view.findViewById(R.id.order_num4);

        logistics_layout = view.findViewById(R.id.logistics_layout);
        invoice_layout = view.findViewById(R.id.invoice_layout);
        car_layout = view.findViewById(R.id.car_layout);
        refund_layout = view.findViewById(R.id.refund_layout);

        logistics_all = view.findViewById(R.id.logistics_all);
        logistics_view1 = view.findViewById(R.id.logistics_view1);
        logistics_view2 = view.findViewById(R.id.logistics_view2);
        logistics_view3 = view.findViewById(R.id.logistics_view3);
        logistics_view4 = view.findViewById(R.id.logistics_view4);
        logistics_view5 = view.findViewById(R.id.logistics_view5);
        logistics_num1 = view.findViewById(R.id.logistics_num1);
        logistics_num2 = view.findViewById(R.id.logistics_num2);
        logistics_num3 = view.findViewById(R.id.logistics_num3);
        logistics_num4 = view.findViewById(R.id.logistics_num4);

        invoice_all = view.findViewById(R.id.invoice_all);
        invoice_list = view.findViewById(R.id.invoice_list);

        car_all = view.findViewById(R.id.car_all);
        car_list = view.findViewById(R.id.car_list);

        refund_all = view.findViewById(R.id.refund_all);
        refund_list = view.findViewById(R.id.refund_list);

        other_control = view.findViewById(R.id.other_control);
        other_recyclerview = view.findViewById(R.id.other_recyclerview);

        // Order matters: setOtherFunctionDate calls setRoleView, which toggles layouts bound
        // above, and setList needs the list views to exist. Data loading happens later, in
        // onResume.
        setClickListener();

        setOtherFunctionDate();

        setList();
    }

    /**
     * Sets up the invoice and car RecyclerViews with adapters and click handlers, and the refund
     * list's click handler. The refund adapter itself is only created when getRefundList succeeds.
     */
    private void setList() {
        // Each list gets its own decoration instance with a transparent drawable, which only adds
        // spacing between items. The cast is needed because the variable is typed as the base
        // ItemDecoration.
        RecyclerView.ItemDecoration decoration1 = new MyDividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        ((MyDividerItemDecoration)decoration1).setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_6));
        RecyclerView.ItemDecoration decoration2 = new MyDividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        ((MyDividerItemDecoration)decoration2).setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_6));
        invoice_list.addItemDecoration(decoration1);
        car_list.addItemDecoration(decoration2);

        carAdapter = new WordCarAdapter(getContext());
        carAdapter.bindToRecyclerView(car_list);
        // Cars with an empty carStatus only raise a toast. Otherwise the car detail screen opens
        // with carBuyerId passed under "id".
        carAdapter.setOnItemClickListener((adapter, view, position) -> {
            CarListBean bean = carAdapter.getItem(position);
            if (TextUtils.isEmpty(bean.carStatus)) {
                ToastUtils.show(getContext(), "当前车辆异常");
                return;
            }
            Request request = new Request(CarDetailInfoFragment.class);
            request.putExtra("id", bean.carBuyerId);
            startFragment(request);
        });

        invoiceAdapter = new WordInvoiceAdapter(getContext());
        invoiceAdapter.bindToRecyclerView(invoice_list);
        invoiceAdapter.setOnItemClickListener((adapter, view, position) -> {
            InvoiceListBean bean = invoiceAdapter.getItem(position);
            Request request = new Request(InvoiceDetailFragment.class);
            request.putExtra(EXTRA_CONTENT, bean);
            startFragment(request);
        });
        // Only taps on the invoice_track child react. They open the express map with the invoice's
        // expressNum under "num"; other child views are ignored.
        invoiceAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            InvoiceListBean bean = invoiceAdapter.getItem(position);
            if (view.getId() == R.id.invoice_track) {
                Request request = new Request(InvoiceExpressMapFragment.class);
                request.putExtra("num", bean.expressNum);
                startFragment(request);
            }
        });

        // Reads the bean from whichever refundAdapter the latest successful getRefundList
        // installed, then passes only its refundId to the detail screen.
        refund_list.setOnItemClickListener((parent, view, position, id) -> {
            RefundListBean bean = (RefundListBean) refundAdapter.getItem(position);
            Request request = new Request(RefundDetailFragment.class);
            request.putExtra(EXTRA_CONTENT, bean.refundId);
            startFragment(request);
        });
    }

    /**
     * Turns an unread count into the badge text. Negative values are clamped to 0, and 0 hides the
     * badge. Values over 99 show "99+", so 150 becomes "99+" and 7 becomes "7".
     */
    public void setMessageCount(int count) {
        if (count <= 0) count = 0;
        String countStr;
        if (count>99) {
            countStr = "99+";
        } else {
            countStr = ""+count;
        }
        if (count==0) {
            msg_num.setVisibility(View.GONE);
        } else {
            msg_num.setVisibility(View.VISIBLE);
            msg_num.setText(countStr);
        }
    }

    /**
     * Wires every header, summary and section button. Apart from the settings and service-center
     * buttons, each handler checks App.isLogin and calls FeaturesUtils.startLoginFragment when the
     * user is logged out.
     */
    private void setClickListener() {
        // Pull-to-refresh reruns onResume, so it reloads everything that setUserData loads. The
        // spinner is stopped in the getCarList callbacks, or right away in setUserData when logged
        // out.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            onResume();
        });
        setting.setOnClickListener(v -> startFragment(SettingFragment.class));
        salesman_center.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(MySalesmanFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        service_center.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
        });
        message_center.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(MessagesFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        user_view.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(AccountInfoFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        // Uses the same test as setUserInfo. When the placeholder company text is showing (no
        // companies, empty customerName, or a customerName that looks like a mobile number), the
        // tap silently does nothing.
        company_name.setOnClickListener(v -> {
            if (App.isLogin()) {
                UserInfo userInfo = App.getUserInfo();
                if (userInfo.companyList==null || userInfo.companyList.isEmpty()
                        || TextUtils.isEmpty(userInfo.customerName) || StringUtils.isMobileNumber(userInfo.customerName)) {
                    return;
                }
                Request request = new Request(CompanyInfoFragment.class);
                request.putExtra(EXTRA_CONTENT, App.getUserInfo().memberId);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        // Users with at least one company go to the company switcher. Users with none get a
        // dialog, and only its tv_ok button leads on to company registration.
        company_change.setOnClickListener(v -> {
            if (App.isLogin()) {
                if (App.getUserInfo().companyList!=null && App.getUserInfo().companyList.size()>0) {
                    startFragment(ChangeCompanyFragment.class);
                } else {
                    AddCompanyInfoDialog addCompanyInfoDialog = new AddCompanyInfoDialog(getContext());
                    // The dialog listener receives every clickable view in the dialog; any id
                    // other than tv_ok falls through the switch with no action.
                    addCompanyInfoDialog.setOnClickListener(v1 -> {
                        switch (v1.getId()) {
                            case R.id.tv_ok:
                                startFragment(RegisterCompanyFragment.class);
                                break;
                        }
                    });
                    addCompanyInfoDialog.show();
                }
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        // Flips the stored preference first, then redraws both summary blocks, so the new state is
        // both persisted and shown. order_visible below works the same way for the order block.
        assets_visible.setOnClickListener(v -> {
            setAssetsShow();
            setAssetsSummaryData();
        });
        to_assets_detail.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(MyFundFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        order_visible.setOnClickListener(v -> {
            setSummaryShow();
            setAssetsSummaryData();
        });
        to_order_summary_detail.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(OrderListFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        // OrderListFragment receives a tab index as "index": 5 here and 6 for the finished-order
        // view. order_view1 to order_view4 pass 1 to 4, and order_view5 passes 8.
        expire_order_view.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(OrderListFragment.class);
                request.putExtra("index", 5);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        finish_order_view.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(OrderListFragment.class);
                request.putExtra("index", 6);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        order_all.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(OrderListFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        order_view1.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(OrderListFragment.class);
                request.putExtra("index", 1);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        order_view2.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(OrderListFragment.class);
                request.putExtra("index", 2);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        order_view3.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(OrderListFragment.class);
                request.putExtra("index", 3);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        order_view4.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(OrderListFragment.class);
                request.putExtra("index", 4);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        order_view5.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(OrderListFragment.class);
                request.putExtra("index", 8);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        logistics_all.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(LogisticsListFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        // LogisticsListFragment gets "index" 0 from logistics_view1 and 2 to 5 from
        // logistics_view2 to logistics_view5.
        logistics_view1.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(LogisticsListFragment.class);
                request.putExtra("index", 0);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        logistics_view2.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(LogisticsListFragment.class);
                request.putExtra("index", 2);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        logistics_view3.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(LogisticsListFragment.class);
                request.putExtra("index", 3);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        logistics_view4.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(LogisticsListFragment.class);
                request.putExtra("index", 4);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
        logistics_view5.setOnClickListener(v -> {
            if (App.isLogin()) {
                Request request = new Request(LogisticsListFragment.class);
                request.putExtra("index", 5);
                startFragment(request);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        invoice_all.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(MyInvoiceFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        car_all.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(MyCarFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        refund_all.setOnClickListener(v -> {
            if (App.isLogin()) {
                startFragment(MyRefundFragment.class);
            } else {
                FeaturesUtils.startLoginFragment(this);
            }
        });
    }

    /**
     * Builds the five grid items, each with an id the click switch below relies on, and fills the
     * four role lists. It then lays them out in a five-column grid, applies the current role and
     * installs the item click handler.
     */
    private void setOtherFunctionDate() {
        role0 = new ArrayList<>();
        role1 = new ArrayList<>();
        role2 = new ArrayList<>();
        role3 = new ArrayList<>();

        ControlListBean bean1;
        ControlListBean bean2;
        ControlListBean bean3;
        ControlListBean bean4;
        ControlListBean bean5;

        bean1 = new ControlListBean();
        bean1.id = 1;
        bean1.img = R.mipmap.ic_my_stufy;
        bean1.title = "我的员工";

        bean2 = new ControlListBean();
        bean2.id = 2;
        bean2.img = R.mipmap.ic_addr;
        bean2.title = "收货地址";

        bean3 = new ControlListBean();
        bean3.id = 3;
        bean3.img = R.mipmap.ic_plan_exact;
        bean3.title = "计划执行";

        bean4 = new ControlListBean();
        bean4.id = 4;
        bean4.img = R.mipmap.ic_quick_trade;
        bean4.title = "快速还盘";

        bean5 = new ControlListBean();
        bean5.id = 5;
        bean5.img = R.mipmap.ic_check_list;
        bean5.title = "质检单";

        // Role 0 gets all five items (ids 1 to 5), role 1 gets ids 2 to 5, and roles 2 and 3 both
        // get only ids 2 and 4.
        role0.add(bean1);
        role0.add(bean2);
        role0.add(bean3);
        role0.add(bean4);
        role0.add(bean5);
        role1.add(bean2);
        role1.add(bean3);
        role1.add(bean4);
        role1.add(bean5);
        role2.add(bean2);
        role2.add(bean4);
        role3.add(bean2);
        role3.add(bean4);

        // Five columns, so role 0 fills exactly one row and the other roles leave empty cells.
        GridLayoutManager gl = new GridLayoutManager(getContext(), 5);
        other_recyclerview.setLayoutManager(gl);
        otherAdapter = new WorkControlListAdapter(getContext());
        otherAdapter.bindToRecyclerView(other_recyclerview);

        setRoleView();

        // Dispatch is by the bean's id, not by position, so it still works for roles whose lists
        // skip items. Ids outside 1 to 5 do nothing.
        otherAdapter.setOnItemClickListener((adapter, view, position) -> {
            ControlListBean item = otherAdapter.getItem(position);
            if (!App.isLogin()) {
                FeaturesUtils.startLoginFragment(this);
            } else {
                switch (item.id) {
                    case 1:
                        startFragment(StaffInfoFragment.class);
                        break;
                    case 2:
                        startFragment(ShippingAddressFragment.class);
                        break;
                    case 3:
                        startFragment(PlanCompleteStateFragment.class);
                        break;
                    case 4:
                        PackageManager packageManager = getContext().getPackageManager();

                        // Launch the pallet app if installed, otherwise open its download page
                        try {
                            // When the package has no launch intent this returns null, and the
                            // following setFlags throws. That sends control to the catch branch,
                            // which opens a web page with ACTION_VIEW. NEW_TASK is set on both
                            // intents.
                            Intent intent = packageManager.getLaunchIntentForPackage("com.tanker.pallet");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("https://vip.yeloworld.cn/app");
                            intent.setData(content_url);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        break;
                    case 5:
                        startFragment(SearchQualityTestListFragment.class);
                        break;

                }
            }
        });

    }

    /**
     * Applies the current App.getUserRole to the screen. It first restores the default visibility
     * of every role-dependent section so that a previous role's hidden sections reappear, then
     * hides or fills sections per role.
     */
    private void setRoleView() {
        int role = App.getUserRole();
        other_control.setVisibility(View.VISIBLE);
        salesman_center.setVisibility(View.GONE);
        logistics_layout.setVisibility(View.VISIBLE);
        invoice_layout.setVisibility(View.VISIBLE);
        car_layout.setVisibility(View.VISIBLE);
        refund_layout.setVisibility(View.VISIBLE);

        // Roles 0 and 1 also show the salesman center button. Role 3 hides the invoice and refund
        // sections. Any role not listed keeps the defaults and leaves the grid's data as it was.
        switch (role) {
            case 0: {
                otherAdapter.setNewData(role0);
                salesman_center.setVisibility(View.VISIBLE);
            } break;
            case 1: {
                otherAdapter.setNewData(role1);
                salesman_center.setVisibility(View.VISIBLE);
            } break;
            case 2: otherAdapter.setNewData(role2); break;
            case 3:
                otherAdapter.setNewData(role3);
                invoice_layout.setVisibility(View.GONE);
                refund_layout.setVisibility(View.GONE);
                break;
            // Role 4 hides the whole function grid, so it never sets grid data. It also hides the
            // logistics and car sections.
            case 4:
                other_control.setVisibility(View.GONE);
                logistics_layout.setVisibility(View.GONE);
                car_layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Every return to this tab, pull-to-refresh and login event reloads all user data through this
     * method.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserData();
    }

    /**
     * When logged in, fires independent requests whose callbacks each redraw their own part;
     * setUserInfo runs first so the header shows cached App data immediately. When logged out, it
     * resets the cached fields and views. Both paths then update the badges and redraw the
     * summaries from whatever is cached at that moment.
     */
    private void setUserData() {
        if (App.isLogin()) {
            setUserInfo();
            getDefaultAddress();
            getFinanceInfo();
            getCurrentUserInfo();
            getInvoiceList();
            getCarList();
            getRefundList();
        } else {
            // Clears the previous user's cached data so that setAssetsSummaryData and setUserInfo
            // cannot show it after logout. A zero sendWeight renders as a zero weight.
            defaultAddress = null;
            if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            user_icon.setImageResource(R.mipmap.user_default);
            user_name.setText("点击登录");
            company_name.setText("暂无公司信息");
            default_address.setVisibility(View.GONE);
            invoice_list.setVisibility(View.GONE);
            car_list.setVisibility(View.GONE);
            refund_list.setVisibility(View.GONE);
            financeInfo = null;
            orderCount = null;
            sendWeight = BigDecimal.ZERO;
        }

        // Runs on both branches: logged in it starts the three count requests, logged out it hides
        // all eight badges.
        setOrderNum();
        setAssetsSummaryData();
    }

    /**
     * 设置资金订单数据
     */
    private void setAssetsSummaryData() {
        //设置资金
        boolean assetsShow = getAssetsShow();
        // Visible: shows the currency symbols, and zeros when no finance data is cached. Otherwise
        // each amount is formatted to 2 decimals (the true flag is passed through to NumberUtils).
        // Hidden: symbols are removed and each amount shows "****".
        if (assetsShow) {
            assets_visible.setImageResource(R.mipmap.white_visible);
            symbol1.setVisibility(View.VISIBLE);
            symbol2.setVisibility(View.VISIBLE);
            symbol3.setVisibility(View.VISIBLE);
            symbol4.setVisibility(View.VISIBLE);
            if (financeInfo == null) {
                account_balance.setText("0.00");
                available_balance.setText("0.00");
                credit_total.setText("0.00");
                overdue_amount.setText("0.00");
            } else {
                account_balance.setText("" + NumberUtils.numberToString(financeInfo.amout, 2, true));
                available_balance.setText("" + NumberUtils.numberToString(financeInfo.availableAmount, 2, true));
                credit_total.setText("" + NumberUtils.numberToString(financeInfo.creditAmount, 2, true));
                overdue_amount.setText("" + NumberUtils.numberToString(financeInfo.expectedAmount, 2, true));
            }
        } else {
            symbol1.setVisibility(View.GONE);
            symbol2.setVisibility(View.GONE);
            symbol3.setVisibility(View.GONE);
            symbol4.setVisibility(View.GONE);
            assets_visible.setImageResource(R.mipmap.white_invisible);
            account_balance.setText("****");
            available_balance.setText("****");
            credit_total.setText("****");
            overdue_amount.setText("****");
        }

        //订单汇总
        boolean summaryShow = getSummaryShow();
        // The executing count adds two fields of orderCount. For example, count3 = 2 and count4 =
        // 5 shows "7个", while count5 and count6 are shown as they are. Every count stays 0 while
        // orderCount is null.
        if (summaryShow) {
            order_visible.setImageResource(R.mipmap.white_visible);
            int execute_order_num = 0;
            int expire_order_num = 0;
            int finish_order_num = 0;
            if (orderCount!=null) {
                execute_order_num = orderCount.count3+orderCount.count4;
                expire_order_num = orderCount.count5;
                finish_order_num = orderCount.count6;
            }
            execute_order.setText(execute_order_num+"个");
            expire_order.setText(expire_order_num+"个");
            finish_order.setText(finish_order_num+"个");
            // The pending weight comes from the dispatch response's "61" field and is formatted to
            // 3 decimals with a "吨" suffix.
            to_send_order.setText(NumberUtils.numberToString(sendWeight, 3)+"吨");
        } else {
            order_visible.setImageResource(R.mipmap.white_invisible);
            execute_order.setText("****");
            expire_order.setText("****");
            finish_order.setText("****");
            to_send_order.setText("****");
        }

    }

    /**
     * Reads the stored flag, returning true when nothing has been stored yet, so figures start out
     * visible.
     */
    private boolean getAssetsShow() {
        return SharedPreferencesUtils.getBoolean(ASSETS_SHOW, true);
    }

    private boolean getSummaryShow() {
        return SharedPreferencesUtils.getBoolean(SUMMARY_SHOW, true);
    }

    /**
     * Toggles by read-then-write, so each call inverts whatever is currently stored.
     */
    private void setAssetsShow() {
        boolean show = getAssetsShow();
        SharedPreferencesUtils.setBoolean(ASSETS_SHOW, !show);
    }

    private void setSummaryShow() {
        boolean show = getSummaryShow();
        SharedPreferencesUtils.setBoolean(SUMMARY_SHOW, !show);
    }

    /**
     * Fills the header from App.getUserInfo plus the cached defaultAddress. It is called again by
     * the address and current-user callbacks, so it must stay safe to call repeatedly.
     */
    private void setUserInfo() {
        UserInfo user = App.getUserInfo();
        if (TextUtils.isEmpty(user.avatar)) {
            user_icon.setImageResource(R.mipmap.user_default);
        } else {
            GlideUtils.loadRoundImg(getContext(), user.avatar, user_icon, UIUtils.dip2px(28));
        }
        String name = user.userName;
        if (TextUtils.isEmpty(user.userName)) {
            // With no userName, a masked mobile is shown: the first three characters, "****", then
            // everything from index 7. For example, "12345678901" becomes "123****8901".
            name = user.mobile.substring(0,3) + "****" + user.mobile.substring(7);
        }
        user_name.setText(name);
        // A customerName that looks like a mobile number is treated as no company, the same rule
        // the company_name click handler applies.
        if (user.companyList==null || user.companyList.isEmpty()
                || TextUtils.isEmpty(user.customerName) || StringUtils.isMobileNumber(user.customerName)) {
            company_name.setText("暂无公司信息");
            default_address.setVisibility(View.GONE);
        } else {
            company_name.setText(user.customerName);
            // The address line is only shown for users with a company, and is built by joining
            // province, city, region and street with no separators.
            if (defaultAddress==null) {
                default_address.setVisibility(View.GONE);
            } else {
                default_address.setVisibility(View.VISIBLE);
                String address = "默认收货地址：" + defaultAddress.receiverProvinces + defaultAddress.receiverCities
                        + defaultAddress.receiverRegions + defaultAddress.receiverAddress;
                default_address.setText(address);
            }
        }
    }

    /**
     * 获取资金信息
     */
    private void getFinanceInfo() {
        // On failure nothing changes, so the previous financeInfo (or zeros) keeps showing. On
        // success the parsed bean replaces the cache and both summary blocks redraw.
        String url = OnlineService.getFinanceInfoUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                financeInfo = JSON.parseObject(data, FinanceInfoBean.class);
                setAssetsSummaryData();
            }
        });
    }

    /**
     * Logged in: starts the order, deliver and dispatch count requests, whose callbacks set the
     * badges. Logged out: hides all order and logistics badges.
     */
    private void setOrderNum() {
        if (App.isLogin()) {
            getOrderCount();
            getDeliverCount();
            getDispatchCount();
        } else {
            order_num1.setVisibility(View.GONE);
            order_num2.setVisibility(View.GONE);
            order_num3.setVisibility(View.GONE);
            order_num4.setVisibility(View.GONE);
            logistics_num1.setVisibility(View.GONE);
            logistics_num2.setVisibility(View.GONE);
            logistics_num3.setVisibility(View.GONE);
            logistics_num4.setVisibility(View.GONE);
        }
    }

    /**
     * 获取默认地址
     */
    private void getDefaultAddress() {
        String url = OnlineService.getDefaultAddressUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // Stores the parsed address, then redraws the whole header through setUserInfo so
                // the address line picks it up.
                defaultAddress = JSON.parseObject(data, AddressInfo.Results.class);
                setUserInfo();
            }
        });
    }

    /**
     * 获取电子发票
     */
    private void getInvoiceList() {
        // Requests the first page of invoices with no filters. An empty or null result list hides
        // the preview, and so does a failed request.
        String url = OnlineService.getInvoiceListUrl(1, null, null, null, null);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                invoice_list.setVisibility(View.GONE);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<InvoiceListBean> bean = JSON.parseObject(data, new TypeReference<BasePageListBean<InvoiceListBean>>(){});
                invoiceAdapter.setNewData(bean.results);
                if (bean.results!=null&&bean.results.size()>0) {
                    invoice_list.setVisibility(View.VISIBLE);
                }else {
                    invoice_list.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取车辆列表
     */
    private void getCarList() {
        // Requests the first page of cars with empty filters. Both callbacks stop the
        // pull-to-refresh spinner, so this request decides when a logged-in refresh looks
        // finished.
        String url = OnlineService.getCarListUrl(1, "", "", "");
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                car_list.setVisibility(View.GONE);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                BasePageListBean<CarListBean> list = JSON.parseObject(data, new TypeReference<BasePageListBean<CarListBean>>(){});
                carAdapter.setNewData(list.results);
                if (list.results!=null&&list.results.size()>0) {
                    car_list.setVisibility(View.VISIBLE);
                }else {
                    car_list.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取退款列表
     */
    private void getRefundList() {
        // Requests the first page of refunds, filtered by the status list "10,50,80" passed as
        // given.
        String url = OnlineService.getRefundListUrl(1, "", "", "10,50,80");
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                refund_list.setVisibility(View.GONE);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<RefundListBean> list = JSON.parseObject(data, new TypeReference<BasePageListBean<RefundListBean>>(){});
                List<RefundListBean> dataList = new ArrayList<>();
                // Keeps at most one refund in the preview: 3 results become a view of only the
                // first, while 0 or 1 results are passed through as is.
                if (list.results!=null&&list.results.size()>1) {
                    dataList = list.results.subList(0, 1);
                }else {
                    dataList = list.results;
                }
                // A new adapter is created on every successful load, replacing the one the item
                // click handler reads.
                refundAdapter = new WorkRefundAdapter(getContext(), dataList);
                refund_list.setAdapter(refundAdapter);
                // Visibility is decided from the full result list, not from the trimmed dataList.
                if (list.results!=null&&list.results.size()>0) {
                    refund_list.setVisibility(View.VISIBLE);
                }else {
                    refund_list.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取订单数量
     */
    private void getOrderCount() {
        // Requests order counts with empty filters; a failed request leaves the badges and
        // orderCount unchanged.
        String url = OnlineService.getOrderListCountUrl("", "", "", "");
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // count1 to count4 feed badges 1 to 4, each shown only when above zero. The bean
                // is also cached in orderCount for the summary block.
                orderCount = JSON.parseObject(data, OrderCountBean.class);
                int num1 = orderCount.count1;
                int num2 = orderCount.count2;
                int num3 = orderCount.count3;
                int num4 = orderCount.count4;
                if (num1>0) {
                    order_num1.setVisibility(View.VISIBLE);
                    order_num1.setText(num1+"");
                }else {
                    order_num1.setVisibility(View.GONE);
                }
                if (num2>0) {
                    order_num2.setVisibility(View.VISIBLE);
                    order_num2.setText(num2+"");
                }else {
                    order_num2.setVisibility(View.GONE);
                }
                if (num3>0) {
                    order_num3.setVisibility(View.VISIBLE);
                    order_num3.setText(num3+"");
                }else {
                    order_num3.setVisibility(View.GONE);
                }
                if (num4>0) {
                    order_num4.setVisibility(View.VISIBLE);
                    order_num4.setText(num4+"");
                }else {
                    order_num4.setVisibility(View.GONE);
                }
                // Redraws the summary so the executing, expired and finished counts reflect the
                // new orderCount.
                setAssetsSummaryData();
            }
        });
    }

    /**
     * 获取待发货物流数量
     */
    private void getDeliverCount() {
        // Only the first logistics badge comes from this request; the other three come from
        // getDispatchCount.
        String url = OnlineService.getDeliverListCountUrl("", "", "", "");
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                JSONObject object = JSON.parseObject(data);
                // getIntValue returns 0 when key "10" is absent, which hides the badge.
                int num1 = object.getIntValue("10");
                if (num1>0) {
                    logistics_num1.setVisibility(View.VISIBLE);
                    logistics_num1.setText(num1+"");
                }else {
                    logistics_num1.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取配车物流数量
     */
    private void getDispatchCount() {
        // One response fills logistics badges 2 to 4 from keys "70", "60" and "80", and sets the
        // pending weight for the order summary from key "61".
        String url = OnlineService.getDispatchListCountUrl("", "", "", "");
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                JSONObject object = JSON.parseObject(data);
                int num2 = object.getIntValue("70");
                int num3 = object.getIntValue("60");
                int num4 = object.getIntValue("80");
                // getBigDecimal returns null when key "61" is absent, and that null is then
                // formatted by setAssetsSummaryData.
                sendWeight = object.getBigDecimal("61");
                if (num2>0) {
                    logistics_num2.setVisibility(View.VISIBLE);
                    logistics_num2.setText(num2+"");
                }else {
                    logistics_num2.setVisibility(View.GONE);
                }
                if (num3>0) {
                    logistics_num3.setVisibility(View.VISIBLE);
                    logistics_num3.setText(num3+"");
                }else {
                    logistics_num3.setVisibility(View.GONE);
                }
                if (num4>0) {
                    logistics_num4.setVisibility(View.VISIBLE);
                    logistics_num4.setText(num4+"");
                }else {
                    logistics_num4.setVisibility(View.GONE);
                }
                setAssetsSummaryData();
            }
        });
    }

    /**
     * 获取当前个人信息
     */
    private void getCurrentUserInfo() {
        // Refreshes the stored user profile. Later header draws and click handlers that read
        // App.getUserInfo (company checks, memberId) see the new data.
        String url = OnlineService.getCurrentUserInfoUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                UserInfo user = JSON.parseObject(data, UserInfo.class);
                // Stores the profile in App before redrawing, because setUserInfo reads it from
                // there rather than from the local variable.
                App.setUserInfo(user);
                setUserInfo();
            }
        });
    }

    /**
     * A login event reloads the whole tab through onResume. A role refresh only reapplies
     * setRoleView, which rereads the role and updates the section visibility and grid without
     * refetching data.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        if (event.getStatus() == WHEvent.USER_LOGIN) {
            onResume();
        } else if (event.getStatus() == WHEvent.USER_ROLE_REFRESH) {
            setRoleView();
        }
    }

}
