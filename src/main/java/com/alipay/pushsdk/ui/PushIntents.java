/*
 * Builds the two explicit broadcasts a notification sends to UserActionReceiver, one for a click
 * and one for a dismissal. Each carries the push message under "mp_push_msg"; only the action
 * differs.
 */
package com.alipay.pushsdk.ui;

import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.data.MPPushMsg;

public final class PushIntents {

    public static Intent buildClickIntent(Context context, MPPushMsg pushMsg) {
        Intent intent = new Intent(context, UserActionReceiver.class);
        intent.setAction("mpaas.push.action.MESSAGE_CLICKED");
        // Limits delivery to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("mp_push_msg", pushMsg);
        return intent;
    }

    public static Intent buildIgnoredIntent(Context context, MPPushMsg pushMsg){
        Intent intent = new Intent(context, UserActionReceiver.class);
        intent.setAction("mpaas.push.action.MESSAGE_IGNORED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("mp_push_msg", pushMsg);
        return intent;
    }
}
