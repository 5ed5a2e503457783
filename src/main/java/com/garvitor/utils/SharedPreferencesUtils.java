package com.garvitor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garvitor.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Values that survive restarts, kept in one preferences file of the application. String lists are
 * stored as a JSON array.
 */
public class SharedPreferencesUtils {

    private static final String PREFS_NAME = "garvitor";

    private static SharedPreferences getPrefs() {
        // App.getContext() must already be set, so this cannot be called before the application
        // starts.
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // sees the new value.
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Never null: a missing key gives "".
     */
    public static String getStringValue(String key) {
        return getPrefs().getString(key, "");
    }

    public static void setStringValue(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static List<String> getStringList(String key) {
        // null as the default so a missing key can be told apart; a stored "" also counts as
        // nothing.
        String json = getPrefs().getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A stored "[]" gives an empty list, not null.
        return JSON.parseArray(json, String.class);
    }

    public static void setStringList(String key, List<String> list) {
        // Copied first: the list may be a subList view of another list.
        getPrefs().edit().putString(key, JSON.toJSONString(new ArrayList<>(list))).apply();
    }

    public static void removeList(String key) {
        remove(key);
    }
}
