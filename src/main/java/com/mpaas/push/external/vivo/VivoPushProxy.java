/*
 * Adapts vivo push to the generic external-push interface. init delegates start-up to
 * VivoPushManager. processMessage builds a NotifierInfo from the message key carried in an intent,
 * or returns null.
 */
package com.mpaas.push.external.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.IExternalPushProxy;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-vivo")
public final class VivoPushProxy implements IExternalPushProxy {

    private static final String TAG = "mVIVO:PushProxy";
    private static VivoPushProxy instance;
    private Context context;

    /**
     * Not synchronized. Once an instance exists, later context arguments are ignored.
     */
    public static VivoPushProxy getInstance(Context context) {
        if (instance == null) {
            instance = new VivoPushProxy(context);
        }
        return instance;
    }

    private VivoPushProxy(Context context) {
        this.context = context;
    }

    @Override
    public final void init() {
        VivoPushManager pushManager = VivoPushManager.getInstance(context);
        pushManager.initPush();
    }

    @Override
    public final NotifierInfo processMessage(Intent intent) {
        if (intent == null) {
            LogUtil.d(TAG, "vivo intent null. Stop here.");
            return null;
        }

        String key = intent.getStringExtra("vivo_push_msg_key");
        // Only this one extra is read. If it is missing or empty, the method returns null.
        if (TextUtils.isEmpty(key)) {
            LogUtil.d(TAG, "vivo message does not have vivo_push_msg_key key. Stop here.");
            return null;
        }

        LogUtil.d(TAG, "receive message from vivo server " + key);

        // Unlike the OPPO proxy, only a key is passed and no message data is set here.
        return NotifierInfo.create(key);
    }

    @Override
    public final PushOsType getType() {
        return PushOsType.VIVO;
    }

}
