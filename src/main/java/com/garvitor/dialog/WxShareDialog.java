/*
 * Bottom share dialog whose only wired control is cancel. The back key and outside taps do not
 * close it. Cancel passes the clicked view to the optional listener and then closes the dialog.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.garvitor.R;

/**
 * 分享弹窗
 */
public class WxShareDialog extends BottomBaseDialog<WxShareDialog> {

    private Context mContext;
    private View tv_cancel;

    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public WxShareDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView() {
        // 设置点击阴影外无法消失的dialog
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_wx_share, null);
        // Only the cancel view is looked up, and setUiBeforShow relies on this having run first.
        tv_cancel = inflate.findViewById(R.id.tv_cancel);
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
    }

}
