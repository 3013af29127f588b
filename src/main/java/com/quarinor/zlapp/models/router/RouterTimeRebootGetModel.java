/*
 * Builds a get request for the scheduled-reboot settings and describes the reply under firstKey:
 * an enable flag plus the hour and minute of the reboot, all as ints.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class RouterTimeRebootGetModel {

    public static final String firstKey = "retRebootInfo";

    public static String getRequestParamsString(boolean encrypt) {
        Map<String, String> params = new HashMap<>();
        params.put("action",
                "get");
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retRebootInfo;

        public ResponseBean getRetRebootInfo() {
            return retRebootInfo;
        }
    }

    public static class ResponseBean {
        /**
         * Hour and minute are separate ints, so a reboot at 03:05 reads as rebootHour 3 and
         * rebootMinute 5, with no zero padding.
         */
        private int rebootEnable;
        private int rebootHour;
        private int rebootMinute;

        private int ALREADYLOGIN;

        public int getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public int getRebootEnable() {
            return rebootEnable;
        }

        public int getRebootMinute() {
            return rebootMinute;
        }

        public int getRebootHour() {
            return rebootHour;
        }
    }
}
