/*
 * Implements the same push channel adapter on the instance-based mcssdk PushManager.
 * OppoPushManager uses it only when building the Heytap adapter throws. register passes the key,
 * secret and callback to the shared PushManager instance, then requests notification permission.
 * The callback reports the registration ID to the push framework on success and asks
 * OppoPushManager for a retry otherwise.
 */
package com.mpaas.push.external.oppo.adapter;

import android.content.Context;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.UtilForProxy;
import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;
import com.mpaas.push.external.oppo.OppoPushManager;
import com.mpaas.push.external.oppo.OppoPushProxy;
import com.mpaas.push.external.oppo.PushChannelAdapter;

/**
 * OPPO推送Manager适配器
 * 使用 com.heytap.mcssdk.PushManager
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-oppo")
public final class LegacyPushManagerAdapter implements PushChannelAdapter {

    private static final String TAG = "mOPPO:PushManagerAdapter";
    private Context context;
    private PushManager pushManager;
    /**
     * Built from PushAdapter, which is assignable to PushCallback. onRegister is the only handler
     * that does more than log or nothing.
     */
    private PushCallback callback = new PushAdapter() {

        @Override
        public void onRegister(int responseCode, String registerID) {
            LogUtil.w(TAG, "OPPO onRegister registerID = " + registerID);
            // A non-zero code is a failure. It is logged, a retry is scheduled with a doubled
            // delay, and no token is reported.
            if (responseCode != 0) {
                LogUtil.w(TAG, "OPPO onRegister error = " + responseCode);
                OppoPushManager.getInstance(context).scheduleRetry();
                return;
            }

            // Uses the pushManager field set in the constructor. The callback is handed to the SDK
            // only by register, after construction has finished.
            pushManager.getNotificationStatus();
            pushManager.getPushStatus();

            UtilForProxy.notifyTokenSuccess(context, registerID, OppoPushProxy.getInstance(context).getType());
        }

        @Override
        public void onUnRegister(int responseCode) {
        }

        @Override
        public void onGetPushStatus(final int code, int status) {
            LogUtil.d(TAG, "response " + code + " status " + status);
        }

        @Override
        public void onSetPushTime(int responseCode, String pushStatus) {
        }

        @Override
        public void onGetNotificationStatus(final int code, final int status) {
            // Status 0 is logged as enabled and 1 as disabled. Other values are not logged.
            if (status == 0) {
                LogUtil.d(TAG, "Notification is enabled.");
            } else if (status == 1) {
                LogUtil.d(TAG, "Notification is disabled");
            }
        }
    };

    public LegacyPushManagerAdapter(Context context) {
        this.context = context;
        // Fetched once and kept, so every call in this adapter goes to the same PushManager
        // instance.
        pushManager = PushManager.getInstance();
    }

    @Override
    public final void register(String appKey, String appSecret) {
        pushManager.register(context, appKey, appSecret, callback);
        pushManager.requestNotificationPermission();
    }

    @Override
    public final void getRegister() {
        pushManager.getRegister();
    }

    @Override
    public final boolean isSupported() {
        try {
            // Unlike the Heytap check, this one needs the context. Any Throwable is printed and
            // reported as unsupported.
            return PushManager.isSupportPush(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
