/*
 * Wraps the "push_pref" SharedPreferences file in a process-wide singleton with typed get and put
 * methods for strings, longs and ints. Each access runs under one lock object. Writes use apply,
 * so they reach disk in the background. Reads return null for strings, or 0 for numbers, when the
 * key is absent or an exception occurs, so a stored 0 cannot be told apart from a missing key.
 */
package com.alipay.pushsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.pushsdk.util.log.LogUtil;

public final class PushStore {

    private static PushStore instance = null;

    private Context context = null;
    private final Object lock = new Object();

    private PushStore(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept, converted to the application context. Later calls
     * ignore their argument, and the first call needs a non-null context.
     */
    public static synchronized PushStore getInstance(Context context) {
        if (instance == null) {
            instance = new PushStore(context.getApplicationContext());
        }
        return instance;
    }

    public final String getString2(String key) {
        try {
            synchronized (lock) {
                // The preferences file is fetched again on every call rather than held in a field.
                SharedPreferences shared = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
                String val = shared.getString(key, null);
                return val;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return null;
    }

    public final boolean putString2(String key, String value) {
        try {
            synchronized (lock) {
                SharedPreferences prefs = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
                // apply only queues the disk write, so true means the edit was made in memory, not
                // that it has been saved.
                prefs.edit().putString(key, value).apply();
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    public final boolean putLong2(String key, long value) {
        try {
            synchronized (lock) {
                SharedPreferences prefs = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
                prefs.edit().putLong(key, value).apply();
                return true;
            }
        } catch (Exception e) {
            LogUtil.printErr(e);
            return false;
        }
    }

    public final long getLong2(String key) {

        try {
            synchronized (lock) {
                SharedPreferences shared = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
                // A missing key yields 0, and so does a failure caught below.
                return shared.getLong(key, 0L);
            }
        } catch (Exception e) {
            LogUtil.printErr(e);
        }

        return 0L;
    }

    public final boolean putInt2(String key, int value) {
        try {
            synchronized (lock) {
                SharedPreferences prefs = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
                prefs.edit().putInt(key, value).apply();
                return true;
            }
        } catch (Exception e) {
            LogUtil.printErr(e);
            return false;
        }
    }

    public final int getInt2(String key) {
        try {
            synchronized (lock) {
                SharedPreferences shared = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
                return shared.getInt(key, 0);
            }
        } catch (Exception e) {
            LogUtil.printErr(e);
        }

        return 0;
    }


}
