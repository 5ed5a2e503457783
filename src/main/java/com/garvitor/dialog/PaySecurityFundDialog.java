/*
 * A dialog for paying a bidding deposit. It shows the available and required amounts from a
 * PkInfo.Results and posts a deposit request when confirmed. Confirm first requires the rules
 * checkbox to be ticked if the rules layout is visible. It then notifies the listener and sends
 * the request. Success posts an AUCTION_PRODUCT_SUCCESS event on the default EventBus and closes
 * the dialog. Failure calls the listener with null and closes it. Tapping the rules text only
 * forwards the click.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;
import com.garvitor.bean.PkInfo;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.DateUtil;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class PaySecurityFundDialog extends BaseDialog<PaySecurityFundDialog> {

    Context mContext;

    View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * May be null. In that case the amount views keep their layout content and confirm returns
     * without sending anything.
     */
    private PkInfo.Results mResults;

    private TextView mRules, mMoney, mAbleMoney;

    private View mRulesLayout;

    private TextView tv_cancel, tv_ok;

    private CheckBox mCheckbox;

    public PaySecurityFundDialog(Context context, PkInfo.Results results) {
        super(context);
        mContext = context;
        mResults = results;
    }


    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_pay_security_fund, null);

        mRules = inflate.findViewById(R.id.rules);
        mRulesLayout = inflate.findViewById(R.id.rules_layout);
        mMoney = inflate.findViewById(R.id.money);
        mAbleMoney = inflate.findViewById(R.id.able_money);
        mCheckbox = inflate.findViewById(R.id.checkbox);
        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_ok = inflate.findViewById(R.id.tv_ok);
        return inflate;
    }

    /**
     * Runs after onCreateView has looked up the views, so the amount fields can be filled here.
     * The values become text by concatenation with an empty string.
     */
    @Override
    public void onViewCreated(View v) {
        super.onViewCreated(v);

        if (mResults != null) {
            mAbleMoney.setText(mResults.depositActiveAmount + "");
            // The deposit amount sent on confirm is read back from this view, so the value shown
            // here is the value submitted.
            mMoney.setText(mResults.depositRatio + "");
        }
    }

    @Override
    public void setUiBeforShow() {
        // Only notifies the listener; the dialog stays open so the user can return after reading
        // the rules.
        mRules.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        });

        // Cancel closes the dialog without notifying the listener.
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });

        tv_ok.setOnClickListener(v -> {
            // Agreement is enforced only while the rules layout is visible; when it is hidden,
            // confirm goes straight on.
            if (mRulesLayout.getVisibility() == View.VISIBLE && !mCheckbox.isChecked()) {
                ToastUtils.show(mContext, "请认真阅读并同意《竞价规则》后可参与竞价");
                return;
            }

            if (mResults == null) {
                return;
            }

            // The listener gets the confirm view before the request starts, so it is called
            // whatever the outcome.
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auCode", mResults.auCode);
            jsonObject.put("auId", mResults.auId);
            jsonObject.put("depositAmount", mMoney.getText().toString());
            jsonObject.put("sellerId", mResults.sellerId);
            jsonObject.put("sellerName", mResults.sellerName);
            // validBeginDate is parsed as milliseconds and integer-divided by 1000 into seconds
            // before formatting with a null pattern, so "90500" becomes "90".
            jsonObject.put("validBeginDate", DateUtil.timeStamp2Date("" + Long.parseLong(mResults.validBeginDate) / 1000, null));
            OkHttpUtils.postOkhttpRequest(OnlineService.getAddDepositUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {

                    LogUtils.d("onFailure: " + msg);
                    ToastUtils.show(mContext, msg);
                    if (mOnClickListener != null) {
                        // The listener gets null here instead of a view, so it must handle a null
                        // argument in order to react to a failed payment.
                        mOnClickListener.onClick(null);
                    }
                    dismiss();
                }

                @Override
                public void onWhSuccess(Call call, String response) {
                    LogUtils.d("onResponse: " + response);
                    ToastUtils.show(mContext, "缴纳成功");
                    EventBus.getDefault().post(new WHEvent(WHEvent.AUCTION_PRODUCT_SUCCESS));
                    dismiss();
                }
            });
        });
    }
}
