/*
 * Builds an action=get request for a connection status and reads the reply under retXingYunStatus
 * into an int connected value.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class DailyGainConnectStatusGetModel {

    public static final String firstKey = "retXingYunStatus";

    public static String getRequestParamsString(boolean needEncrypt) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get");
        return GsonUtils.buildParamString(needEncrypt, map);
    }


    public static class ResponseBean {

        /**
         * ALREADYLOGIN is parsed as an int here, not as a String as in the client models, and it
         * has no getter.
         */
        private int ALREADYLOGIN;
        private int connected;

        public int getConnected() {
            return connected;
        }
    }

    public static class Response {

        private ResponseBean retXingYunStatus;

        public ResponseBean getRetXingYunStatus() {
            return retXingYunStatus;
        }
    }

}
