/*
 * Builds a get request for WAN detection info and describes the reply under firstKey: a WAN unlink
 * string, the network type and a login flag, all kept as strings.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingNetworkTypeAutoGetModel {

    public static final String firstKey = "retWanDetectioninfo";

    public static String getRequestParamsString(boolean encrypt) {
        // Only the action key is sent, in a HashMap, so no parameter narrows what the reply
        // reports.
        Map<String, String> params = new HashMap<>();
        params.put("action",
                "get");
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retWanDetectioninfo;

        public ResponseBean getRetWanDetectioninfo() {
            return retWanDetectioninfo;
        }
    }

    public static class ResponseBean {
        private String WanUnlink;
        private String NetworkType;
        private String ALREADYLOGIN;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getWanUnlink() {
            return WanUnlink;
        }

        public String getNetworkType() {
            return NetworkType;
        }
    }
}
