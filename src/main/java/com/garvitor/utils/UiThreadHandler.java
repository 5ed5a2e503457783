package com.garvitor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread, e.g. the results of OkHttp callbacks, which arrive on worker
 * threads.
 */
public class UiThreadHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Always queues the runnable, even when post is called on the main thread itself.
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
