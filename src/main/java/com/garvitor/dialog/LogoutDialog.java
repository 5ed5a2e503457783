/*
 * Confirmation dialog with cancel and confirm buttons. Each button passes the clicked view to the
 * caller's listener and then dismisses, so the caller tells them apart by view id. Back presses
 * and outside touches are disabled, so only these buttons close it.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;

public class LogoutDialog extends BaseDialog<LogoutDialog> {

    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    private TextView tv_cancel, tv_ok;

    public LogoutDialog(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_logout, null);

        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_ok = inflate.findViewById(R.id.tv_ok);
        return inflate;
    }


    @Override
    public void setUiBeforShow() {

        tv_cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

        // Handled the same way as cancel; the dialog does no work of its own for confirm beyond
        // notifying the caller.
        tv_ok.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

    }

}
