/*
 * Sets the launcher badge count, but only when the device is detected as the HUAWEI OS type; other
 * types are ignored. The operator is a lazy-holder singleton. It keeps a per-type support map, and
 * after the first failed provider call the HUAWEI entry becomes false, so later calls do nothing
 * for the rest of the instance's life.
 */
package com.alipay.pushsdk.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.thirdparty.OsTypeDetector;
import com.alipay.pushsdk.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BadgeOperator {

    private static final String LOG_TAG = LogUtil.makeLogTag(BadgeOperator.class);

    private static class Holder {
        private static final BadgeOperator INSTANCE = new BadgeOperator();
    }

    public static BadgeOperator getInstance() {
        return Holder.INSTANCE;
    }

    // phone support status
    private final Map<PushOsType, Boolean> badgeSupported = new HashMap<>(1);

    private BadgeOperator() {
        badgeSupported.put(PushOsType.HUAWEI, true);
    }

    /**
     * Null context, empty activity class or a negative number is logged and skipped. Zero is
     * allowed and clears the badge.
     */
    public void setBadgeNumber(Context context, int num, String clazz) {
        if (context == null || TextUtils.isEmpty(clazz) || num < 0) {
            LogUtil.e(LOG_TAG, "setBadgeNumber skipped, context: " + context + ", number: " + num + ", activityClazz: " + clazz);
            return;
        }
        final PushOsType type = OsTypeDetector.getOsType(context);
        if (type == PushOsType.HUAWEI) {
            setHuaweiBadge(context, num, clazz);
        }
    }

    private void setHuaweiBadge(Context context, int num, String clazz) {
        // The constructor always puts this key, so unboxing the value cannot hit null.
        if (badgeSupported.get(PushOsType.HUAWEI)) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("package", context.getPackageName());
                bundle.putString("class", clazz);
                bundle.putInt("badgenumber", num);
                // The package, activity class and count are passed as Bundle extras to the
                // launcher provider's "change_badge" method.
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
            } catch (Exception e) { // cannot get badge icon for this device
                LogUtil.e(LOG_TAG, "current huawei phone doesn't support badge: ", e);
                // From now on, setHuaweiBadge returns without trying again.
                badgeSupported.put(PushOsType.HUAWEI, false);
            }
        }
    }
}
