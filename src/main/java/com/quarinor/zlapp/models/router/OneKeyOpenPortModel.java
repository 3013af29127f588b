/*
 * Builds the request that opens ports for one device in a single step and holds the reply types
 * read from the object under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneKeyOpenPortModel {

    public static final String firstKey = "retOpenPortsresult";

    public static String getRequestParamsString(boolean isEncrpited, String devMac, String openPorts) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("action", "set");
        // The device key here is upper-case MAC, not the lower-case mac of the game acceleration
        // models.
        mapParams.put("MAC", devMac);
        // openPorts is sent as one String, neither split nor checked.
        mapParams.put("OpenPorts", openPorts);
        return GsonUtils.buildParamString(isEncrpited, mapParams);
    }

    public static class Response {
        private ResponseBean retOpenPortsresult;

        public ResponseBean getRetOpenPortsresult() {
            return retOpenPortsresult;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        private String OpenPortsresult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getOpenPortsresult() {
            return OpenPortsresult;
        }
    }

}
