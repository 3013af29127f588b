/*
 * Formats millisecond timestamps as date strings and parses date strings back to milliseconds with
 * SimpleDateFormat, using the pattern constants below. Several methods store a new formatter in
 * the shared static field and then use it, so the field only ever holds the last pattern used.
 * When parsing fails, the parse methods print the ParseException and return the current time
 * instead of the parsed value.
 */
package com.quarinor.phicloud.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public final static String CHINESE_DATE_FORMAT = "yyyy年MM月dd日";
    public final static String DATE_FORMAT = "yyyy-MM-dd";
    public final static String COMPACT_DATE_FORMAT = "yyyyMMdd";
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public final static String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    public final static String SLASH_MINUTE_FORMAT = "yyyy/MM/dd HH:mm";

    /**
     * Replaced with a new formatter on every call that uses it; no method reads what an earlier
     * call left here.
     */
    private static SimpleDateFormat formatter = null;

    /**
     * 将当前日期转换为年月日的字符串
     *
     * @return String 格式化后的字符串
     */
    public static String getCompactDate() {
        Date date = new Date();
        formatter = new SimpleDateFormat(COMPACT_DATE_FORMAT);
        return formatter.format(date);
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_MINUTE_FORMAT);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /** The time in the same pattern as getCurrentDateTime. */
    public static String formatDateTime(long timestamp) {
        return formatDate(timestamp, DATE_MINUTE_FORMAT);
    }

    /**
     * Gives the same "yyyy-MM-dd HH:mm" output as formatDateTime and formatMinuteMillis, in the
     * device's default time zone.
     */
    public static String formatDateMinute(long timestamp) {
        Date date = new Date(timestamp);
        formatter = new SimpleDateFormat(DATE_MINUTE_FORMAT);
        return formatter.format(date);
    }

    public static String formatDate(long timestamp, String format) {
        Date date = new Date(timestamp);
        formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    public static String formatMinuteMillis(long millis) {
        Date date = new Date(millis);
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }

    /**
     * Parses "yyyyMMdd" in GMT, so the result is midnight GMT of that day; the other parse methods
     * use the device's default zone.
     */
    public static long parseCompactDate(String date) {
        formatter = new SimpleDateFormat(COMPACT_DATE_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date dateTime = new Date();
        try {
            dateTime = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime.getTime();
    }

    /**
     * Expects "yyyy-MM-dd HH:mm"; null or empty input returns the current time at once, and text
     * that fails to parse returns the time captured just before parsing.
     */
    public static long parseDateTimeMillis(String date) {
        if (TextUtils.isEmpty(date)) {
            return System.currentTimeMillis();
        }
        formatter = new SimpleDateFormat(DATE_MINUTE_FORMAT);
        Date dateTime = new Date();
        Log.i("timelog", "time:::" + date);
        try {
            dateTime = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime.getTime();
    }

    /**
     * Uses whatever pattern the caller passes, with the same current-time fallback when parsing
     * fails.
     */
    public static long parseDate(String date, String format) {
        formatter = new SimpleDateFormat(format);
        Date dateTime = new Date();
        try {
            dateTime = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime.getTime();
    }

    public static String getCurrentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
