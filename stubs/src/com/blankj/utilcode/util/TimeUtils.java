/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.TimeUtils): does the real work. */
package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() { }

    /** Formats with "yyyy-MM-dd HH:mm:ss". */
    public static String millis2String(long millis) {
        return millis2String(millis, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    /** Returns -1 when the text can't be parsed. */
    public static long string2Millis(String time, DateFormat format) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }
}
