/*
 * Builds the parameter string for a one-key firmware update request and describes its reply: a
 * Response whose single field, named like firstKey, wraps a ResponseBean holding a login flag and
 * an update-result string.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class OneKeyUpgradeModel {

    /**
     * Same string as the Response field name, so it names the top-level key of the reply.
     */
    public static final String firstKey = "retUpDateFirmwareresult";

    public static String getRequestParamsString(boolean encrypt) {
        Map<String, String> params = new HashMap<>();
        params.put("action",
                "onekeyupdate");
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retUpDateFirmwareresult;

        public ResponseBean getRetUpDateFirmwareresult() {
            return retUpDateFirmwareresult;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        private String UpDateFirmwareresult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getUpDateFirmwareresult() {
            return UpDateFirmwareresult;
        }
    }
}
