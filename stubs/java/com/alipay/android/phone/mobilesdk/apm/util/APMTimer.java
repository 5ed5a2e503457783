// Stand-in for mPaaS APM (com.alipay.android.phone.mobilesdk.apm.util): runs delayed jobs on its own
// background thread.
package com.alipay.android.phone.mobilesdk.apm.util;

import android.os.Handler;
import android.os.HandlerThread;

public class APMTimer {

    private static APMTimer instance;

    private final Handler handler;

    private APMTimer() {
        HandlerThread thread = new HandlerThread("APMTimer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized APMTimer getInstance() {
        if (instance == null) {
            instance = new APMTimer();
        }
        return instance;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
