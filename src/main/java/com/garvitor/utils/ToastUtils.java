package com.garvitor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast. Callers often pass getContext() of a fragment that may already be detached, so a
 * null context shows nothing.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding on to an activity that closes.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
