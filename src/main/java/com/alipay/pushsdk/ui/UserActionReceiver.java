/*
 * Handles user actions on push notifications. A click is reported as an open and then passed to
 * PushUtil.openUrl with the message. A dismissal is only reported as ignored.
 */
package com.alipay.pushsdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.content.AliPushRcvServiceReporter;
import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.util.PushUtil;

public class UserActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read before the action is checked; an action matching neither string leaves the message
        // unused.
        MPPushMsg pushMsg = intent.getParcelableExtra("mp_push_msg");
        if ("mpaas.push.action.MESSAGE_CLICKED".equals(action)) {
            AliPushRcvServiceReporter.reportPushOpen(pushMsg);

            PushUtil.openUrl(context, pushMsg);
        }

        if ("mpaas.push.action.MESSAGE_IGNORED".equals(action)) {
            AliPushRcvServiceReporter.reportPushIgnored(pushMsg);
        }
    }
}
