/*
 * Builds the cloud logout request and holds the reply types; the reply gives the LOGINSTATUS and
 * ALREADYLOGIN values after the call.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：云登出。
 */
public class LogoutModel {

    public static final String firstKey = "retLogoutstatus";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        // Besides action=get, sends ALREADYLOGIN set to "0". HashMap order is not fixed, so either
        // key may come first when the map is iterated.
        mapParams.put("ALREADYLOGIN", "0");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retLogoutstatus;

        public ResponseBean getRetLogoutstatus() {
            return retLogoutstatus;
        }
    }

    public static class ResponseBean {
        private String LOGINSTATUS;
        private String ALREADYLOGIN;

        public String getLOGINSTATUS() {
            return LOGINSTATUS;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }
    }

}
