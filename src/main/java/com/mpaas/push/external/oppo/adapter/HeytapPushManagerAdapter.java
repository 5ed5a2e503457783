/*
 * Implements the push channel adapter on the static HeytapPushManager API. The constructor
 * initialises that API. register passes the credentials and the shared callback, then requests
 * notification permission. On a zero response code, the callback reports the registration ID to
 * the push framework; on any other code, it asks OppoPushManager to schedule a retry.
 */
package com.mpaas.push.external.oppo.adapter;

import android.content.Context;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.UtilForProxy;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.mpaas.push.external.oppo.OppoPushManager;
import com.mpaas.push.external.oppo.OppoPushProxy;
import com.mpaas.push.external.oppo.PushChannelAdapter;

/**
 * OPPO推送Manager适配器
 * 使用 com.heytap.msp.push.HeytapPushManager
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-oppo")
public final class HeytapPushManagerAdapter implements PushChannelAdapter {

    private static final String TAG = "mOPPO:HeytapPushManagerAdapter";
    private Context context;

    /**
     * One callback instance serves every registration. It reads the adapter's context field, not a
     * captured parameter.
     */
    private ICallBackResultService callback = new ICallBackResultService() {

        @Override
        public void onRegister(int responseCode, String registerID) {
            LogUtil.w(TAG, "OPPO onRegister responseCode = " + responseCode);
            LogUtil.w(TAG, "OPPO onRegister registerID = " + registerID);
            // Any non-zero code counts as failure. No token is reported, and each failure
            // lengthens the next retry delay.
            if (responseCode != 0) {
                // error
                OppoPushManager.getInstance(context).scheduleRetry();
                return;
            }

            // Status queries are issued before the token is reported. The matching handlers in
            // this callback only log.
            HeytapPushManager.getNotificationStatus();
            HeytapPushManager.getPushStatus();

            UtilForProxy.notifyTokenSuccess(context, registerID, OppoPushProxy.getInstance(context).getType());
        }

        @Override
        public void onUnRegister(int responseCode) {
        }

        @Override
        public void onSetPushTime(int code, String msg) {
        }

        @Override
        public void onGetPushStatus(int code, int status) {
            LogUtil.d(TAG, "response " + code + " status " + status);
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            // Status 0 is logged as enabled and 1 as disabled. Any other value is not logged.
            if (status == 0) {
                LogUtil.d(TAG,  "Notification is enabled.");
            } else if (status == 1) {
                LogUtil.d(TAG, "Notification is disabled");
            }
        }
    };

    public HeytapPushManagerAdapter(Context context) {
        this.context = context;
        // Runs during construction, so an exception here makes OppoPushManager fall back to the
        // legacy adapter.
        HeytapPushManager.init(context, true);
    }

    @Override
    public final void register(String appKey, String appSecret) {
        HeytapPushManager.register(context, appKey, appSecret, callback);
        HeytapPushManager.requestNotificationPermission();
    }

    @Override
    public final void getRegister() {
        HeytapPushManager.getRegister();
    }

    @Override
    public final boolean isSupported() {
        try {
            // Any Throwable, including an Error such as a missing class, is printed and treated as
            // unsupported.
            return HeytapPushManager.isSupportPush();
        } catch (Throwable e) {
           e.printStackTrace();
        }
        return false;
    }
}
