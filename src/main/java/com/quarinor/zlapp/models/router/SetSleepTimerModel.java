/*
 * Builds the set request for a sleep timer from an enable flag and the start and stop hour and
 * minute, and describes the int result in the reply under firstKey, with toString output for both
 * reply classes.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SetSleepTimerModel {
    public static final String firstKey = "retSleepTimerResult";

    /**
     * Start and stop are each split into hour and minute, and encrypt comes last; a window from
     * 22:30 to 06:00 is passed as 22, 30, 6, 0.
     */
    public static String getRequestParamsString(int sleepTimerEnable,
                                                int startHour, int startMinute, int stopHour, int stopMinute,
                                                boolean encrypt) {
        Map<String, String> params = new HashMap<>();
        params.put("action",
                "set");
        // Each int becomes its decimal string by concatenation, so 6 is sent as "6" with no zero
        // padding.
        params.put("sleepTimerEnable", "" + sleepTimerEnable);
        params.put("startSleepHour", "" + startHour);
        params.put("startSleepMinute", "" + startMinute);
        params.put("stopSleepHour", "" + stopHour);
        params.put("stopSleepMinute", "" + stopMinute);
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retSleepTimerResult;

        public ResponseBean getRetSleepTimerResult() {
            return retSleepTimerResult;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "retSleepTimerResult=" + retSleepTimerResult +
                    '}';
        }
    }

    public static class ResponseBean {
        private int sleepTimerResult;
        private int ALREADYLOGIN;

        public int getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public int getSleepTimerResult() {
            return sleepTimerResult;
        }

        @Override
        public String toString() {
            return "ResponseBean{" +
                    "ALREADYLOGIN=" + ALREADYLOGIN +
                    ", sleepTimerResult=" + sleepTimerResult +
                    '}';
        }
    }
}
