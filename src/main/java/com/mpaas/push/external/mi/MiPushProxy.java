/*
 * Xiaomi push proxy behind IExternalPushProxy. A single, lazily created instance registers with
 * MiPushClient using the app id and key from the app's metadata. It hands notification intents to
 * XiaoMiMsgAdapter to build a NotifierInfo.
 */
package com.mpaas.push.external.mi;

import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.util.PushUtil;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.IExternalPushProxy;
import com.xiaomi.mipush.sdk.MiPushClient;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-mi")
public final class MiPushProxy implements IExternalPushProxy {

    /**
     * Created on the first getInstance call; later calls reuse it and ignore their context.
     */
    private static MiPushProxy instance;
    private Context context;

    public static MiPushProxy getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (instance == null) {
            instance = new MiPushProxy(context);
        }
        return instance;
    }

    private MiPushProxy(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        try {
            // The xiaomi_appid and xiaomi_appkey metadata values are trimmed of surrounding
            // whitespace. Any exception thrown while reading them or registering is logged at
            // debug level, and the method returns without registering.
            String appId = PushUtil.getMetaData(context, "xiaomi_appid").trim();
            String appKey = PushUtil.getMetaData(context, "xiaomi_appkey").trim();

            MiPushClient.registerPush(context, appId, appKey);

        } catch (Exception e) {
            LogUtil.d("mMi:MiPushProxy", "Exception init: " + e);
        }
    }

    @Override
    public NotifierInfo processMessage(Intent intent) {
        NotifierInfo notifierInfo = XiaoMiMsgAdapter.fromIntent(intent);
        // Null means fromIntent hit an exception while reading the message.
        if (notifierInfo == null) {
            return null;
        }
        LogUtil.d("mMi:MiPushProxy", "processMessage " + notifierInfo.toString());
        return notifierInfo;
    }

    @Override
    public PushOsType getType() {
        return PushOsType.XIAOMI;
    }
}
