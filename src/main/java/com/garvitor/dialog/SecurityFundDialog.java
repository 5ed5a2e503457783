/*
 * Confirm dialog showing deposit figures from a PkInfo.Results. Both buttons simply close it and
 * pass the tapped view to the single optional listener, which can tell them apart by id.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;
import com.garvitor.bean.PkInfo;

/**
 * @describe 保证金详情
 */
public class SecurityFundDialog extends BaseDialog<SecurityFundDialog> {

    private TextView tv_cancel, tv_ok, mAbleMoney, mMoney;
    private PkInfo.Results mResults;

    private Context mContext;
    private View.OnClickListener mOnClickListener;
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public SecurityFundDialog(Context context, PkInfo.Results results) {
        super(context);
        mContext = context;
        mResults = results;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_security_fund, null);
        mMoney = (TextView) view.findViewById(R.id.money);
        mAbleMoney = (TextView) view.findViewById(R.id.able_money);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        return view;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // With no results, both fields keep the text set in the layout.
        if(mResults !=null ){
            // Concatenating with an empty string turns each value into text, so the CharSequence
            // form of setText is used.
            mAbleMoney.setText("" + mResults.depositActiveAmount);
            mMoney.setText("" + mResults.depositRatio);
        }
    }

    @Override
    public void setUiBeforShow() {
        // Unlike TipsDialog, each button here dismisses before notifying the listener, so the
        // listener runs with the dialog already closing.
        tv_cancel.setOnClickListener(v -> {
            dismiss();
            if(mOnClickListener != null){
                mOnClickListener.onClick(v);
            }
        });
        tv_ok.setOnClickListener(v -> {
            dismiss();
            if(mOnClickListener != null){
                mOnClickListener.onClick(v);
            }
        });
    }

}
