/*
 * Adapts OPPO push to the generic external-push interface. init reads the OPPO app key and secret
 * from meta-data and starts registration through OppoPushManager. processMessage turns an incoming
 * intent into a NotifierInfo carrying a message key and data, or returns null.
 */
package com.mpaas.push.external.oppo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.util.PushUtil;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.IExternalPushProxy;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-oppo")
public final class OppoPushProxy implements IExternalPushProxy {

    private static final String TAG = "mOPPO:PushProxy";
    private static OppoPushProxy instance;
    private Context context;

    /**
     * Not synchronized. The first context passed is kept and later ones are ignored.
     */
    public static OppoPushProxy getInstance(Context context) {
        if (instance == null) {
            instance = new OppoPushProxy(context);
        }
        return instance;
    }

    private OppoPushProxy(Context context) {
        this.context = context;
    }

    @Override
    public final void init() {
        // The key and secret are passed on as read, with no emptiness check here.
        String appKey = PushUtil.getMetaData(context, "com.oppo.push.app_key");
        String appSecret = PushUtil.getMetaData(context, "com.oppo.push.app_secret");

        OppoPushManager manager = OppoPushManager.getInstance(context);
        // Only the first register call on the manager takes effect, so calling init again does not
        // re-register.
        manager.register(appKey, appSecret);
    }

    @Override
    public final NotifierInfo processMessage(Intent intent) {
        if (intent == null) {
            LogUtil.d(TAG, "intent null. Stop here.");
            return null;
        }

        String bData = intent.getStringExtra("bData");
        String k = intent.getStringExtra("k");
        // Both extras must be non-empty. If either is missing or empty, the method returns null
        // rather than a partial NotifierInfo.
        if (TextUtils.isEmpty(bData) ||
                TextUtils.isEmpty(k)) {
            LogUtil.d(TAG, "message does not have bData or k key. Stop here.");
            return null;
        }

        LogUtil.d(TAG, "parsed message " + k);
        NotifierInfo info = new NotifierInfo();
        info.setMsgKey(k);
        info.setMsgData(bData);
        return info;
    }

    @Override
    public final PushOsType getType() {
        return PushOsType.OPPO;
    }
}
