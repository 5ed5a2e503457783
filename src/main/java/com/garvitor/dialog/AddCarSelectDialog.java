/*
 * Bottom-anchored dialog offering three choices: tractor, trailer and cancel. onCreateView
 * inflates the layout and finds the three views, and setUiBeforShow then wires them, so the views
 * must exist before the second call. Each click passes the clicked view to the listener from
 * setOnClickListener, then dismisses the dialog.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.garvitor.R;

public class AddCarSelectDialog extends BottomBaseDialog<AddCarSelectDialog> {
    private View tractor,trailer,cancel;
    private View.OnClickListener mOnClickListener;
    private Context mContext;

    /**
     * Optional; while null, every button only dismisses.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public AddCarSelectDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateView() {
        // Back press and outside taps are disabled, so the dialog ends only through one of the
        // three buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_add_car_select, null);
        tractor = inflate.findViewById(R.id.tractor);
        trailer = inflate.findViewById(R.id.trailer);
        cancel = inflate.findViewById(R.id.cancel);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // The listener gets the clicked view itself, so it must compare view ids to know which
        // choice was made.
        tractor.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });
        trailer.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });
        cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });



    }
}
