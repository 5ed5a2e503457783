/*
 * Shows one refund request read-only. onViewCreated binds the views and reads the refund id from
 * the request's "content" long extra, with 0 if it is absent. getRefundDetail then fetches that
 * record, and a successful response is parsed with fastjson into detailBean. setData copies its
 * fields into the views, maps the status and pay-type codes to labels, and rebuilds the audit
 * trail as one inflated row per entry. A failed request only shows its message as a toast and
 * leaves the views as the layout has them. The status bar uses dark text while the view exists.
 */
package com.garvitor.fragment.work;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.RefundDetailBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

/**
 * @Package: com.garvitor.fragment.work
 * @Description: 退款详情
 */
public class RefundDetailFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";
    /**
     * Refund id to load; it is set in onViewCreated before getRefundDetail uses it to build the
     * detail URL.
     */
    private long id;

    private ImageView mBackView;
    private TextView mTitleView;

    private TextView refundStatus;
    private TextView apply_date;
    private TextView apply_user;
    private TextView apply_user_mobile;
    private TextView apply_company;
    private TextView salesman_name;
    private TextView refund_amount;
    private TextView bank_name;
    private TextView bank_num;
    private TextView pay_type;
    private TextView remark;
    /**
     * Wrapper around the audit list: it is hidden when there are no audit entries, while
     * audit_view holds the rows themselves.
     */
    private View audit_layout;
    private LinearLayout audit_view;

    /**
     * Holds the last parsed response; it is null until the detail request succeeds, and setData
     * reads every displayed value from it.
     */
    private RefundDetailBean detailBean;

    public static RefundDetailFragment newInstance(String content){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        RefundDetailFragment fragment = new RefundDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_refund_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dark status-bar text for this screen; onDestroyView turns it off again.
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        id = getRequest().getLongExtra("content", 0);
        
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);

        refundStatus = (TextView) view.findViewById(R.id.status);
        apply_date = (TextView) view.findViewById(R.id.apply_date);
        apply_user = (TextView) view.findViewById(R.id.apply_user);
        apply_user_mobile = (TextView) view.findViewById(R.id.apply_user_mobile);
        apply_company = (TextView) view.findViewById(R.id.apply_company);
        salesman_name = (TextView) view.findViewById(R.id.salesman_name);
        refund_amount = (TextView) view.findViewById(R.id.refund_amount);
        bank_name = (TextView) view.findViewById(R.id.bank_name);
        bank_num = (TextView) view.findViewById(R.id.bank_num);
        pay_type = (TextView) view.findViewById(R.id.pay_type);
        remark = (TextView) view.findViewById(R.id.remark);
        audit_layout = view.findViewById(R.id.audit_layout);
        audit_view = (LinearLayout) view.findViewById(R.id.audit_view);

        mTitleView.setText("退款详情");

        getRefundDetail();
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
                // fastjson maps the JSON body onto RefundDetailBean fields by name, and setData
                // then redraws all views from the result.
                detailBean = JSON.parseObject(data, RefundDetailBean.class);
                setData();
            }
        });
    }

    private void setData(){
        setStatus(detailBean.status);
        apply_date.setText(detailBean.applyDate);
        apply_user.setText(detailBean.applyPersonName);
        apply_user_mobile.setText(detailBean.applyPersonPhone);
        apply_company.setText(detailBean.buyerName);
        // An empty or null salesman shows a dash, so the row is never blank.
        if (TextUtils.isEmpty(detailBean.salemenName))
            salesman_name.setText("-");
        else salesman_name.setText(detailBean.salemenName);
        // A null amount shows 0.00; otherwise NumberUtils formats the value to two decimal places.
        if (detailBean.refundAmount == null)
            refund_amount.setText("0.00");
        else refund_amount.setText(NumberUtils.numberToString(detailBean.refundAmount, 2, true));
        bank_name.setText(detailBean.buyerBank);
        bank_num.setText(detailBean.buyerBankAccount);
        // Codes 10, 20 and 30 map to their own labels; any other code keeps the default, which is
        // the label for code 10.
        String type = "承兑";
        switch (detailBean.payType) {
            case "10": type = "承兑"; break;
            case "20": type = "电汇"; break;
            case "30": type = "信用证"; break;
        }
        pay_type.setText(type);
        if (TextUtils.isEmpty(detailBean.remark))
            remark.setText("-");
        else remark.setText(detailBean.remark);

        // Clearing first keeps a repeated setData from appending a second copy of the audit rows.
        audit_view.removeAllViews();
        if (detailBean.auditInformation == null || detailBean.auditInformation.isEmpty()){
            audit_layout.setVisibility(View.GONE);
            return;
        }
        audit_layout.setVisibility(View.VISIBLE);
        // Rows are added in list order and only the final one gets isLast true, so with three
        // entries the connector line shows under the first two rows only.
        for (int i = 0; i < detailBean.auditInformation.size(); i++){
            RefundDetailBean.AuditInformation info = detailBean.auditInformation.get(i);
            // This local name shadows the field, which is why the next line has to write
            // this.audit_view.
            View audit_view = getAuditView(info, i == detailBean.auditInformation.size() - 1);
            this.audit_view.addView(audit_view);
        }
    }

    /**
     * Eight codes collapse onto four labels: 10, 50 and 80 show as applied, 30 and 70 as in
     * progress, 40 and 60 as failed, and 20 as refunded. An unlisted code keeps the applied label,
     * and the colour stays #333333 for every code.
     */
    private void setStatus(String r_status){
        String status = "已申请";
        String color = "#333333";
        switch (r_status) {
            case "10": status = "已申请"; break;
            case "20": status = "已退款"; break;
            case "30": status = "退款中"; break;
            case "40": status = "退款失败"; break;
            case "50": status = "已申请"; break;
            case "60": status = "退款失败"; break;
            case "70": status = "退款中"; break;
            case "80": status = "已申请"; break;
        }
        refundStatus.setTextColor(Color.parseColor(color));
        refundStatus.setText(status);
    }

    /**
     * Builds one audit row from an entry: time, operation and comments, with a dash for an empty
     * operation or comment, and the connector line hidden when isLast is set.
     */
    private View getAuditView(RefundDetailBean.AuditInformation audit, boolean isLast){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_refund_detail_audit, null);
        TextView audit_time = view.findViewById(R.id.audit_time);
        TextView audit_status = view.findViewById(R.id.audit_status);
        TextView audit_remark = view.findViewById(R.id.audit_remark);
        View audit_line = view.findViewById(R.id.audit_line);
        if (isLast) audit_line.setVisibility(View.GONE);
        else audit_line.setVisibility(View.VISIBLE);
        audit_time.setText(audit.completeTime);
        // The colour is set to #333333 before the check, so only operations containing 驳回 turn red
        // (#E11B1B).
        audit_status.setTextColor(Color.parseColor("#333333"));
        String operation = audit.operation;
        if (TextUtils.isEmpty(audit.operation)) operation = "-";
        else if (audit.operation.contains("驳回"))
            audit_status.setTextColor(Color.parseColor("#E11B1B"));
        audit_status.setText(operation);
        audit_remark.setText(TextUtils.isEmpty(audit.comments) ? "-" : audit.comments);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns dark status-bar text off again, undoing the setting made in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
