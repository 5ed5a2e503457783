/*
 * Shows a centred confirm dialog with a title, a message and two buttons. The owner can change the
 * text of each of these or hide any of them. Both buttons close the dialog and then call the same
 * click listener. The listener receives the pressed view, so it can tell cancel from OK.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;

public class CommTipDialog extends BaseDialog<CommTipDialog> {

    private Context mContext;
    private TextView tv_cancel;
    private TextView tv_ok;
    private TextView mContentTv;
    private TextView mTitle;
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public CommTipDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateView() {
        // The dialog takes 85 percent of the screen width. Back presses and outside touches can't
        // close it, so the user must press a button.
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_comon_tips, null);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok = view.findViewById(R.id.tv_ok);
        mContentTv = view.findViewById(R.id.content);
        mTitle = view.findViewById(R.id.title);

        return view;
    }


    @Override
    public void setUiBeforShow() {
        // Dismiss runs before the callback, so the listener can open another dialog without this
        // one still on screen.
        tv_cancel.setOnClickListener(v -> {
            dismiss();
            if(mOnClickListener != null) mOnClickListener.onClick(v);
        });
        tv_ok.setOnClickListener(v -> {
            dismiss();
            if(mOnClickListener != null) mOnClickListener.onClick(v);
        });
    }

    /**
     * Null or empty text is ignored and the layout's default message stays. The null check also
     * makes the call do nothing before onCreateView has set the view.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content) && mContentTv != null) {
            mContentTv.setText(content);
        }
    }

    /**
     * These three setters use the views that onCreateView assigns, so they need to run after it.
     * Passing null or an empty string hides that view entirely instead of showing blank text.
     */
    public void setTvCancel(String name) {
        if (TextUtils.isEmpty(name)) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
            tv_cancel.setText(name);
        }
    }

    public void setTvOk(String name) {
        if (TextUtils.isEmpty(name)) {
            tv_ok.setVisibility(View.GONE);
        } else {
            tv_ok.setVisibility(View.VISIBLE);
            tv_ok.setText(name);
        }
    }

    public void setTvTitle(String name){
        if (TextUtils.isEmpty(name)){
            mTitle.setVisibility(View.GONE);
        }else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(name);
        }
    }
}
