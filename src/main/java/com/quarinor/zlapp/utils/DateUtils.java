package com.quarinor.zlapp.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text: today's date, day counts, and converting "yyyy-MM-dd HH:mm" text to and from
 * timestamps.
 */
public class DateUtils {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Whether at least {@code days} calendar days have passed since the yyyy-MM-dd date; an empty
     * or unreadable date counts as long ago.
     */
    public static boolean isAtLeastDaysOld(String date, int days) {
        if (TextUtils.isEmpty(date)) {
            return true;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
            Date then = format.parse(date.trim());
            Date today = format.parse(getCurrentDate());
            long dayMillis = 24L * 60 * 60 * 1000;
            return (today.getTime() - then.getTime()) / dayMillis >= days;
        } catch (ParseException e) {
            return true;
        }
    }

    /** Whether the text is a date and time written as yyyy-MM-dd HH:mm. */
    public static boolean isValidDateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        format.setLenient(false);
        try {
            format.parse(text.trim());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** The text, read with the pattern, as a timestamp in seconds; "0" when it can't be read. */
    public static String parseTimestamp(String text, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            return String.valueOf(date.getTime() / 1000);
        } catch (ParseException | NullPointerException e) {
            return "0";
        }
    }

    /** The timestamp in milliseconds (as text) written with the pattern; "" when not a number. */
    public static String formatTimestamp(String millis, String pattern) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(millis.trim()));
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }
}
