/*
 * Builds the request string for reading the night-mode sleep timer and holds the reply types. The
 * request is a one-entry action=get map passed to GsonUtils.buildParamString. The object under
 * firstKey is read into a ResponseBean, which gives the enable flag plus a start time and a stop
 * time.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：夜晚模式获取
 */
public class GetSleepTimerModel {

    public static final String firstKey = "retSleepTimerInfo";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retSleepTimerInfo;

        public ResponseBean getRetSleepTimerInfo() {
            return retSleepTimerInfo;
        }

        @Override
        public String toString() {
            return "Response{"
                    + "retSleepTimerInfo=" + retSleepTimerInfo
                    + '}';
        }
    }

    public static class ResponseBean {
        private int ALREADYLOGIN;
        /**
         * An int flag; a value left unset stays 0.
         */
        private int sleepTimerEnable;
        /**
         * Times come as separate hour and minute ints, so startSleepHour 22 with startSleepMinute
         * 30 means 22:30. Callers must combine each pair themselves, and the same holds for the
         * stop pair.
         */
        private int startSleepHour;
        private int startSleepMinute;
        /**
         * No ordering between start and stop is enforced here; a stop earlier than the start is
         * kept as sent.
         */
        private int stopSleepHour;
        private int stopSleepMinute;

        public int getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public int getSleepTimerEnable() {
            return sleepTimerEnable;
        }

        public int getStartSleepHour() {
            return startSleepHour;
        }

        public int getStartSleepMinute() {
            return startSleepMinute;
        }

        public int getStopSleepHour() {
            return stopSleepHour;
        }

        public int getStopSleepMinute() {
            return stopSleepMinute;
        }

        @Override
        public String toString() {
            return "ResponseBean{"
                    + "ALREADYLOGIN=" + ALREADYLOGIN
                    + ", sleepTimerEnable=" + sleepTimerEnable
                    + ", startSleepHour=" + startSleepHour
                    + ", startSleepMinute=" + startSleepMinute
                    + ", stopSleepHour=" + stopSleepHour
                    + ", stopSleepMinute=" + stopSleepMinute
                    + '}';
        }
    }

}
