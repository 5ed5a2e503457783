// Stand-in for the Heytap (OPPO) push SDK (com.heytap.msp.push): supported on OPPO / OnePlus / realme
// devices. register() issues a registration id for this install and reports it through the
// callback (code 0); an empty app key or secret is reported as an error code. Status queries
// answer through the same callback: status 0 = enabled, 1 = disabled.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static final int ERROR_INVALID_APP = -2;

    private static Context context;
    private static String appKey;
    private static String appSecret;
    private static ICallBackResultService callback;
    private static String registerId;

    public static void init(Context c, boolean debug) {
        context = c.getApplicationContext();
    }

    public static boolean isSupportPush() {
        String maker = Build.MANUFACTURER;
        return "OPPO".equalsIgnoreCase(maker) || "OnePlus".equalsIgnoreCase(maker) || "realme".equalsIgnoreCase(maker);
    }

    public static void register(Context c, String key, String secret, ICallBackResultService cb) {
        context = c.getApplicationContext();
        appKey = key;
        appSecret = secret;
        callback = cb;
        getRegister();
    }

    /**
     * Repeats the registration made by register() and reports its result again.
     */
    public static void getRegister() {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(ERROR_INVALID_APP, null);
            return;
        }
        // In this stub the id is made locally and kept only in memory, unlike the OPPO SDK, which
        // registers with OPPO's push server.
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onRegister(0, registerId);
    }

    /**
     * The system permission dialog needs an activity, which this SDK call does not get; the
     * current state can be read with getNotificationStatus().
     */
    public static void requestNotificationPermission() {
    }

    public static void getNotificationStatus() {
        if (callback != null && context != null) {
            boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            callback.onGetNotificationStatus(0, enabled ? 0 : 1);
        }
    }

    public static void getPushStatus() {
        if (callback != null) {
            callback.onGetPushStatus(0, registerId != null ? 0 : 1);
        }
    }
}
