// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.badge): badge options, read from the manifest
// meta-data "mpaas.push.badge.auto_clear" (true/false) and "mpaas.push.badge.activity_class".
package com.alipay.pushsdk.badge;

import android.content.Context;

import com.alipay.pushsdk.util.PushUtil;

public class BadgeSetting {

    public static boolean isAutoClearEnabled(Context context) {
        return Boolean.parseBoolean(PushUtil.getMetaData(context, "mpaas.push.badge.auto_clear"));
    }

    public static String getBadgeActivityClass(Context context) {
        return PushUtil.getMetaData(context, "mpaas.push.badge.activity_class");
    }
}
