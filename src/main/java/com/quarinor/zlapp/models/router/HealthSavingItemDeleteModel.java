/*
 * Builds the request that deletes one healthy-internet schedule entry by its number and holds the
 * reply types read from the object under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 健康上网 删除
 */
public class HealthSavingItemDeleteModel {

    public static final String firstKey = "retPowerSaveDelresult";

    public static String getRequestParamsString(boolean isEncrpited, String num) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("action", "del");
        // Num identifies the entry, such as the value HealthItem.getNum returns from the list
        // model; nothing else is sent.
        mapParams.put("Num", num);
        return GsonUtils.buildParamString(isEncrpited, mapParams);
    }

    public static class Response {
        private ResponseBean retPowerSaveDelresult;

        public ResponseBean getRetPowerSaveDelresult() {
            return retPowerSaveDelresult;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        private String PowerSaveDelresult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getPowerSaveDelresult() {
            return PowerSaveDelresult;
        }
    }

}
