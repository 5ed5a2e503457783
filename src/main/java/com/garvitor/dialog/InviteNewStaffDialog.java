/*
 * Centred dialog that asks for a mobile number. On OK it checks the trimmed input, showing a toast
 * if it is empty or fails the mobile-number check. A valid number is passed to the confirm
 * listener and the dialog closes. Cancel only closes it.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;

public class InviteNewStaffDialog extends BaseDialog<InviteNewStaffDialog> {

    private Context mContext;
    private TextView tv_cancel;
    private TextView tv_ok;
    private EditText mobile_edit;

    public interface ConfirmClickListener{
        void confirmClick(String mobile);
    }

    private InviteNewStaffDialog.ConfirmClickListener mOnClickListener;

    public void setConfirmClickListener(InviteNewStaffDialog.ConfirmClickListener listener){
        this.mOnClickListener = listener;
    }

    public InviteNewStaffDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_invite_new_staff, null);
        mobile_edit = view.findViewById(R.id.mobile_edit);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok = view.findViewById(R.id.tv_ok);
        return view;
    }


    @Override
    public void setUiBeforShow() {
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });
        tv_ok.setOnClickListener(v -> {
            // Spaces at either end are trimmed first, so input made only of spaces counts as
            // empty.
            String mobile = mobile_edit.getText().toString().trim();
            // The empty check comes first, so an empty entry gets the empty-number toast, not the
            // format toast.
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.show(mContext, "手机号码不能为空");
            } else if (!StringUtils.isMobileNumber(mobile)) {
                ToastUtils.show(mContext, "手机号码格式错误");
            } else {
                // The dialog closes only when a listener is set. With no listener, a valid number
                // leaves the dialog open and nothing happens.
                if(mOnClickListener != null) {
                    dismiss();
                    mOnClickListener.confirmClick(mobile);
                }
            }
        });
    }



}
