/*
 * Builds the request that adds one healthy-internet schedule entry and holds the reply types. The
 * entry's day, start time, end time and WLAN status are put in order after action=add and sent
 * through GsonUtils.buildParamString.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 健康上网 新增
 */
public class HealthSavingItemAddModel {

    public static final String firstKey = "retPowerSaveAddresult";

    public static String getRequestParamsString(boolean isEncrpited, String day, String startTime,
                                                String endTime, String wlanStatus) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("action", "add");
        // Keys are capitalized, and Wlanstatus uses a lowercase s, exactly as written; values pass
        // through unchanged.
        mapParams.put("Day", day);
        mapParams.put("StartTime", startTime);
        mapParams.put("EndTime", endTime);
        mapParams.put("Wlanstatus", wlanStatus);
        return GsonUtils.buildParamString(isEncrpited, mapParams);
    }

    public static class Response {
        private ResponseBean retPowerSaveAddresult;

        public ResponseBean getRetPowerSaveAddresult() {
            return retPowerSaveAddresult;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        /**
         * The outcome of the add as a String; nothing here interprets it.
         */
        private String PowerSaveAddresult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getPowerSaveAddresult() {
            return PowerSaveAddresult;
        }
    }

}
