/*
 * Formats timestamps as text and checks whether a past time lies within a given number of seconds
 * of now.
 */
package com.alipay.pushsdk.util;

import com.alipay.pushsdk.util.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {
    private static final String logTag = LogUtil.makeLogTag(TimeUtil.class);

    public static String formatDate(long timeInMillis) {
        // A new SimpleDateFormat is made per call; the pattern prints a single millisecond field,
        // for example "2000-01-01 12:00:00.5".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault());
        return sdf.format(timeInMillis);
    }

    // 当前时间与参数时间是否相差在指定秒之内
    public static boolean isWithinTime(long prevTimeMs, long timeSeconds) {
        // Integer division truncates, so 1999 ms elapsed counts as 1 second and isWithinTime(now -
        // 1999, 1) is true. A prevTimeMs in the future gives a negative difference, which is also
        // within the limit.
        long between = (System.currentTimeMillis() - prevTimeMs)/1000;
        LogUtil.d(logTag, "isBetweenTime compareTime=" + timeSeconds + ", between=" + between);
        if (between <= timeSeconds) {
            return true;
        }
        return false;
    }
}
