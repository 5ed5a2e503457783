/*
 * A bottom sheet offering gallery, camera, an optional file choice and cancel. Each option passes
 * the clicked view to the caller's listener and then dismisses, so the caller tells them apart by
 * view id. Back presses and outside touches are disabled, so only these options close it.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.garvitor.R;

/**
 * 选择上传方式
 */
public class PictureSelectDialog extends BottomBaseDialog<PictureSelectDialog> {

    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    private View system_pic, system_camera, system_file, cancel;

    /**
     * Stays false when the one-argument constructor is used, which hides the file option.
     */
    private boolean mIsShowFile;

    public PictureSelectDialog(Context context) {
        super(context);
        mContext = context;
    }

    public PictureSelectDialog(Context context, boolean isShowFile) {
        super(context);
        mContext = context;
        mIsShowFile = isShowFile;
    }

    @Override
    public View onCreateView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_picutre_select, null);

        system_pic = inflate.findViewById(R.id.system_pic);
        system_camera = inflate.findViewById(R.id.system_camera);
        system_file = inflate.findViewById(R.id.system_file);

        cancel = inflate.findViewById(R.id.cancel);
        return inflate;
    }


    @Override
    public void setUiBeforShow() {
        // GONE rather than INVISIBLE, so a hidden file row takes no space in the sheet.
        system_file.setVisibility(mIsShowFile ? View.VISIBLE : View.GONE);
        system_pic.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

        system_camera.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

        system_file.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

        // Cancel also notifies the listener before dismissing, so the caller learns that nothing
        // was chosen.
        cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

    }


}
