/*
 * Tests weekly schedules for overlap with each other and for containing the current time, working
 * in minutes of the week. buildTimeRanges turns a seven-character day mask and HHmm start and end
 * strings into minute ranges. isOverlappingSchedule checks each range endpoint of one schedule
 * against the other schedule's ranges, then does the reverse. isTimeInSchedule uses the half-open
 * tests of isMinuteInRanges or closed tests, depending on oldSupport and the router's
 * isSupportNewParentCtrl flag from RouterSession.
 */
package com.quarinor.zlapp.utils;

import com.quarinor.zlapp.configs.RouterSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 判定两个时间段是否有时间重叠,以"分钟"为单位,以7天为周期,星期一为第0天,例如 星期一0点到1点,这个时间范围为 0分到60分,星期二的0点到1点,为24*60分到24*60+60分,以此类推...
 */
public class ScheduleUtil {
    /**
     * 判断星期,开始时间,结束时间代表的范围内是否与另一个范围有重叠
     *
     * @param days       星期:7位,'1'表示该天选中
     * @return 如果不合法时间格式,默认返回不重叠
     */
    public static boolean isOverlappingSchedule(boolean oldSupport, String days, String startTime, String endTime, String daysOther, String startTimeO, String endTimeO) {
        boolean result = false;

        List<HashMap<Integer, Integer>> listTime = buildTimeRanges(days, startTime, endTime);
        for (HashMap<Integer, Integer> map : listTime) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                // Start points are tested with isStartTime true and end points with false. Running
                // both directions catches a schedule that lies wholly inside the other, since then
                // only the inner schedule's endpoints land in a range.
                if (isTimeInSchedule(oldSupport, entry.getKey(), daysOther, startTimeO, endTimeO, true) || isTimeInSchedule(oldSupport, entry.getValue(), daysOther, startTimeO, endTimeO, false)) {
                    return true;
                }
            }
        }

        List<HashMap<Integer, Integer>> listTimeO = buildTimeRanges(daysOther, startTimeO, endTimeO);
        for (HashMap<Integer, Integer> map : listTimeO) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                if (isTimeInSchedule(oldSupport, entry.getKey(), days, startTime, endTime, true) || isTimeInSchedule(oldSupport, entry.getValue(), days, startTime, endTime, false)) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Passing false always selects the closed comparison in isTimeInSchedule, so ranges that only
     * touch count as overlapping.
     */
    public static boolean isOverlappingScheduleDefault(String days, String startTime, String endTime, String daysOther, String startTimeO, String endTimeO) {
        return isOverlappingSchedule(false, days, startTime, endTime, daysOther, startTimeO, endTimeO);
    }

    /**
     * 判断当前时间是否在时间范围内
     */
    public static boolean isNowInSchedule(String days, String startTime, String endTime) {
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting 2 gives Monday 0 and Sunday
        // -1, which the next line maps to 6.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 2;//周天是第一天
        dayOfWeek = dayOfWeek == -1?6:dayOfWeek;
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        int hhmm = Integer.parseInt(sdf.format(new Date()));
        // E.g. Wednesday 14:35: hhmm 1435 gives 14*60+35 = 875, plus 2*1440 = 3755.
        int nowTime = hhmm / 100 * 60 + hhmm % 100 + dayOfWeek * 24 * 60;

        return isTimeInSchedule(true, nowTime, days, startTime, endTime, true);
    }

    private static boolean isTimeInSchedule(boolean oldSupport, int time, String days, String startTime, String endTime, boolean isStartTime) {
        boolean result = false;
        // Half-open tests apply only when oldSupport is set and the router reports new parental
        // control. E.g. Monday 1000-1200 and 1200-1400 (minutes 600-720 and 720-840) do not
        // overlap here, but they do in the closed branch below, because 720 lies in both closed
        // ranges.
        if (oldSupport && RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
            boolean innerIn = isMinuteInRanges(time, days, startTime, endTime, isStartTime);
            result = innerIn;
        } else {
            List<HashMap<Integer, Integer>> listTime = buildTimeRanges(days, startTime, endTime);
            for (HashMap<Integer, Integer> map : listTime) {
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    // Both branches use the same closed test, so isStartTime has no effect on this
                    // path.
                    if (isStartTime && time <= entry.getValue() && time >= entry.getKey()) {
                        return true;
                    }
                    if (!isStartTime && time <= entry.getValue() && time >= entry.getKey()) {
                        return true;
                    }
                }
            }
        }
        return result;
    }


    /**
     * 判断分钟是否落在时间范围内,开始时间含左端点,结束时间含右端点
     */
    private static boolean isMinuteInRanges(int minute, String days, String startTime, String endTime, boolean isStartTime) {
        boolean result = false;
        List<HashMap<Integer, Integer>> listTime = buildTimeRanges(days, startTime, endTime);
        for (HashMap<Integer, Integer> map : listTime) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                // A start minute counts in [start, end), and an end minute in (start, end].
                if (isStartTime && minute < entry.getValue() && minute >= entry.getKey()) {
                    return true;
                }
                if (!isStartTime && minute <= entry.getValue() && minute > entry.getKey()) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * 按星期,开始时间和结束时间,转换成HashMap<开始分钟,结束分钟>的形式表示,结束时间不大于开始时间时跨到下一天
     *
     * @param startTime HHmm, 例如 1211 表示 12:11
     * @param endTime   HHmm, 例如 1211 表示 12:11
     */
    private static List<HashMap<Integer, Integer>> buildTimeRanges(String days, String startTime, String endTime) {
        List<HashMap<Integer, Integer>> listTime = new ArrayList<HashMap<Integer, Integer>>();
        int startTimeInt = 0;
        int endTimeInt = 0;
        try {
            // A non-numeric time yields an empty list, so every check against it returns false.
            startTimeInt = Integer.parseInt(startTime);
            endTimeInt = Integer.parseInt(endTime);
        } catch (Exception e) {
            return listTime;
        }

        for (int i = 0; i < 7; i++) {
            // days must have at least seven characters. Only '1' selects a day, and index 0 is
            // Monday.
            if ('1' == days.charAt(i)) {
                char day = days.charAt(i);

                {
                    HashMap<Integer, Integer> mapTime = new HashMap<Integer, Integer>();
                    int startTimeFinal = i * 24 * 60 + startTimeInt / 100 * 60 + startTimeInt % 100;
                    int endTimeFinal = 0;
                    // An end that is not after the start runs into the next day: e.g. Monday
                    // 2200-0130 gives 1320 to 1440+90 = 1530. Equal times give a full 24-hour
                    // span.
                    if (endTimeInt > startTimeInt) {
                        endTimeFinal = i * 24 * 60 + endTimeInt / 100 * 60 + endTimeInt % 100;
                    } else {
                        endTimeFinal = (i + 1) * 24 * 60 + endTimeInt / 100 * 60 + endTimeInt % 100;
                    }
                    mapTime.put(startTimeFinal, endTimeFinal);
                    // A Sunday range that crosses midnight ends past 10080, so its tail is also
                    // added at the start of the week. E.g. 2200-0130 gives 9960-10170 plus 0-90.
                    // Only an end strictly before the start adds this piece.
                    if (endTimeInt < startTimeInt && i == 6) {
                        int firstStartTimeFinal = 0;
                        int firstEndTimeFinal = endTimeFinal % ( 24 * 60 );
                        mapTime.put(firstStartTimeFinal, firstEndTimeFinal);
                    }
                    listTime.add(mapTime);
                }
            }
        }
        return listTime;
    }


}
