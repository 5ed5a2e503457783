// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.thirdparty): which vendor push channel the
// device has, from its manufacturer; null for a device of no supported vendor.
package com.alipay.pushsdk.thirdparty;

import android.content.Context;
import android.os.Build;

import com.alipay.pushsdk.data.PushOsType;

import java.util.Locale;

public class OsTypeDetector {

    public static PushOsType getOsType(Context context) {
        return detect(context);
    }

    public static PushOsType detect(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        switch (maker) {
            case "huawei":
            case "honor":
                return PushOsType.HUAWEI;
            case "xiaomi":
                return PushOsType.XIAOMI;
            case "oppo":
            case "oneplus":
            case "realme":
                return PushOsType.OPPO;
            case "vivo":
                return PushOsType.VIVO;
            default:
                return null;
        }
    }
}
