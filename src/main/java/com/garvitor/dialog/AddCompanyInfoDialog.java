/*
 * Centered confirm dialog sized to 85% of the screen width, with cancel and ok buttons. Views are
 * found in onCreateView and wired in setUiBeforShow. Either button passes itself to the caller's
 * listener, if one is set, and then dismisses.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;

public class AddCompanyInfoDialog extends BaseDialog<AddCompanyInfoDialog> {
    private TextView tv_cancel,tv_ok;
    private View.OnClickListener mOnClickListener;
    private Context mContext;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public AddCompanyInfoDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        // Not cancelable by back press or outside touch, so the dialog closes only through a
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_add_company_info, null);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // The same listener serves both buttons, so the caller tells cancel from ok by view id.
        tv_cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });
        tv_ok.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });
    }


}
