/*
 * Moves push data between its wire and app-side forms. It parses a notifier from JSON, drops
 * repeated messages before broadcasting new ones inside the app, stores and restores the
 * connection config in PushStore, and builds the device and app JSON sent in a request. Instance
 * methods use the Context given to the constructor, while parseNotifier is static. saveConfig and
 * loadConfig share the same three keys, all stored as strings.
 */
package com.alipay.pushsdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.pushsdk.data.MessageRecord;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushConfig;
import com.alipay.pushsdk.push.PushAppInfo;
import com.alipay.pushsdk.push.connection.ProtocolInfo;
import com.alipay.pushsdk.util.log.LogUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class DataHelper2 {
    
    private static final String logTag = LogUtil.makeLogTag(DataHelper2.class);
    
    private Context context = null;
    
    public DataHelper2(Context context) {
        this.context = context;
    }
    
    /**
     * optString yields an empty string for a missing key, so neither field is ever null; for
     * example, {"k":"a1"} gives msgKey "a1" and msgData "".
     */
    public static NotifierInfo parseNotifier(JSONObject jsonObject) {
        NotifierInfo noteInfo = new NotifierInfo();
        String msgKey = jsonObject.optString("k");
        noteInfo.setMsgKey(msgKey);
        logInfo("handlePushMsg msgKey=" + msgKey);
        String msgData = jsonObject.optString("bData");
        logInfo("handlePushMsg msgData=" + msgData);
        noteInfo.setMsgData(msgData);
        return noteInfo;
    }
    
    public final void dispatchMessage(NotifierInfo noteInfo, String action) {
        MessageRecord record = new MessageRecord(context);
        String msgK = noteInfo.getMsgKey();
        logInfo("process msg with k:" + msgK + " with action:" + action);
        
        // A message counts as a repeat if either its key or its id has been recorded before.
        boolean isContain = record.isKeyRecorded(noteInfo);
        boolean isContain2 = record.isIdRecorded(noteInfo);
        logInfo("msgK  " + msgK + " isContain result:" + isContain + " isContain2 result:" + isContain2);
        if (!(isContain || isContain2)) {
            // The record is saved before the broadcast, so a second delivery of the same message
            // is dropped even while the first is still being handled.
            record.saveRecord(noteInfo);
            Intent broadcastIntent = new Intent(action);
            Bundle bundle = new Bundle();
            bundle.putParcelable("notifier_parcelable", noteInfo);
            broadcastIntent.putExtras(bundle);
            // The local broadcast reaches only receivers registered in this process for the given
            // action, and they read the NotifierInfo under "notifier_parcelable".
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            logInfo("showMsgDetail() sendBroadcast! action:" + action + " msg " + msgK + " will send to NotificationReceiver");
        }
    }

    /**
     * 保存配置信息
     *
     */
    public final void saveConfig(PushConfig config) {
        PushStore pushStore = PushStore.getInstance(context);
        pushStore.putString2("XMPP_HOST", config.host);
        // Port and protocol version are stored as decimal text, which loadConfig parses back with
        // Integer.valueOf.
        pushStore.putString2("XMPP_PORT", String.valueOf(config.port));
        pushStore.putString2("PROTOCOL_VERSION", String.valueOf(config.protocolVersion));
    }

    /**
     * 加载配置信息
     *
     * @return 配置信息
     */
    public final PushConfig loadConfig() {
        PushConfig cfgData = new PushConfig();

        PushStore pushStore = PushStore.getInstance(context);
        String v;
        v = pushStore.getString2("XMPP_HOST");
        // A missing or empty stored value leaves the PushConfig default in place.
        if (v != null && v.length() > 0) {
            cfgData.host = v;
        }
        v = pushStore.getString2("XMPP_PORT");
        if (v != null && v.length() > 0) {
            // A stored value that is not numeric makes Integer.valueOf throw
            // NumberFormatException, which this method does not catch.
            cfgData.port = Integer.valueOf(v);
        }
        v = pushStore.getString2("PROTOCOL_VERSION");
        if (v != null && v.length() > 0) {
            cfgData.protocolVersion = Integer.valueOf(v);
        }
        LogUtil.d(logTag, "domain:" + cfgData.host + ", port:" + cfgData.port + ", protoVersion:" + cfgData.protocolVersion);
        return cfgData;
    }
    
    /**
     * 获取当前终端信息
     */
    public final JSONObject buildRequestJson() {
        JSONObject requestData = new JSONObject();
        Log.e("reqlog", "getRequestObj:=====1 ");
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        Log.e("reqlog", "getRequestObj:=====2 ");
        // Every field is added inside one try block, so an exception stops further fields from
        // being added, and the object is returned with whatever was put so far.
        try {
            PushAppInfo info = new PushAppInfo(context);
            String adToken = info.getAppToken();
            requestData.put("adToken", adToken);
            
            String appKey = info.getAppKey();
            requestData.put("appKey", appKey);
            String appid = info.getAppId();
            requestData.put("appId", appid);
            
            String packageName = deviceInfo.getPackageName();
            requestData.put("packageName", packageName);
            
            String appVersion = deviceInfo.getAppVersion();
            requestData.put("appVersion", appVersion);
            
            String clientId = deviceInfo.getClientId();
            requestData.put("clientId", clientId);
            
            requestData.put("osType", "ANDROID");
            
            String osVersion = Build.VERSION.RELEASE;
            requestData.put("osVersion", osVersion);
            
            String model = Build.MODEL; // 手机型号
            requestData.put("model", model);

            Log.e("reqlog", "getRequestObj:=====3 ");
            String manufacturer = "";
            try {
                // MANUFACTURER is read through reflection; if that fails, the request carries an
                // empty string for it.
                Field manufacturerField = Build.class.getDeclaredField("MANUFACTURER");
                manufacturerField.setAccessible(true);
                manufacturer = manufacturerField.get(Build.class).toString();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            requestData.put("manufacturer", manufacturer);

            Log.e("reqlog", "getRequestObj:=====4 ");
            requestData.put("connectType", ConnectTypeUtil.getConnectType(context));

            requestData.put("pushVersion", ProtocolInfo.getVersion());

            logInfo("getRequestObj() requestData=" + requestData.toString());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return requestData;
    }
    
    /**
     * Logs through the one-argument LogUtil.d, with a "DataHelper " prefix on the message.
     */
    private static void logInfo(String msg) {
        LogUtil.d("DataHelper " + msg);
    }
}
