package com.melberix.yuntie.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates: the server counts in unix seconds, the screens show "yyyy-MM-dd".
 */
public class DateUtils {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to unix seconds.
     */
    public static String data(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * "yyyy-MM-dd" to milliseconds.
     */
    public static String dataTwo(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime());
        } catch (ParseException e) {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * Unix seconds to "yyyy-MM-dd".
     */
    public static String timesThree(String time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time) * 1000));
    }
}
