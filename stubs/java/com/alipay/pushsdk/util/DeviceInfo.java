// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.util): the app and device facts sent with a
// push registration. The client id is made once per install and kept in the push store.
package com.alipay.pushsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

public class DeviceInfo {

    private static DeviceInfo instance;

    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public synchronized String getClientId() {
        PushStore store = PushStore.getInstance(context);
        String clientId = store.getString2("client_id");
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            store.putString2("client_id", clientId);
        }
        return clientId;
    }
}
