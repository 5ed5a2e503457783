// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.content): the message receipts (arrived, opened,
// ignored) that the SDK reports for its statistics; here they go to the log (info level, kept when
// the app is not debuggable).
package com.alipay.pushsdk.content;

import android.util.Log;

import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.util.log.LogUtil;

public class AliPushRcvServiceReporter {

    private static final String TAG = LogUtil.makeLogTag(AliPushRcvServiceReporter.class);

    public static void reportPushArrived(MPPushMsg msg) {
        report("arrived", msg);
    }

    public static void reportPushOpen(MPPushMsg msg) {
        report("open", msg);
    }

    public static void reportPushIgnored(MPPushMsg msg) {
        report("ignored", msg);
    }

    private static void report(String event, MPPushMsg msg) {
        if (msg == null) {
            LogUtil.w(TAG, "report " + event + " skipped, message is null");
            return;
        }
        Log.i(TAG, "report " + event + ", msgId: " + msg.getId());
    }
}
