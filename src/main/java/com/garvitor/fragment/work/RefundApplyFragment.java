/*
 * Builds and submits a refund request. It loads the user's refund data (name, company, balance,
 * bank account, salesmen) from the server, then lets the user enter an amount, a remark, a
 * salesman and a pay type. Salesman and pay type are chosen in separate fragments whose results
 * come back through onMessageEvent. A text watcher keeps the amount field normalized and mirrors
 * its value in amount. refundAdd checks that value against the loaded balance before posting, then
 * broadcasts a refund-list refresh and closes.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.bean.RefundApplyBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class RefundApplyFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    /**
     * Zero and Period are used by the amount watcher to normalize the text.
     */
    private static final String Zero = "0";
    private static final String Period = ".";

    private ImageView mBackView;
    private TextView mTitleView;

    private TextView apply_date;
    private TextView apply_user;
    private TextView apply_user_mobile;
    private TextView apply_company;
    private View salesman_view;
    private TextView salesman_name;
    private TextView total_money;
    private EditText refund_amount;
    private TextView bank_name;
    private TextView bank_num;
    private View pay_type_view;
    private TextView pay_type;
    private EditText refundRemark;
    private TextView confirm_button;

    /**
     * Set in setData and only displayed, never sent with the request.
     */
    private String nowTime;
    /**
     * Null until getRefundData succeeds. The salesman picker and refundAdd both check for this.
     */
    private RefundApplyBean applyBean;
    private BaseFilterBean selectPayType;
    private RefundApplyBean.SalesmenInfo selectSalesman;

    /**
     * Parsed value of refund_amount, kept at 0 or above by the watcher. refundAdd reads this
     * instead of the text.
     */
    private double amount = 0;

    public static RefundApplyFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        RefundApplyFragment tabContentFragment = new RefundApplyFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_refund_apply, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);

        apply_date = (TextView) view.findViewById(R.id.apply_date);
        apply_user = (TextView) view.findViewById(R.id.apply_user);
        apply_user_mobile = (TextView) view.findViewById(R.id.apply_user_mobile);
        apply_company = (TextView) view.findViewById(R.id.apply_company);
        salesman_view = view.findViewById(R.id.salesman_view);
        salesman_name = (TextView) view.findViewById(R.id.salesman_name);
        total_money = (TextView) view.findViewById(R.id.total_money);
        refund_amount = (EditText) view.findViewById(R.id.refund_amount);
        bank_name = (TextView) view.findViewById(R.id.bank_name);
        bank_num = (TextView) view.findViewById(R.id.bank_num);
        pay_type_view = view.findViewById(R.id.pay_type_view);
        pay_type = (TextView) view.findViewById(R.id.pay_type);
        refundRemark = (EditText) view.findViewById(R.id.remark);
        confirm_button = (TextView) view.findViewById(R.id.confirm_button);

        mTitleView.setText("申请退款");

        // Pay type id "10" is preselected so that selectPayType is never null when data is shown.
        selectPayType = new BaseFilterBean();
        selectPayType.id = "10";
        selectPayType.name = "承兑";

        getRefundData();
        setListener();
    }

    private void setListener() {
        refund_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString().trim();
                //判断是否有小数点，截取

                if (s.contains(Period)) {
                    // Keeps at most two decimals. For "12.345" the point is at index 2 and 6-1-2=3
                    // digits follow, so the text becomes substring(0,5), which is "12.34".
                    // Replacing the text fires afterTextChanged again with the shortened value.
                    if ((s.length() - 1 - s.indexOf(Period)) > 2) {
                        s = s.substring(0, s.indexOf(Period) + 2 + 1);
                        editable.replace(0, editable.length(), s);
                    }
                }
                //判断第一位是否是小数点

                if (s.equals(Period)) {
                    // A lone "." becomes "0.".
                    s = Zero + s;
                    editable.replace(0, editable.length(), s);
                }
                // 判断第一位是否为0，第二为不是小数点
                if (s.startsWith(Zero)) {
                    // A leading zero not followed by a point is collapsed to "0". For example "05"
                    // and "007" both become "0", while "0.5" is left as it is.
                    if (s.length() > 1) {
                        if (!s.substring(1, 2).equals(Period)) {//字符串截取（1，2）:就是那个索引的字符
                            editable.replace(0, editable.length(), Zero);
                            s = Zero;
                        }
                    }
                }
                if (s.endsWith(Period)) {
                    // A trailing point is parsed without it, so "12." gives 12.
                    amount = Double.parseDouble(s.substring(0, s.indexOf(Period)));
                } else {
                    // Empty text counts as zero.
                    if (!TextUtils.isEmpty(s))
                        amount = Double.parseDouble(s);
                    else amount = 0;
                }
                // Negative values reset the text to "0", and zero itself is left in the field.
                if (amount <= 0) {
                    if (amount < 0) {
                        editable.replace(0, editable.length(), Zero);
                    }
                    amount = 0;
                }
            }
        });
        salesman_view.setOnClickListener(v -> {
            // applyBean is only set after getRefundData succeeds, so before then there is nothing
            // to choose.
            if (applyBean == null || applyBean.salemenList == null || applyBean.salemenList.isEmpty()) {
                ToastUtils.show(getContext(), "没有可选的业务员");
                return;
            }
            Request request = new Request(SelectSalesmanFragment.class);
            // The salesmen list is passed to the picker, along with the current choice's id under
            // "select" when there is one.
            request.putExtra(EXTRA_CONTENT, applyBean.salemenList);
            if (selectSalesman != null) request.putExtra("select", selectSalesman.salesmanId);
            startFragment(request);
        });
        pay_type_view.setOnClickListener(v -> {
            Request request = new Request(SelectPayTypeFragment.class);
            // The current pay type id is passed so the picker can mark it.
            request.putExtra("select", selectPayType.id);
            startFragment(request);
        });
        confirm_button.setOnClickListener(v -> refundAdd());
    }

    private void getRefundData() {
        String url = OnlineService.getRefundDataUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The parsed bean is kept for validation and for the salesman picker, then the
                // views are filled.
                applyBean = JSON.parseObject(data, RefundApplyBean.class);
                setData();
            }
        });
    }

    private void setData() {
        // Records the local time at which the data arrived, for display only.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        nowTime = df.format(new Date());

        apply_date.setText(nowTime);
        apply_user.setText(applyBean.userName);
        apply_user_mobile.setText(applyBean.userMobile);
        apply_company.setText(applyBean.companyName);
        String salesman = "必选";
        // The first salesman is preselected. With none available the placeholder stays and
        // selectSalesman remains null, which blocks submission.
        if (applyBean.salemenList != null && !applyBean.salemenList.isEmpty()) {
            selectSalesman = applyBean.salemenList.get(0);
            salesman = selectSalesman.salesmanName;
        }
        salesman_name.setText(salesman);
        total_money.setText("￥" + NumberUtils.numberToString(applyBean.amount, 2, true));
        bank_name.setText(applyBean.buyerBank);
        bank_num.setText(applyBean.buyerBankAccount);
        pay_type.setText(selectPayType.name);

    }

    private void refundAdd() {
        if (amount <= 0) {
            ToastUtils.show(getContext(), "请输入退款金额");
            return;
        }
        // Also stops submission while the data has not loaded yet, since no balance is known.
        if (applyBean == null || amount > applyBean.amount.doubleValue()) {
            ToastUtils.show(getContext(), "余额不足，请重新输入");
            return;
        }
        if (selectSalesman == null) {
            ToastUtils.show(getContext(), "请选择业务员");
            return;
        }
        if (selectPayType == null) {
            ToastUtils.show(getContext(), "请选择支付方式");
            return;
        }

        String url = OnlineService.getRefundAddUrl();
        JSONObject object = new JSONObject();
        // remark is added only when non-empty after trimming. The other four fields are always
        // sent.
        object.put("refundAmount", amount);
        object.put("salemenId", selectSalesman.salesmanId);
        object.put("salemenName", selectSalesman.salesmanName);
        object.put("payType", selectPayType.id);
        String remark = refundRemark.getText().toString().trim();
        if (!TextUtils.isEmpty(remark)) object.put("remark", remark);

        // The progress dialog is closed in both callbacks.
        showProgressDialog("正在提交...");
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                ToastUtils.show(getContext(), "提交成功");
                // Tells the refund list to reload before this screen closes.
                EventBus.getDefault().post(new WHEvent(WHEvent.REFUND_LIST_REFRESH));
                finish();
            }
        });
    }

    @Override
    public void onMessageEvent(WHEventWithData event) {
        // Results from the salesman and pay-type pickers arrive here. The event status tells them
        // apart, and the data is cast to the matching type.
        if (event.getStatus() == WHEventWithData.SELECT_SALESMAN_BACK) {
            selectSalesman = (RefundApplyBean.SalesmenInfo) event.getData();
            salesman_name.setText(selectSalesman.salesmanName);
        } else if (event.getStatus() == WHEventWithData.SELECT_PAY_TYPE_BACK) {
            selectPayType = (BaseFilterBean) event.getData();
            pay_type.setText(selectPayType.name);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the light status-bar text set at creation.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }
}
