/*
 * Lets the user change an existing refund request and resubmit it. onViewCreated reads the refund
 * id and fires two independent GET requests: getRefundDetail fills the form from the stored refund
 * through setData, and getRefundData loads the available balance into totalMoney. The amount
 * field's watcher normalises the typed text and keeps the amount field in step with it. The pay
 * type comes back from SelectPayTypeFragment through an event. refundUpdate checks the amount,
 * balance and pay type, posts the change as JSON, and on success broadcasts a refund-list refresh
 * and closes.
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
import com.garvitor.bean.RefundDetailBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class RefundEditFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    /**
     * The decimal point and zero that the amount watcher uses to trim and rewrite the input.
     */
    private static final String Period = ".";
    private static final String Zero = "0";
    /**
     * Refund amount as last parsed from the input field; the watcher keeps it at zero or above,
     * and refundUpdate submits it.
     */
    private double amount = 0;
    private long id;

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

    private RefundDetailBean detailBean;
    /**
     * Available balance from getRefundData; it stays null until that request succeeds.
     */
    private BigDecimal totalMoney;
    /**
     * Currently chosen pay type; it is replaced by selection events and sent as payType on submit.
     */
    private BaseFilterBean selectPayType;

    public static RefundEditFragment newInstance(String content){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        RefundEditFragment fragment = new RefundEditFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_refund_apply, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        id = getRequest().getLongExtra("content", 0);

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

        mTitleView.setText("退款修改");

        // The pay type starts as code 10; setData takes the stored refund's type (20 is 电汇).
        selectPayType = new BaseFilterBean();
        selectPayType.id = "10";
        selectPayType.name = "承兑";

        // Removes any compound drawables the layout puts on the salesman field.
        salesman_name.setCompoundDrawables(null, null, null, null);

        // The two requests run in parallel in no fixed order; submitting before the balance loads
        // leaves totalMoney null and the check in refundUpdate refuses the submit.
        getRefundData();
        getRefundDetail();

        setListener();
    }

    private void setListener() {
        // Only afterTextChanged does any work. Each replace call on s runs this watcher again on
        // the rewritten text, which then passes through unchanged.
        refund_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String money = s.toString().trim();
                if (money.contains(Period)) {
                    // Counts the digits after the point. For "12.345" the point is at index 2, so
                    // 6 - 1 - 2 = 3, and the text is cut at index 5, giving "12.34".
                    int limit = money.length() - 1 - money.indexOf(Period);
                    if (limit > 2) {
                        money = money.substring(0, money.indexOf(Period) + 2 + 1);
                        s.replace(0, s.length(), money);
                    }
                }
                // A lone point becomes "0.", which the parsing step below reads as 0.
                if (money.equals(Period)) {
                    money = Zero + money;
                    s.replace(0, s.length(), money);
                }
                // A leading zero must be followed by the point: "05" is reset to "0", while "0.5"
                // is kept.
                if (money.startsWith(Zero) && money.length() > 1){
                    if (!money.substring(1, 2).equals(Period)){
                        s.replace(0, s.length(), Zero);
                        money = Zero;
                    }
                }
                // A trailing point is dropped before parsing, so "12." counts as 12; empty text
                // counts as 0.
                if (money.endsWith(Period))
                    amount = Double.parseDouble(money.substring(0, money.indexOf(Period)));
                else if (!TextUtils.isEmpty(money))
                    amount = Double.parseDouble(money);
                else amount = 0;
                // Negative values rewrite the field to "0". Zero and negative input both end with
                // amount 0, which refundUpdate rejects.
                if (amount <= 0){
                    if (amount < 0)
                        s.replace(0, s.length(), Zero);
                    amount = 0;
                }
            }
        });

        // Passes the current pay-type id as the "select" extra; the choice comes back through
        // onMessageEvent.
        pay_type_view.setOnClickListener(v -> {
            Request request = new Request(SelectPayTypeFragment.class);
            request.putExtra("select", selectPayType.id);
            startFragment(request);
        });

        confirm_button.setOnClickListener(v -> refundUpdate());
    }

    private void getRefundDetail(){
        String url = OnlineService.getRefundDetailUrl(id);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                detailBean = JSON.parseObject(data, RefundDetailBean.class);
                setData();
            }
        });
    }

    private void getRefundData(){
        String url = OnlineService.getRefundDataUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                RefundApplyBean applyBean = JSON.parseObject(data, RefundApplyBean.class);
                // Stored before display so refundUpdate can compare the entered amount against it;
                // it is shown with a ￥ sign and two decimals.
                totalMoney = applyBean.amount;
                total_money.setText("￥" + NumberUtils.numberToString(totalMoney, 2, true));
            }
        });
    }

    private void setData(){
        apply_date.setText(detailBean.applyDate);
        apply_user.setText(detailBean.applyPersonName);
        apply_user_mobile.setText(detailBean.applyPersonPhone);
        apply_company.setText(detailBean.buyerName);
        // Only a null salesman shows a dash here; an empty name is shown as it is.
        String salesman = detailBean.salemenName == null ? "-" : detailBean.salemenName;
        salesman_name.setText(salesman);
        // Setting the text runs the watcher, which parses it back into amount. A stored 1500 is
        // written as "1500.0" and read back as 1500.
        amount = detailBean.refundAmount.doubleValue();
        refund_amount.setText(amount + "");
        bank_name.setText(detailBean.buyerBank);
        bank_num.setText(detailBean.buyerBankAccount);
        // Only code 20 switches the selection; any other stored code keeps the code 10 set in
        // onViewCreated.
        if ("20".equals(detailBean.payType)) {
            selectPayType.id = "20";
            selectPayType.name = "电汇";
        }
        pay_type.setText(selectPayType.name);
    }

    private void refundUpdate(){
        // Checks run in order, and the first failure shows its toast and stops. They reject a
        // non-positive amount, then a missing balance or an amount above it, then a missing pay
        // type.
        if (amount <= 0){
            ToastUtils.show(getContext(), "请输入退款金额");
            return;
        }
        // The values are compared as doubles: with a balance of 1000.00, an amount of 1000.01 is
        // refused and 1000.00 passes.
        if (totalMoney == null || amount > totalMoney.doubleValue()){
            ToastUtils.show(getContext(), "余额不足，请重新输入");
            return;
        }
        if (selectPayType == null){
            ToastUtils.show(getContext(), "请选择支付方式");
            return;
        }

        String url = OnlineService.getRefundUpdateUrl();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("refundId", detailBean.refundId);
        jsonObject.put("refundAmount", amount);
        jsonObject.put("payType", selectPayType.id);
        String remark = refundRemark.getText().toString().trim();
        // The remark key is left out entirely when the trimmed remark is empty.
        if (!TextUtils.isEmpty(remark))
            jsonObject.put("remark", remark);
        OkHttpUtils.postOkhttpRequest(url, jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "提交成功");
                // Tells listening screens to reload the refund list before this one closes.
                EventBus.getDefault().post(new WHEvent(WHEvent.REFUND_LIST_REFRESH));
                finish();
            }
        });
    }

    @Override
    public void onMessageEvent(WHEventWithData event) {
        // Replaces the selection with the bean sent back by the pay-type picker and updates its
        // label.
        if (event.getStatus() == WHEventWithData.SELECT_PAY_TYPE_BACK){
            selectPayType = (BaseFilterBean) event.getData();
            pay_type.setText(selectPayType.name);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns dark status-bar text off again, undoing the setting made in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
