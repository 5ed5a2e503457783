// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): registration issues a registration id
// for this install and reports the "register" command result to the app's PushMessageReceiver,
// by a broadcast limited to the app's package.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    /** Action of the broadcast the app's PushMessageReceiver is declared for. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    static final String KEY_COMMAND = "key_command";
    private static final long ERROR_AUTHENTICATION = 70000002L;

    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage("register", Collections.<String>emptyList(),
                    ERROR_AUTHENTICATION, "appId or appKey is empty");
        } else {
            synchronized (MiPushClient.class) {
                if (regId == null) {
                    regId = UUID.randomUUID().toString().replace("-", "");
                }
            }
            result = new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null);
        }
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(KEY_COMMAND, result);
        // In this stub the result is sent at once with a local id, unlike MiPush, which reports
        // after Xiaomi's server answers.
        app.sendBroadcast(intent);
    }
}
