package com.garvitor.utils;

/**
 * Countdown text.
 */
public class TimeUtils {

    /**
     * Seconds as "HH:mm:ss", e.g. 3723 gives "01:02:03". Hours have at least two digits and grow
     * past 99; a negative value counts as 0.
     */
    public static String secToTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hour = seconds / 3600;
        // 3723 % 3600 = 123 and 123 / 60 = 2 minutes. The remaining 3 is the second.
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        // 360000 seconds gives "100:00:00".
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
