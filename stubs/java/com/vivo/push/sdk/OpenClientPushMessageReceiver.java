// Stand-in for the vivo push SDK (com.vivo.push.sdk): the receiver apps extend. It takes the SDK's
// broadcasts (action PushClient.ACTION_RECEIVE) and calls onReceiveRegId for a "reg_id" extra, or
// onNotificationMessageClicked for a clicked "notification_message".
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

import java.io.Serializable;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra("reg_id");
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
        Serializable message = intent.getSerializableExtra("notification_message");
        if (message instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) message);
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
