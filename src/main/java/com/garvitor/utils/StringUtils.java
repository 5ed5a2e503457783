package com.garvitor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Input checks and display formats for server date strings ("yyyy-MM-dd HH:mm:ss").
 */
public class StringUtils {

    /**
     * "13812345678" matches; "12812345678" (second digit 2) and 10-digit numbers do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Anything outside ASCII letters and digits is special, including spaces, Chinese characters
     * and accented letters.
     */
    private static final Pattern SPECIAL = Pattern.compile("[^a-zA-Z0-9]");
    /**
     * find(), not matches(): one letter anywhere is enough.
     */
    private static final Pattern ENGLISH = Pattern.compile("[a-zA-Z]");
    private static final Pattern NUMBER = Pattern.compile("[0-9]");

    /**
     * Mainland mobile number: 11 digits starting with 13-19. Null is not a number.
     */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * True when the text contains at least one character that is neither a letter nor a digit.
     */
    public static boolean isSpecialString(String str) {
        return str != null && SPECIAL.matcher(str).find();
    }

    /**
     * True when the text contains at least one English letter.
     */
    public static boolean isEnglishString(String str) {
        return str != null && ENGLISH.matcher(str).find();
    }

    /**
     * True when the text contains at least one digit.
     */
    public static boolean isNumberString(String str) {
        return str != null && NUMBER.matcher(str).find();
    }

    /**
     * "2021-06-23 10:00:00" gives "2021-06-23". A value that is not a date is returned as it is
     * (null gives "").
     */
    public static String getStringDate(String date) {
        return reformat(date, "yyyy-MM-dd");
    }

    /**
     * "2021-06-23 10:00:00" gives "2021-06-23 10:00". A value that is not such a date is returned
     * as it is (null gives "").
     */
    public static String getStringDateNoSecond(String date) {
        return reformat(date, "yyyy-MM-dd HH:mm");
    }

    private static String reformat(String date, String pattern) {
        if (date == null) {
            return "";
        }
        // parse reads only the leading part the pattern covers, so trailing seconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // Parsing is lenient by default, so an out-of-range field rolls over instead of
            // failing: month 13 becomes January of the next year.
            Date d = format.parse(date);
            return format.format(d);
        } catch (ParseException e) {
            // Text that does not start with a date is shown unchanged.
            return date;
        }
    }
}
