/*
 * Converts between epoch timestamps and formatted date strings, checks strings against the
 * yyyy-MM-dd HH:mm layout, and turns a post time into a short relative label. Each formatter is
 * created inside its call and uses the default locale and time zone, so no formatter is shared
 * between calls. isToday and isYesterday truncate both instants to local midnight through
 * clearCalendar before comparing them.
 */
package com.quarinor.communitynative.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtil {

    public static boolean isValidDate(String dateStr) {
        boolean convertSuccess = true;
        if (dateStr != null) {
            // 验证最基本的数据格式
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The trimmed input must have exactly as many characters as the pattern (16). This
            // rejects trailing text and shortened fields, which parse() alone would accept.
            if (dateStr.trim().length() != format.toPattern().length()) {
                return false;
            }
            // With lenient parsing off, out-of-range fields such as month 13 raise ParseException
            // instead of rolling over into the next unit.
            format.setLenient(false);
            try {
                format.parse(dateStr.trim());
            } catch (ParseException e) {
                convertSuccess = false;
            }
        } else {
            convertSuccess = false;
        }
        return convertSuccess;
    }

    public static String timeStamp2HourAndMin(String time) {
        return timeStamp2Date(time, "HH:mm");
    }

    public static String timeStamp2MouthAndDay(String time) {
        return timeStamp2Date(time, "MM-dd");
    }

    /**
     * @param format 必须是 yyyy-MM-dd HH:mm:ss 里的符号
     * @return 格式化后的时间，无法解析时返回原字符串
     */
    public static String timeStamp2Date(String time, String format) {
        String timeStr = "";
        if (time != null && !time.isEmpty() && !time.equals("null")) {
            if (format == null || format.isEmpty()) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            // The pattern is compiled outside the try, so an invalid pattern throws to the caller
            // instead of returning the input.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                // The input is read as milliseconds since the epoch. A non-numeric string throws
                // here, and the catch returns the input unchanged.
                long lt = Long.valueOf(time);
                Date date = new Date(lt);
                timeStr = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                timeStr = time;
            }
        }
        return timeStr;
    }

    /**
     * @param format 必须是 yyyy-MM-dd HH:mm:ss 里的符号
     * @return 时间戳(秒)，失败时返回空字符串
     */
    public static String date2TimeStamp(String time, String format) {
        String timeStamp = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date = sdf.parse(time);
            // Dividing by 1000 gives seconds, but timeStamp2Date reads milliseconds, so multiply
            // by 1000 before passing one method's result to the other.
            long ts = date.getTime() / 1000;
            timeStamp = String.valueOf(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * 当前时间的时间戳(秒)
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }


    public static boolean isYesterday(long time) {
        Calendar calendar = Calendar.getInstance();
        clearCalendar(calendar, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        // Midnight today minus one calendar day gives midnight yesterday; add() adjusts the month
        // and year across boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = calendar.getTimeInMillis();
        calendar.setTimeInMillis(time);
        clearCalendar(calendar, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return yesterday == calendar.getTimeInMillis();
    }


    public static boolean isToday(long time) {
        Calendar calendar = Calendar.getInstance();
        clearCalendar(calendar, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        long today = calendar.getTimeInMillis();
        calendar.setTimeInMillis(time);
        clearCalendar(calendar, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return today == calendar.getTimeInMillis();
    }


    /**
     * 多少年前 比如返回1为1年前，返回0为今年
     */
    public static int nYearAgo(long time) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        now.setTimeInMillis(time);
        // Only calendar years are compared, so an instant on the last day of the previous year
        // gives 1, and an instant in a later year gives a negative count.
        return year - now.get(Calendar.YEAR);
    }

    private static void clearCalendar(Calendar calendar, int... filed) {
        for (int f : filed) {
            // Setting the hour, minute, second and millisecond fields to 0 moves the instant to
            // the start of its local day.
            calendar.set(f, 0);
        }
    }

    public static String formatTime(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        } else {
            String original = date;
            date = date.trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String temp;
            try {
                // This normalizes the input to "yyyy-MM-dd HH:mm" so the fixed substring offsets
                // below line up: date at 0-10, hour at 11-13, minute from 14. If parsing fails,
                // the trimmed input is used as is, or the original is returned if it is too short
                // for those offsets.
                date = sdf.format(sdf.parse(date.trim()));
            } catch (Exception e) {
                e.printStackTrace();
                // If parsing fails, strings shorter than 16 characters cannot supply the substring
                // offsets below and are returned untouched; longer ones go on with their raw
                // characters.
                if (date.length() < 16) {
                    return original;
                }
            }
            // 将date格式化后当前时间now
            String now = sdf.format(new Date());
            // 判断是否是同一天
            if ((now.substring(0, 10)).equals(date.substring(0, 10))) {// 是同一天
                int fromHour = Integer.parseInt(date.substring(11, 13));
                int nowHour = Integer.parseInt(now.substring(11, 13));
                if (nowHour == fromHour) {// 是同一个小时
                    int fromMinute = Integer.parseInt(date.substring(14));
                    int nowMinute = Integer.parseInt(now.substring(14));
                    // In the same hour, a post at 10:02 seen at 10:05 gives 3 plus the escaped
                    // suffix. A post minute equal to or later than now's minute is shown as 1.
                    if (nowMinute <= fromMinute) {// 1分钟内发贴
                        temp = "1\u5206\u949f\u524d";
                        return temp;
                    } else if (nowMinute > fromMinute) {// 1分钟外,1小时内发贴
                        temp = nowMinute - fromMinute + "\u5206\u949f\u524d";
                        return temp;
                    }
                } else if (nowHour - fromHour == 1) {// 1个小时前发贴
                    int fromMinute = Integer.parseInt(date.substring(14));
                    int nowMinute = Integer.parseInt(now.substring(14));
                    // In the previous hour, a post at 09:50 seen at 10:05 gives 60 + 5 - 50 = 15
                    // plus the suffix. If now's minute is not smaller, a full hour has passed and
                    // the time of day is shown instead.
                    if (nowMinute < fromMinute) {// 保证时间是按时间顺序来的
                        temp = 60 + nowMinute - fromMinute + "\u5206\u949f\u524d";
                        return temp;
                    }
                }
                // Other same-day cases show HH:mm. The branch below shows MM-dd HH:mm for another
                // day in the same year.
                temp = date.substring(11);
            } else if ((now.substring(0, 4)).equals(date.substring(0, 4))) {
                // 不是同1天但是同1年
                temp = date.substring(5);
            } else {
                // 不是同1天也不是同1年，返回原字符串
                temp = original;
            }
            return temp;
        }
    }
}
