/*
 * Lets the user enter an amount to move into or out of a margin balance and posts it to the
 * server. The constructor's type picks the direction: 1 means in, and any other value means out.
 * money is the available total, which is shown to the user and also used as the upper limit. A
 * TextWatcher on the amount field rewrites the text as it changes and keeps the parsed value in
 * amount, which the OK handler sends as JSON. Cancel and a successful request both hand the
 * clicked view to the listener from setOnClickListener before the dialog closes.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;

import okhttp3.Call;

/**
 * 转入保证金 或 转出保证金 对话框
 */
public class TransferSecurityFundDialog extends BaseDialog<TransferSecurityFundDialog> {
    private Context mContext;
    /**
     * Available total, shown with two decimals and used as the ceiling in the text watcher, where
     * null counts as 0.
     */
    private BigDecimal money;
    private int type;

    private TextView title;
    private TextView sub_title;
    private EditText money_edit;
    private TextView visible_money_title;
    private TextView visible_money;
    private TextView tv_cancel;
    private TextView tv_ok;

    /**
     * Last value parsed from the input field; 0 means empty or unusable input and blocks
     * submission.
     */
    private double amount = 0;
    /**
     * True while a transfer request is pending, so repeated OK taps send nothing; both request
     * paths reset it on success and on failure.
     */
    private boolean isConfirm = false;
    private View.OnClickListener mOnClickListener;

    public TransferSecurityFundDialog(Context context, int type, BigDecimal money) {
        super(context);
        this.mContext = context;
        this.type = type;
        this.money = money;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public View onCreateView() {
        // The dialog is 85% of the screen width, and with both cancel flags off neither the back
        // key nor an outside tap closes it, so only the buttons or a successful request do.
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The views are looked up here because setUiBeforShow and setView use them, so this must
        // run first.
        View inflate = View.inflate(mContext, R.layout.dialog_transfer_security_fund, null);
        title = inflate.findViewById(R.id.title);
        sub_title = inflate.findViewById(R.id.sub_title);
        money_edit = inflate.findViewById(R.id.money_edit);
        visible_money_title = inflate.findViewById(R.id.visible_money_title);
        visible_money = inflate.findViewById(R.id.visible_money);
        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_ok = inflate.findViewById(R.id.tv_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setView();
        // Cancel passes its own view to the listener before closing, so the listener can tell it
        // apart from a successful OK by the view.
        tv_cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });
        tv_ok.setOnClickListener(v -> {
            if (type == 1) {
                financeMarginIn(v);
            } else {
                financeMarginOut(v);
            }
        });
    }

    private void setView() {
        if (type == 1) {
            title.setText("转入保证金");
            sub_title.setText("转入保证金数额");
            visible_money_title.setText("可转入保证金总额：");
        } else {
            title.setText("转出保证金");
            sub_title.setText("转出保证金数额");
            visible_money_title.setText("可转出保证金总额：");
        }
        visible_money.setText("￥ " + NumberUtils.numberToString(money, 2, true));
        money_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each editable.replace below makes Android call afterTextChanged again with the
                // new text, so the nested pass re-parses amount before this pass continues with
                // its local content.
                String content = editable.toString().trim();
                if (content.contains(Period)) {
                    // 保留的小数位数
                    int reserved = 2;
                    int index = content.indexOf(Period);
                    // Keeps at most two digits after the point: "12.345" has index 2 and three
                    // trailing digits, so it becomes substring(0, 5) = "12.34".
                    if (content.length() - 1 - index > reserved) {
                        content = content.substring(0, index + reserved + 1);
                        editable.replace(0, editable.length(), content);
                    }
                }
                // A lone "." becomes "0.", which then passes the leading-zero check because its
                // second character is the point.
                if (content.equals(Period)) {
                    content = Zero + content;
                    editable.replace(0, editable.length(), content);
                }
                // A leading zero may only be followed by a point: "05" is reset to "0", while
                // "0.5" is kept.
                if (content.startsWith(Zero) && content.length() > 1) {
                    if (!content.substring(1, 2).equals(Period)) {
                        editable.replace(0, editable.length(), Zero);
                        content = Zero;
                    }
                }
                // Text ending in a point, such as "12.", is parsed without the point, giving 12.
                if (content.endsWith(Period)) {
                    amount = Double.parseDouble(content.substring(0, content.indexOf(Period)));
                } else {
                    if (!TextUtils.isEmpty(content)) {
                        amount = Double.parseDouble(content);
                    } else {
                        amount = 0;
                    }
                }
                // A negative value resets the field to "0"; zero and empty input both leave amount
                // at 0.
                if (amount <= 0) {
                    if (amount < 0) {
                        editable.replace(0, editable.length(), Zero);
                    }
                    amount = 0;
                }
                double allMoney = money != null ? money.doubleValue() : 0;
                if (amount > allMoney) {
                    // Input above the available total is clamped to it; allMoney is written in plain
                    // decimal form, so 100 becomes "100.0", which then passes the two-decimal rule.
                    editable.replace(0, editable.length(), BigDecimal.valueOf(allMoney).toPlainString());
                }
            }
        });
    }

    /**
     * 转入保证金
     */
    private void financeMarginIn(View view) {
        if (isConfirm) {
            return;
        }
        isConfirm = true;
        // Zero or empty input is rejected before any request, and the guard is released so the
        // user can correct it and retry.
        if (amount == 0) {
            isConfirm = false;
            ToastUtils.show(getContext(), "请输入正确的金额");
            return;
        }
        String url = OnlineService.getFinanceMarginInUrl();
        JSONObject jsonMember = new JSONObject();
        // amount is a double, so "12.34" in the field is sent as {"amount":12.34}.
        jsonMember.put("amount", amount);
        OkHttpUtils.postOkhttpRequest(url, jsonMember.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String s) {
                // On failure the guard is released and the server's message is shown; the dialog
                // stays open for another try.
                isConfirm = false;
                ToastUtils.show(mContext, s);
            }

            @Override
            public void onWhSuccess(Call call, String s) {
                // On success the OK view goes to the listener, then the dialog closes.
                isConfirm = false;
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
                dismiss();
            }
        });
    }

    /**
     * 转出保证金
     */
    private void financeMarginOut(View view) {
        if (isConfirm) {
            return;
        }
        isConfirm = true;
        // Same flow as financeMarginIn; only the endpoint from OnlineService differs.
        if (amount == 0) {
            isConfirm = false;
            ToastUtils.show(getContext(), "请输入正确的金额");
            return;
        }
        String url = OnlineService.getFinanceMarginOutUrl();
        JSONObject jsonMember = new JSONObject();
        jsonMember.put("amount", amount);
        OkHttpUtils.postOkhttpRequest(url, jsonMember.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String s) {
                isConfirm = false;
                ToastUtils.show(mContext, s);
            }

            @Override
            public void onWhSuccess(Call call, String s) {
                isConfirm = false;
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
                dismiss();
            }
        });
    }

    /**
     * Compared as strings throughout the text watcher.
     */
    private static final String Period = ".";
    private static final String Zero = "0";
}
