// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.content): starts the app's push service for an
// SDK intent. An intent without a component is resolved through the PackageManager (action and
// categories against the manifest's intent-filters) and sent explicitly.
package com.alipay.pushsdk.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alipay.pushsdk.util.log.LogUtil;

import java.util.List;

public class OreoServiceUnlimited {

    private static final String TAG = LogUtil.makeLogTag(OreoServiceUnlimited.class);

    public static void startService(Context context, Intent intent) {
        if (intent.getComponent() == null) {
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            if (services == null || services.isEmpty()) {
                LogUtil.e(TAG, "no service declared for action " + intent.getAction());
                return;
            }
            intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName,
                    services.get(0).serviceInfo.name));
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // From Android O a background app may not start services.
            LogUtil.e(TAG, "start service failed: ", e);
        }
    }
}
