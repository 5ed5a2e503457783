/*
 * A feedback form dialog that pre-fills the company, name and mobile fields from the logged-in
 * user and posts the message to the feedback endpoint. setUiBeforShow relies on the views that
 * onCreateView looked up. Cancel notifies the listener and closes. Confirm validates the input and
 * sends the request, and only a successful response notifies the listener and closes the dialog. A
 * failure shows the server message and leaves the typed text in place.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.UserInfo;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class MessageBoardDialog extends BaseDialog<MessageBoardDialog> {

    private Context mContext;

    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }


    private EditText msg_edit, company_edit, name_edit, mobile_edit;

    private TextView tv_cancel, tv_ok;

    public MessageBoardDialog(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_message_board, null);

        msg_edit = inflate.findViewById(R.id.msg_edit);
        company_edit = inflate.findViewById(R.id.company_edit);
        name_edit = inflate.findViewById(R.id.name_edit);
        mobile_edit = inflate.findViewById(R.id.mobile_edit);


        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_ok = inflate.findViewById(R.id.tv_ok);
        return inflate;
    }


    @Override
    public void setUiBeforShow() {


        initView();

        tv_cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

        tv_ok.setOnClickListener(v -> {

            messageAdd(v);
        });

    }

    /**
     * Does nothing when no user is logged in. Each field is filled only if the stored value is
     * non-empty, so a blank value keeps the layout's default content.
     */
    private void initView() {
        if (App.isLogin()) {
            UserInfo userInfo = App.getUserInfo();

            if (!TextUtils.isEmpty(userInfo.customerName)) {
                company_edit.setText(userInfo.customerName);
            }

            if (!TextUtils.isEmpty(userInfo.userName)) {
                name_edit.setText(userInfo.userName);
            }

            if (!TextUtils.isEmpty(userInfo.mobile)) {
                mobile_edit.setText(userInfo.mobile);
            }
        }
    }

    /**
     * Input is trimmed first, so a message of only spaces counts as empty and is rejected.
     */
    private void messageAdd(View v) {
        String msg = msg_edit.getText().toString().trim();
        String company = company_edit.getText().toString().trim();
        String name = name_edit.getText().toString().trim();
        String mobile = mobile_edit.getText().toString().trim();

        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(mContext, "请输入留言内容");
            return;
        }

        // The mobile number is optional: a blank value skips the format check, and only a
        // non-blank value must pass StringUtils.isMobileNumber.
        if (!TextUtils.isEmpty(mobile) && !StringUtils.isMobileNumber(mobile)) {
            ToastUtils.show(mContext, "手机号码格式不正确");
            return;
        }

        String addUrl = OnlineService.getFeedBackAddUrl();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("message", msg);
        // Optional fields are added only when non-empty, so an omitted field is sent as a missing
        // key, not an empty string.
        if (!TextUtils.isEmpty(company)) {
            jsonObject.put("customerName", company);
        }

        if (!TextUtils.isEmpty(name)) {
            jsonObject.put("nikeName", name);
        }

        if (!TextUtils.isEmpty(mobile)) {
            jsonObject.put("mobilePhone", mobile);
        }

        OkHttpUtils.postOkhttpRequest(addUrl, jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(mContext, msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(mContext, "提交成功");
                // The listener gets the confirm view only after the server accepts the message.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
