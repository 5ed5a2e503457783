// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.push): state of the device's connection to the
// push gateway, as RegisterTask uses it. A registration counts from the moment it is sent.
package com.alipay.pushsdk.push;

import android.content.Context;

import com.alipay.pushsdk.push.connection.PushConnection;

public class PushManager2 {

    public Context context;

    private final PushConnection connection;
    private final String trigger;
    private boolean registered;

    public PushManager2(Context context, PushConnection connection, String trigger) {
        this.context = context;
        this.connection = connection;
        this.trigger = trigger;
    }

    public boolean isRegistered() {
        return registered;
    }

    public Object getTrigger() {
        return trigger;
    }

    public void onRegistrationSending() {
        registered = true;
    }

    public PushConnection getConnection() {
        return connection;
    }
}
