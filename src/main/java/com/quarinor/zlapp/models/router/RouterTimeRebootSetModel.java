/*
 * Builds the set request for the scheduled reboot from an enable flag, minute and hour, and
 * describes the int result and login flag in the reply.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class RouterTimeRebootSetModel {


    public static final String firstKey = "retRebootresult";

    /**
     * Arguments run enable, minute, hour, with minute before hour; to set 03:30 pass rebootMinute
     * 30 and rebootHour 3. Each int is sent as a decimal string by concatenation.
     */
    public static String getRequestParamsString(boolean encrypt,
                                                int rebootEnable, int rebootMinute, int rebootHour) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "set");
        params.put("rebootEnable", rebootEnable + "");
        params.put("rebootMinute", rebootMinute + "");
        params.put("rebootHour", rebootHour + "");
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retRebootresult;

        public ResponseBean getRetRebootresult() {
            return retRebootresult;
        }
    }

    public static class ResponseBean {
        private int TimeRebootResult;
        private int ALREADYLOGIN;

        public int getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public int getTimeRebootResult() {
            return TimeRebootResult;
        }
    }
}
