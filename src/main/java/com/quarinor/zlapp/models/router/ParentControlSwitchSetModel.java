/*
 * Builds the request that turns the whole access-policy feature on or off and describes the reply,
 * read under the same key as ParentControlItemUpdateModel.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParentControlSwitchSetModel {

    public static final String firstKey = "retAccessPolicySetresult";

    public static String getRequestParamsString(boolean encrypt,
                                                int enableSwitch) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "set");
        // The int is sent as its decimal string, so 1 becomes "1" and 0 becomes "0"; no V2 version
        // key is added here, unlike the item requests.
        params.put("AccessPolicyStatus", String.valueOf(enableSwitch));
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
