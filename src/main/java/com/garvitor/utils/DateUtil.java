package com.garvitor.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Timestamp to date text.
 */
public class DateUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Epoch seconds (as text) to a date in the given format; a null or empty format gives
     * "yyyy-MM-dd HH:mm:ss". Empty or non-numeric seconds give "".
     */
    public static String timeStamp2Date(String seconds, String format) {
        // isDigitsOnly rejects signs and spaces, so a negative value also gives "".
        if (TextUtils.isEmpty(seconds) || !TextUtils.isDigitsOnly(seconds)) {
            return "";
        }
        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_FORMAT;
        }
        // Seconds are turned into milliseconds, for example "1" gives 1000 ms. The text is in the
        // device's default time zone. A digit string beyond the long range makes parseLong throw.
        return new SimpleDateFormat(format).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * For display of a PK date field: epoch milliseconds (as text) give "yyyy-MM-dd HH:mm:ss"; a
     * value that is already a date text is shown as it is, and null gives "".
     */
    public static String timeStamp2Date(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        if (!TextUtils.isDigitsOnly(millis)) {
            return millis;
        }
        // Milliseconds are cut to whole seconds, for example "1500" gives "1".
        return timeStamp2Date(Long.parseLong(millis) / 1000 + "", null);
    }

    /**
     * Remaining seconds as a short countdown, e.g. 299 gives "04:59"; hours are added in front
     * only when there are any ("1:02:03").
     */
    public static String formatCostTime1(int seconds) {
        // A negative value shows as "00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        // For example, 3723 gives hour 1, minute 2, second 3, which formats as "1:02:03".
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }
}
