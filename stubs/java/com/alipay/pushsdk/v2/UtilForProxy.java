// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.v2): what vendor proxies hand to the SDK - a
// channel token (REGISTRATION_ID intent with "push_thirdpartytoken" / "push_thirdchannel") or a
// message (MESSAGE_RECEIVED intent), both to the app's push service.
package com.alipay.pushsdk.v2;

import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.content.OreoServiceUnlimited;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.util.PushUtil;

public class UtilForProxy {

    public static void notifyTokenSuccess(Context context, String token, PushOsType type) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(packageName + ".push.action.REGISTRATION_ID");
        intent.setPackage(packageName);
        intent.addCategory(packageName);
        intent.putExtra("push_thirdpartytoken", token);
        intent.putExtra("push_thirdchannel", type.value());
        OreoServiceUnlimited.startService(context, intent);
    }

    public static void notifyProxyMessage(Context context, NotifierInfo info, boolean clicked) {
        PushUtil.startPushMsgService(context, info, clicked);
    }
}
