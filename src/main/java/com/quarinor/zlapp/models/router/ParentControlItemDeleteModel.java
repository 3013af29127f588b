/*
 * Builds the request that deletes one access-policy entry, chosen only by its Num, and describes
 * the reply read under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParentControlItemDeleteModel {

    public static final String firstKey = "retAccessPolicyDelresult";

    public static String getRequestParamsString(boolean encrypt,
                                                String num) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "del");
        // Num is the only key that picks the entry; the value is put as given, with no check for
        // null or empty.
        params.put("Num", num);
        // Same V2 rule as the add and update requests: the key is added only when session Wi-Fi
        // info is present and supports the new parent control.
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
            params.put("version", "V2");
        }
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retAccessPolicyDelresult;

        public ResponseBean getRetAccessPolicyDelresult() {
            return retAccessPolicyDelresult;
        }
    }

    public static class ResponseBean {
        private String AccessPolicyDelresult;
        private String ALREADYLOGIN;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getAccessPolicyDelresult() {
            return AccessPolicyDelresult;
        }
    }
}
