package com.garvitor.utils;

import android.util.Log;

/**
 * App-wide logging under one tag. android.util.Log is thread-safe, so the OkHttp callbacks may log
 * from their worker threads. A null message is logged as "null" (Log itself rejects null).
 */
public class LogUtils {

    /**
     * This shared tag is used by every method except d(tag, msg).
     */
    private static final String TAG = "garvitor";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The caller's tag replaces the shared one here only.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
