// Stand-in for the mPaaS OPPO push module (com.mpaas.push.external.oppo): a scheduled retry of a
// failed registration, which asks the OPPO SDK for the registration again.
package com.mpaas.push.external.oppo;

import android.content.Context;

import java.util.TimerTask;

class RetryTask extends TimerTask {

    private final Context context;

    RetryTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        OppoPushManager.getInstance(context).queryRegister();
    }
}
