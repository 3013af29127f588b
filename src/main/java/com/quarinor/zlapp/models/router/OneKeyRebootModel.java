/*
 * Builds the request that reboots the device and holds the reply types. The only entry is
 * action=reboot, and the reply gives the result and a reboot timeout.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：重启。
 */
public class OneKeyRebootModel {

    public static final String firstKey = "retRebootresult";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "reboot");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retRebootresult;

        public ResponseBean getRetRebootresult() {
            return retRebootresult;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        /**
         * Starts at -1, so a reply without this value leaves -1 rather than 0, which lets callers
         * tell that it was not sent.
         */
        private int rebootTimeout = -1;
        private String Rebootresult;

        public int getRebootTimeout() {
            return rebootTimeout;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getRebootresult() {
            return Rebootresult;
        }
    }

}
