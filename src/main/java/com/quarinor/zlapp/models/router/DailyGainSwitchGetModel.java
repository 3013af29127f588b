/*
 * Builds an action=get request for a switch setting and reads the reply under
 * retGetDailyGainSwitch.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class DailyGainSwitchGetModel {
    public static final String firstKey = "retGetDailyGainSwitch";

    public static String getRequestParamsString(boolean isEncrypt) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get");
        return GsonUtils.buildParamString(isEncrypt, map);
    }


    public static class ResponseBean {

        private int ALREADYLOGIN;
        /**
         * switch is a Java keyword and cannot name a field, so the JSON key "switch" is mapped
         * onto switchStatus. The value defaults to 0 if the key is missing.
         */
        @SerializedName("switch")
        private int switchStatus;

        public int getSwitchStatus() {
            return switchStatus;
        }
    }

    public static class Response {

        private ResponseBean retGetDailyGainSwitch;

        public ResponseBean getRetGetDailyGainSwitch() {
            return retGetDailyGainSwitch;
        }
    }
}
