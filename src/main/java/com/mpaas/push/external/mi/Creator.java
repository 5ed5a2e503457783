/*
 * Decides whether the Xiaomi push proxy applies. create returns the shared MiPushProxy only when
 * the manufacturer is Xiaomi and a MIUI version can be found; otherwise it returns null.
 * XiaoMiMsgAdapter also uses isMiPhone and isMIUI before it handles a message.
 */
package com.mpaas.push.external.mi;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.IExternalPushProxy;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-mi")
public class Creator {

    public static IExternalPushProxy create(Context context) {
        if (isMiPhone() && isMIUI()) {
            return MiPushProxy.getInstance(context);
        }
        return null;
    }

    public static boolean isMiPhone() {
        // The comparison ignores case, so XIAOMI and xiaomi also match.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMIUI() {
        boolean rtn = false;

        // From API 26 the property is read by reflection through the hidden SystemProperties.get,
        // and a non-empty ro.miui.ui.version.name is enough. Below API 26, /system/build.prop is
        // parsed, and both the version code and the version name must be present.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                Class<?> classType = Class.forName("android.os.SystemProperties");
                Method getMethod = classType.getDeclaredMethod("get", String.class);

                String uiName = (String) getMethod.invoke(classType, "ro.miui.ui.version.name");

                rtn = !TextUtils.isEmpty(uiName);
            } catch (Exception e) {
                LogUtil.printErr(e);
            }
        } else {
            FileInputStream fis = null;
            Properties properties = new Properties();
            try {
                fis = new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop"));

                properties.load(fis);

                String code = properties.getProperty("ro.miui.ui.version.code");
                String name = properties.getProperty("ro.miui.ui.version.name");

                rtn = !TextUtils.isEmpty(code) && !TextUtils.isEmpty(name);

            } catch (Exception e) {
                // A missing or unreadable file ends up here, with rtn still false.
                LogUtil.printErr(e);

            } finally {
                closeQuietly(fis);
            }
        }
        return rtn;
    }

    /**
     * Accepts null, since fis stays null when opening the file fails; a close error is logged, not
     * thrown.
     */
    private static void closeQuietly(Closeable io) {
        if (io == null) {
            return;
        }
        try {
            io.close();
        } catch (IOException e) {
            LogUtil.printErr(e);
        }
    }
}
