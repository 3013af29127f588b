/*
 * Builds the request that rewrites an existing access-policy entry, chosen by Num, with a new MAC,
 * day and time window, and describes the reply read under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParentControlItemUpdateModel {

    /**
     * ParentControlSwitchSetModel uses this same key, so both replies are read from
     * retAccessPolicySetresult.
     */
    public static final String firstKey = "retAccessPolicySetresult";

    public static String getRequestParamsString(boolean encrypt, String num,
                                                String mac, String day, String startTime, String endTime) {
        Map<String, String> params = new LinkedHashMap<>();
        // Same keys as the add request plus Num, in insertion order; the arguments come in num,
        // mac, day order while the map puts MAC last.
        params.put("action", "set");
        params.put("Num", num);
        params.put("Day", day);
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("MAC", mac);
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
            params.put("version", "V2");
        }
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retAccessPolicySetresult;

        public ResponseBean getRetAccessPolicySetresult() {
            return retAccessPolicySetresult;
        }
    }

    public static class ResponseBean {
        private String AccessPolicySetresult;
        private String ALREADYLOGIN;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getAccessPolicySetresult() {
            return AccessPolicySetresult;
        }
    }
}
