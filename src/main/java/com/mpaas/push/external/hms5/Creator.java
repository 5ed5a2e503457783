/*
 * Decides whether the Huawei push proxy applies. create returns the shared HmsPushProxy only when
 * the system property ro.build.version.emui can be read and is non-empty; otherwise it returns
 * null.
 */
package com.mpaas.push.external.hms5;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.v2.IExternalPushProxy;

import java.lang.reflect.Method;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-hms5")
public class Creator {

    public static IExternalPushProxy create(Context context) {
        if (isEmuiDevice()) {
            return HmsPushProxy.getInstance(context);
        }
        return null;
    }

    private static boolean isEmuiDevice() {
        return !TextUtils.isEmpty(getEmuiVersion());
    }

    private static String getEmuiVersion() {
        String version = "";
        try {
            // SystemProperties is a hidden platform class, so its static get(String) is reached
            // through reflection. Any failure is caught as Throwable, which leaves the version
            // empty and the device treated as non-EMUI.
            final Class<?> c = Class.forName("android.os.SystemProperties");
            final Class<?>[] paramTypes = {String.class};
            final Method get = c.getDeclaredMethod("get", paramTypes);
            final Object[] params = {"ro.build.version.emui"};
            final String value = (String) get.invoke(c, params);
            if (!TextUtils.isEmpty(value)) {
                version = value;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return version;
    }
}
