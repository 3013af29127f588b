/*
 * Builds the request that adds a MAC address to a router's block list and describes the reply
 * under retBlockaddresult. Unlike the lower-case action keys in the other router models, this
 * request uses upper-case ACTION=ADD then MACADDR, kept in that order by the LinkedHashMap.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClientOldBlackItemAddModel {
    public static final String firstKey = "retBlockaddresult";

    public static String getRequestParamsString(boolean isEncrypt, String macAddr) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("ACTION", "ADD");
        map.put("MACADDR", macAddr);
        return GsonUtils.buildParamString(isEncrypt, map);
    }


    /**
     * ==========================response message of client old black===================================
     */
    public static class ResponseBean {

        private String ALREADYLOGIN;
        /**
         * Holds the router's answer as a String; this class does not interpret it.
         */
        private String Blockaddresult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getBlockaddresult() {
            return Blockaddresult;
        }
    }

    public static class Response {

        private ResponseBean retBlockaddresult;

        public ResponseBean getRetBlockaddresult() {
            return retBlockaddresult;
        }
    }
}
