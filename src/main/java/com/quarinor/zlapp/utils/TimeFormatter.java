/*
 * Turns second counts into Chinese-labelled text: a coarse "N units ago" phrase, a
 * day-hour-minute-second breakdown, hour-and-minute text with a choice of rounding, and whole
 * minutes. It also checks whether a timeout in seconds has passed since a millisecond start time.
 * The string-taking formatters read empty or null as zero and throw NumberFormatException on other
 * non-numeric text.
 */
package com.quarinor.zlapp.utils;

import android.text.TextUtils;

public class TimeFormatter {
    /**
     * Picks the largest unit the seconds reach and truncates, counting months as 30 days; e.g.
     * 7200 gives "2小时前" and 2,592,000 gives "1个月前".
     */
    public static String formatRelativeTime(String timeSecond) {
        Long duration= Long.parseLong(TextUtils.isEmpty(timeSecond) ? "0":timeSecond);
        String returnTime = "";
        if (duration < 60) {
            returnTime = String.format("%s秒前", duration);
        } else if (duration < 60 * 60) {
            long day = duration / 60;
            returnTime = String.format("%s分钟前", day);
        } else if (duration < 24 * 60 * 60) {
            long day = duration / (60 * 60);
            returnTime = String.format("%s小时前", day);
        } else if (duration < 24 * 60 * 60 * 30) {
            long day = duration / (24 * 60 * 60);
            returnTime = String.format("%s天前", day);
        } else if (duration < 24 * 60 * 60 * 30 * 12) {
            long day = duration / (24 * 60 * 60 * 30);
            returnTime = String.format("%s个月前", day);
        } else if (duration < 24L * 60 * 60 * 30 * 12 * 365) {
            long day = duration / (24 * 60 * 60 * 30);
            returnTime = String.format("%s个月前", day);
        } else {
            long day = duration / (24L * 60 * 60 * 30 * 365);
            returnTime = String.format("%s年前", day);
        }
        return returnTime;
    }
    
    /**
     * Splits seconds by repeated remainders; 90061 gives "1天1小时1分钟1秒", and below a day the day
     * part is dropped, so 59 gives "0小时0分钟59秒".
     */
    public static String formatDays(String timeSecond)
    {
        Long duration= Long.valueOf((TextUtils.isEmpty(timeSecond) ? "0":timeSecond));
        long days = duration / 86400;
        int hour = 3600;
        long hours = (duration % 86400) / hour;
        long minutes = (duration % 86400 % hour) / 60;
        long seconds = duration % 86400 % hour % 60;

        String divisionDay = "";
        if (days > 0)  
        {
        	divisionDay = String.format("%s天%s小时%s分钟%s秒", days, hours, minutes, seconds);
        }
        else
        {
        	divisionDay = String.format("%s小时%s分钟%s秒", hours, minutes, seconds);
        }
    	
    	return divisionDay;
    
    }
    /**
     * Below 60 the bare seconds number is returned with no unit. Mode 0 adds a minute for 30 or
     * more leftover seconds, mode 1 for any leftover second, other modes truncate; e.g. 3690 in
     * mode 0 is 1 hour, 1 minute and 30 seconds, so "1小时2分钟".
     */
    public static String formatHoursMinutes(long duration, int mode) {
        String returnTime = "";
        long hours = 0;
        long minutes = 0;
        long seconds = 0;
        final int minuteValue = 60;
        final int hourValue = minuteValue * 60;
        if (duration < minuteValue) {
            returnTime = String.valueOf(duration);
            return returnTime;
        } else {
            hours = duration / hourValue;
            minutes = (duration % hourValue) / minuteValue;
            seconds = (duration % hourValue) % minuteValue;
            if (mode == 0) {
                if (seconds >= (minuteValue / 2)) {
                    minutes = minutes + 1;
                }
            } else if (mode == 1) {
                if (seconds > 0) {
                    minutes = minutes + 1;
                }
            }
            if (hours > 0) {
                returnTime = String.format("%s小时%s分钟", hours, minutes);
            } else {
                returnTime = String.format("%s分钟", minutes);
            }
        }
        return returnTime;
    }
    
    /**
     * Below 60 returns the bare seconds number; otherwise whole minutes truncated, e.g. 150 gives
     * "2分钟".
     */
    public static String formatMinutes(long duration) {
        String returnTime = "";
        final int minuteValue = 60;
        if (duration < minuteValue) {
            returnTime = String.valueOf(duration);
            return returnTime;
        } else {
            duration = duration / minuteValue;
            returnTime = String.format("%s分钟", duration);
        }
        return returnTime;
    }
    
    /**
     * 按照规定时间计算是否超时
     * @param startTime 开始时间戳
     * @param calcuTime 计算的时间,单位 秒
     */
    public static boolean isTimeElapsed(long startTime, String calcuTime){
        boolean bout = false;
        long currentTime = System.currentTimeMillis();
        // An empty or null timeout is never elapsed; reaching the deadline exactly counts, so a
        // start of 1,000 ms with "5" is elapsed from 6,000 ms on.
        if (!TextUtils.isEmpty(calcuTime)) {
            final int unit = 1000;
            long elapsedTime = startTime + Long.parseLong(calcuTime) * unit;
            if (elapsedTime <= currentTime) {
                bout = true;
                return bout;
            }
        }
        return bout;
    }
}
