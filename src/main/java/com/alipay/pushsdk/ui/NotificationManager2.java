/*
 * Routes each push message either to showing a notification or to cancelling one shown earlier. It
 * keeps an in-memory map from message id to notify id so that a later revoke message can find the
 * notification to cancel. handleRawMessage builds the message from its key and data, then hands it
 * to handleMessage. All callers reach one instance through getInstance, so they share the same map
 * for the life of the process.
 */
package com.alipay.pushsdk.ui;

import android.content.Context;

import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and revokes push notifications, remembering the notify id of each shown message
 */
public final class NotificationManager2 {
    
    private static final String TAG = "MPNotificationManager";
    
    /**
     * Keys are message ids and values are the notify ids returned by showNotification. Entries are
     * added only here, in handleMessage, and nothing in this class removes them.
     */
    private final Map<String, Integer> notifyIdMap = new HashMap<>();


    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and exactly once.
     */
    private static final class InstanceHolder {

        private static final NotificationManager2 INSTANCE = new NotificationManager2();
    }

    private NotificationManager2() {
    }

    public static NotificationManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void handleRawMessage(Context context, String msgKey, String msgData) {
        MPPushMsg msg = MPPushMsg.create(msgData, msgKey);
        handleMessage(context, msg);
    }

    public final void handleMessage(Context context, MPPushMsg msg) {
        final NotificationHandler handler = new NotificationHandler();
        if (msg.getExtensionsObj().isRevoke()) {
            LogUtil.d(TAG, "revoke notification: " + msg.getExtensions());
            final String revokeMsgId = msg.getExtensionsObj().getRevokeMsgId();
            // The lookup succeeds only if the revoked message was shown earlier in this same
            // process; otherwise the revoke is only logged.
            final Integer notifyIdToCancel = notifyIdMap.get(revokeMsgId);
            if (notifyIdToCancel != null) {
                handler.cancelNotification(context, notifyIdToCancel);
            } else {
                LogUtil.d(TAG, "can't find notifyId, cancel notification skipped.");
            }
        } else {
            LogUtil.d(TAG, "show notification: " + msg.toString());
            int notifyId = handler.showNotification(context, msg);
            // Only positive notify ids are cached, so a revoke for a message whose show returned 0
            // or less finds nothing to cancel.
            if (notifyId > 0) {
                notifyIdMap.put(msg.getId(), notifyId);
                LogUtil.d(TAG, "cache notifyId: " + notifyId + ", msgId: " + msg.getId());
            }
        }
    }

}
