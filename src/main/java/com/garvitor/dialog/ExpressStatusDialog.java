/*
 * Shows a bottom sheet with cancel and OK buttons. Both call one shared click listener with the
 * pressed view, and then the sheet closes.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.garvitor.R;

public class ExpressStatusDialog extends BottomBaseDialog<ExpressStatusDialog> {

    private Context mContext;
    private TextView tv_cancel;
    private TextView tv_ok;
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public ExpressStatusDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateView() {
        // Adds 100 pixels of left padding around the sheet content. Back presses and outside
        // touches can't close it.
        padding(100, 0,0, 0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_express_status, null);
        tv_ok = view.findViewById(R.id.tv_ok);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        return view;
    }


    @Override
    public void setUiBeforShow() {
        // Here the callback runs before dismiss, the opposite order from the tip dialog. The
        // listener still sees this sheet showing.
        tv_cancel.setOnClickListener(v -> {
            if(mOnClickListener != null) mOnClickListener.onClick(v);
            dismiss();
        });
        tv_ok.setOnClickListener(v -> {
            if(mOnClickListener != null) mOnClickListener.onClick(v);
            dismiss();
        });
    }


}
