// Stand-in for the mPaaS push API (com.mpaas.mps.adapter.api.MPPush). There is no push gateway on
// this machine. init() creates the SDK's notification channel "mpaas_default", issues this
// install's push token (kept in the push store), hands it to the app's push service as the gateway
// would, then starts the device's vendor channel. bind() checks its input as the gateway does and
// keeps the binding. deliver() is the gateway side of a message: it hands a message to the app's
// push service in the self-built channel's wire form.
package com.mpaas.mps.adapter.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import alipay.yunpushcore.rpc.ResultPbPB;

import com.alipay.pushsdk.content.OreoServiceUnlimited;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.thirdparty.OsTypeDetector;
import com.alipay.pushsdk.util.DataHelper2;
import com.alipay.pushsdk.util.PushStore;
import com.alipay.pushsdk.util.PushUtil;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.IExternalPushProxy;
import com.mpaas.push.external.mi.Creator;
import com.mpaas.push.external.oppo.OppoPushProxy;
import com.mpaas.push.external.vivo.VivoPushProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class MPPush {

    private static final String TAG = LogUtil.makeLogTag(MPPush.class);
    private static final String KEY_TOKEN = "push_adtoken";

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationHandler posts to this channel.
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("mpaas_default",
                    app.getApplicationInfo().loadLabel(app.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PushStore store = PushStore.getInstance(app);
        String token;
        synchronized (MPPush.class) {
            token = store.getString2(KEY_TOKEN);
            if (TextUtils.isEmpty(token)) {
                token = newId() + newId();
                store.putString2(KEY_TOKEN, token);
            }
        }
        String packageName = app.getPackageName();
        Intent intent = new Intent(packageName + ".push.action.REGISTRATION_ID");
        intent.setPackage(packageName);
        intent.addCategory(packageName);
        intent.putExtra("push_adtoken", token);
        OreoServiceUnlimited.startService(app, intent);

        IExternalPushProxy proxy = channelProxy(app);
        if (proxy != null) {
            proxy.init();
        }
    }

    private static IExternalPushProxy channelProxy(Context app) {
        PushOsType type = OsTypeDetector.detect(app);
        if (type == null) {
            return null;
        }
        switch (type) {
            case HUAWEI:
                return com.mpaas.push.external.hms5.Creator.create(app);
            case XIAOMI:
                return Creator.create(app);
            case OPPO:
                return OppoPushProxy.getInstance(app);
            default:
                return VivoPushProxy.getInstance(app);
        }
    }

    /**
     * Binds a user to this install's push token. Call it off the main thread.
     */
    public static ResultPbPB bind(Context context, String userId, String token) {
        ResultPbPB result = new ResultPbPB();
        if (TextUtils.isEmpty(userId)) {
            result.code = "3012"; // NEED_USERID
        } else if (TextUtils.isEmpty(token)) {
            result.code = "3001"; // NEED_DELIVERYTOKEN
        } else if (!token.equals(PushStore.getInstance(context).getString2(KEY_TOKEN))) {
            result.code = "TOKEN_UNKNOWN";
        } else {
            PushStore.getInstance(context).putString2("push_bind_user", userId);
            result.success = true;
            result.code = "SUCCESS";
        }
        return result;
    }

    /**
     * Pushes a message to this install: it reaches the app's push service as a MESSAGE_RECEIVED
     * intent, exactly as one from the self-built channel. Returns the message id, or null when
     * init() has not issued a push token yet.
     */
    public static String deliver(Context context, String title, String content, String url) {
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("content", content);
            data.put("url", url);
        } catch (JSONException e) {
            LogUtil.e(TAG, "deliver failed: ", e);
            return null;
        }
        return deliver(context, data);
    }

    /**
     * Pushes a message given by its data fields (see MPPushMsg: "silent", "extensions" for a
     * revoke, ...); a message without "id" gets a new one. Returns the message id, or null when
     * init() has not issued a push token yet.
     */
    public static String deliver(Context context, JSONObject data) {
        Context app = context.getApplicationContext();
        if (TextUtils.isEmpty(PushStore.getInstance(app).getString2(KEY_TOKEN))) {
            LogUtil.w(TAG, "deliver skipped, no push token: call init() first");
            return null;
        }
        try {
            if (TextUtils.isEmpty(data.optString("id"))) {
                data.put("id", newId());
            }
            JSONObject wire = new JSONObject();
            wire.put("k", newId());
            wire.put("bData", data.toString());
            NotifierInfo info = DataHelper2.parseNotifier(wire);
            PushUtil.startPushMsgService(app, info, false);
            return data.getString("id");
        } catch (JSONException e) {
            LogUtil.e(TAG, "deliver failed: ", e);
            return null;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
