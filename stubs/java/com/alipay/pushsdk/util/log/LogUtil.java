// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.util.log): logging to android.util.Log under
// "mPush" tags; debug lines are dropped once init() finds a non-debuggable app.
package com.alipay.pushsdk.util.log;

import android.content.Context;
import android.util.Log;

import com.alipay.pushsdk.util.PushUtil;

public final class LogUtil {

    private static final String TAG = "mPush";

    private static volatile boolean debug = true;

    private LogUtil() {
    }

    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static String makeLogTag(String name) {
        return TAG + "." + name;
    }

    public static void init(Context context) {
        debug = PushUtil.isDebug(context);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void printErr(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }
}
