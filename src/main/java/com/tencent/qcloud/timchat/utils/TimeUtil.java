package com.tencent.qcloud.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtil {

    /**
     * 会话列表的时间：今天显示 HH:mm，今年显示 MM-dd，更早显示 yyyy-MM-dd
     * @param timeStamp 时间（秒），0 时为空
     */
    public static String getTimeStr(long timeStamp) {
        if (timeStamp == 0) {
            return "";
        }
        Date date = new Date(timeStamp * 1000);
        Calendar input = Calendar.getInstance();
        input.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (input.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (input.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
