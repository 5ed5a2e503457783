/*
 * Two-button prompt that reuses the dialog_security_fund layout but fills none of its text fields.
 * Each button notifies the optional listener with the tapped view and then dismisses.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;

/**
 * @describe 弹窗
 */
public class TipsDialog extends BaseDialog<TipsDialog> {

    private TextView tv_cancel, tv_ok;

    private Context mContext;
    private View.OnClickListener mOnClickListener;
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public TipsDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_security_fund, null);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // The listener runs before dismiss, so the dialog is still showing when it runs. It must
        // check v's id to know which button was pressed.
        tv_cancel.setOnClickListener(v -> {
            if(mOnClickListener != null){
                mOnClickListener.onClick(v);
            }
            dismiss();
        });
        tv_ok.setOnClickListener(v -> {
            if(mOnClickListener != null){
                mOnClickListener.onClick(v);
            }
            dismiss();
        });
    }

}
