/*
 * Builds the request that rewrites one existing healthy-internet schedule entry and holds the
 * reply types. It sends action=set and the entry's Num, followed by the same four fields the add
 * request sends, all in put order.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 健康上网 更新
 */
public class HealthSavingItemUpdateModel {

    public static final String firstKey = "retPowerSaveSetresult";

    public static String getRequestParamsString(boolean isEncrpited, String num, String day, String startTime,
                                                String endTime, String wlanStatus) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("action", "set");
        // Num selects which entry is overwritten; the remaining keys and their spellings match the
        // add model, so an item read from the list can be sent back with only the changed values.
        mapParams.put("Num", num);
        mapParams.put("Day", day);
        mapParams.put("StartTime", startTime);
        mapParams.put("EndTime", endTime);
        mapParams.put("Wlanstatus", wlanStatus);
        return GsonUtils.buildParamString(isEncrpited, mapParams);
    }

    public static class Response {
        private ResponseBean retPowerSaveSetresult;

        public ResponseBean getRetPowerSaveSetresult() {
            return retPowerSaveSetresult;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        private String PowerSaveSetresult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getPowerSaveSetresult() {
            return PowerSaveSetresult;
        }
    }

}
