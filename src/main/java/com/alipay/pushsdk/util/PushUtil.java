/*
 * Gathers static helpers for the push flow. They read manifest meta-data, check the debuggable
 * flag, open a push message's URL (inserting a '#' on Huawei devices when the params ask for it),
 * and start the app's own message-received service with a message's key and data.
 */
package com.alipay.pushsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.pushsdk.content.OreoServiceUnlimited;
import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.thirdparty.OsTypeDetector;
import com.alipay.pushsdk.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {

    /**
     * Returns String values as they are and Integer values as decimal text. Any other type falls
     * to Bundle.getString, which returns null when the value is not a String. A missing key,
     * missing meta-data or an unknown package all give null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) {
                return null;
            }
            Object value = ai.metaData.get(key);
            if (value == null) {
                return null;
            } else if (value instanceof String) {
                return (String) value;
            } else if (value instanceof Integer) {
                return Integer.toString((Integer)value);
            } else {
                return ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static boolean isDebug(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // Tests the debuggable flag from the application info; any exception during lookup
            // yields false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openUrl(Context context, MPPushMsg extras) {
        try {
            // resolveUrl throws JSONException when params is not valid JSON; that case, like any
            // other failure here, is logged and no activity is started.
            final String url = PushUtil.resolveUrl(context, extras);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            // For deep links the raw params string goes under "data" and the whole message under
            // "mp_push_msg".
            if (extras.isActionDeepLink()) {
                // 深度链接时传递params和mp_push_msg
                intent.putExtra("data", extras.getParams());
                intent.putExtra("mp_push_msg", extras);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            if (e instanceof JSONException) {
                LogUtil.e("deal huawei url json failed");
            } else {
                LogUtil.e("unable start activity due to wrong format uri", e);
            }
        }
    }

    /**
     * Returns the url unchanged unless the device is detected as Huawei and the params JSON has
     * hw_url equal to 1. In that case a '#' is inserted at hw_index. For example, url "abcdef"
     * with hw_index 3 gives "abc#def", and a missing hw_index reads as 0, so the '#' is put in
     * front.
     */
    private static String resolveUrl(Context context, MPPushMsg extras) throws JSONException {
        if (OsTypeDetector.detect(context) != PushOsType.HUAWEI) {
            return extras.getUrl();
        }
        // 以下只有华为机型要处理
        final String result = extras.getUrl();
        final String paramStr = extras.getParams();
        if (TextUtils.isEmpty(paramStr)) {
            return result;
        }
        final JSONObject paramsObj = new JSONObject(paramStr);
        boolean hw_url = paramsObj.optInt("hw_url") == 1;
        if (!hw_url) {
            return result;
        }
        final int index = paramsObj.optInt("hw_index");
        final StringBuilder sb = new StringBuilder(result);
        // An hw_index beyond the url length makes insert throw StringIndexOutOfBoundsException,
        // which openUrl catches and logs as a wrong-format uri.
        sb.insert(index, "#");
        return sb.toString();
    }

    /**
     * This overload passes true for reportArrived.
     */
    public static void startPushMsgService(Context context, NotifierInfo noteInfo, boolean isClick) {
        startPushMsgService(context, noteInfo, isClick, true);
    }
    
    public static void startPushMsgService(Context context, NotifierInfo noteInfo, boolean isClick, boolean reportArrived) {
        if (context == null) {
            LogUtil.e("context is null, startAliPushServiceReceived skipped.");
            return;
        }
        String packageName = context.getPackageName();
        Intent intentService = new Intent();
        // The action is the package name plus ".push.action.MESSAGE_RECEIVED", and the intent is
        // limited to this package with the package name as its category, so only this app's own
        // component with a matching filter receives it.
        intentService.setAction(packageName + ".push.action.MESSAGE_RECEIVED");
        intentService.setPackage(packageName);
        intentService.addCategory(packageName);
        // These extra keys are the ones the receiving service must read.
        intentService.putExtra("push_msgkey", noteInfo.getMsgKey());
        intentService.putExtra("push_msgdata", noteInfo.getMsgData());
        intentService.putExtra("push_tag_clicked", isClick);
        intentService.putExtra("push_report_arrived", reportArrived);
        OreoServiceUnlimited.startService(context, intentService);
    }


}
