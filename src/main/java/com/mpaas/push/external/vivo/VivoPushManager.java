/*
 * Wraps the vivo PushClient for one process. initPush checks device support, initialises the
 * client, checks the manifest and turns push on. When the state callback reports 0, the
 * registration ID is sent to the push framework.
 */
package com.mpaas.push.external.vivo;

import android.content.Context;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.UtilForProxy;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import lombok.SneakyThrows;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-vivo")
public final class VivoPushManager {

    private static final String TAG = "mVIVO:PushManager";
    private static VivoPushManager instance;

    private Context context;
    private PushClient pushClient;

    /**
     * Not synchronized. The first caller's application context is kept and later arguments are
     * ignored.
     */
    public static VivoPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new VivoPushManager(context);
        }
        return instance;
    }

    private VivoPushManager(Context context) {
        this.context = context.getApplicationContext();
        pushClient = PushClient.getInstance(this.context);
    }

    /**
     * Lombok rethrows any checked exception from the body without a throws clause. Only
     * VivoPushException from checkManifest is caught and logged.
     */
    @SneakyThrows
    public final void initPush() {
        if (pushClient.isSupport()) {
            LogUtil.d(TAG, "vivo push init.");
            pushClient.initialize();

            try {
                LogUtil.d(TAG, "vivo push checkManifest.");
                // A failed manifest check is logged but does not stop turnOnPush below.
                pushClient.checkManifest();
            } catch (VivoPushException e) {
                LogUtil.e(TAG, e);
            }

            LogUtil.d(TAG, "vivo push start to turn on.");
            pushClient.turnOnPush(new IPushActionListener() {
                @Override
                public final void onStateChanged(int state) {
                    // State 0 is success. The registration ID is read from the client at that
                    // moment rather than passed to the callback.
                    if (state == 0) {
                        UtilForProxy.notifyTokenSuccess(context, pushClient.getRegId(), VivoPushProxy.getInstance(context).getType());
                    } else {
                        LogUtil.d(TAG, "fail to turn on vivo push state = " + state);
                    }
                }
            });
        } else {
            LogUtil.d(TAG, "vivo push is not supported on this device.");
        }
    }

    /**
     * Any Throwable from this check is reported as unsupported, whereas in initPush the same call
     * is not wrapped.
     */
    public final boolean isSupported() {
        try {
            return pushClient.isSupport();
        } catch (Throwable throwable) {
            return false;
        }
    }
}
