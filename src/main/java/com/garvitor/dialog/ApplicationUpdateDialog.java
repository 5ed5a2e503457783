/*
 * Update prompt whose cancel button depends on the force value given to the constructor: 1 hides
 * it, and any other value shows it. Cancel notifies the listener and dismisses. Ok only notifies
 * the listener and leaves the dialog open, so closing it after ok is up to the caller.
 */
package com.garvitor.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;

public class ApplicationUpdateDialog extends BaseDialog<ApplicationUpdateDialog> {
    private TextView tv_cancel,tv_ok;
    private View.OnClickListener mOnClickListener;
    private Activity context;
    private int force;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public ApplicationUpdateDialog(Activity context,int force) {
        super(context);
        this.context = context;
        this.force = force;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        // Not cancelable by back press or outside touch, so with force 1 the ok button is the only
        // way to act.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(context, R.layout.dialog_applicaiton_update, null);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Any value other than 1, including 0, keeps cancel visible.
        if (force == 1){
            tv_cancel.setVisibility(View.GONE);
        }else{
            tv_cancel.setVisibility(View.VISIBLE);
        }
        tv_cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) mOnClickListener.onClick(v);
            dismiss();
        });
        tv_ok.setOnClickListener(v -> {
            if (mOnClickListener != null) mOnClickListener.onClick(v);
        });
    }


}
