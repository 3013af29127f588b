/*
 * Builds the request that adds one access-policy entry for a device MAC with a day and a start and
 * end time, and describes the reply read under firstKey. The LinkedHashMap keeps keys in the order
 * they are put before it goes to GsonUtils.buildParamString.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParentControlItemAddModel {

    public static final String firstKey = "retAccessPolicyAddresult";

    public static String getRequestParamsString(boolean encrypt, String mac,
                                                String day, String startTime, String endTime) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "add");
        params.put("Day", day);
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("MAC", mac);
        // The V2 version key is sent only when session Wi-Fi info exists and reports new
        // parent-control support; the null check keeps an empty session from throwing here.
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
            params.put("version", "V2");
        }
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retAccessPolicyAddresult;

        public ResponseBean getRetAccessPolicyAddresult() {
            return retAccessPolicyAddresult;
        }
    }

    public static class ResponseBean {
        private String AccessPolicyAddresult;
        private String ALREADYLOGIN;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getAccessPolicyAddresult() {
            return AccessPolicyAddresult;
        }
    }
}
