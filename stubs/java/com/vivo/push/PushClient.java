// Stand-in for the vivo push SDK (com.vivo.push): supported on vivo devices; the app id and api key
// come from the manifest meta-data "com.vivo.push.app_id" / "com.vivo.push.api_key". Turning push
// on issues a registration id, reports state 0 to the listener and broadcasts the id to the app's
// OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {

    /** Action of the broadcast the app's OpenClientPushMessageReceiver is declared for. */
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

    private static final int STATE_NOT_CONFIGURED = 101;

    private static PushClient instance;

    private final Context context;
    private String appId;
    private String apiKey;
    private String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupport() {
        // Any device whose maker is vivo counts as supported here, while the vivo SDK also checks
        // that the system's push service supports it.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize() {
        appId = metaData("com.vivo.push.app_id");
        apiKey = metaData("com.vivo.push.api_key");
    }

    public void checkManifest() throws VivoPushException {
        if (TextUtils.isEmpty(metaData("com.vivo.push.app_id")) || TextUtils.isEmpty(metaData("com.vivo.push.api_key"))) {
            throw new VivoPushException("meta-data com.vivo.push.app_id / com.vivo.push.api_key missing in manifest");
        }
    }

    public void turnOnPush(IPushActionListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey)) {
            listener.onStateChanged(STATE_NOT_CONFIGURED);
            return;
        }
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        listener.onStateChanged(0);
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("reg_id", regId);
        context.sendBroadcast(intent);
    }

    public String getRegId() {
        return regId;
    }

    private String metaData(String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
