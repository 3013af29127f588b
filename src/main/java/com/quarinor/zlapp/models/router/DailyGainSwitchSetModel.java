/*
 * Builds the set request that writes a new switch value and reads the router's errorCode from the
 * reply under retSetDailyGainSwitch.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class DailyGainSwitchSetModel {
    public static final String firstKey = "retSetDailyGainSwitch";

    public static String getRequestParamsString(boolean isEncrypt, int newValue) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "set");
        // The int is sent as its decimal text, so 1 goes out as "1", with no range check. The key
        // is switch, the same key DailyGainSwitchGetModel reads back.
        map.put("switch", String.valueOf(newValue));
        return GsonUtils.buildParamString(isEncrypt, map);
    }


    public static class ResponseBean {

        private int ALREADYLOGIN;
        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }
    }

    public static class Response {

        private ResponseBean retSetDailyGainSwitch;

        public ResponseBean getRetSetDailyGainSwitch() {
            return retSetDailyGainSwitch;
        }
    }
}
