/*
 * Builds the request that restores factory settings and holds the reply types. The only entry is
 * action=loaddefault, and the reply gives the result and a reboot timeout.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：恢复出厂设置。
 */
public class OneKeyResetModel {

    public static final String firstKey = "retRestoreresult";

    public static String getRequestParamsString(boolean isEncrpited) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "loaddefault");
        return GsonUtils.buildParamString(isEncrpited, mapParams);
    }

    public static class Response {
        private ResponseBean retRestoreresult;

        public ResponseBean getRetRestoreresult() {
            return retRestoreresult;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        /**
         * Same -1 default as the reboot model, so an absent value can be told apart from a timeout
         * of 0.
         */
        private int rebootTimeout = -1;
        private String Restoreresult;

        public int getRebootTimeout() {
            return rebootTimeout;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getRestoreresult() {
            return Restoreresult;
        }
    }

}
