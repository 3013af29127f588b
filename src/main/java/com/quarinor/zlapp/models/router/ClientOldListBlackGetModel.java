/*
 * Builds an action=get request for a router's block list and describes the reply. Response holds a
 * ResponseBean under retBlockmac, whose Blocklist gives one Client per blocked MAC address.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientOldListBlackGetModel {
    public static final String firstKey = "retBlockmac";
    /**
     * firstKey and secondKey spell the JSON path retBlockmac then Blocklist, the same as the field
     * names below, so they must change together.
     */
    public static final String secondKey = "Blocklist";

    public static String getRequestParamsString(boolean isEncrypt) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get");
        return GsonUtils.buildParamString(isEncrypt, map);
    }


    /**
     * ==========================response message of client old list black item==================================================
     */
    public static class Client {

        /**
         * This nested Client holds only BLOCKMAC. It is a separate type from the models.custom
         * Client used by the client-list models.
         */
        private String BLOCKMAC;

        public String getBLOCKMAC() {
            return BLOCKMAC;
        }
    }

    public static class ResponseBean {

        private String ALREADYLOGIN;
        private List<Client> Blocklist;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public List<Client> getBlocklist() {
            return Blocklist;
        }
    }

    public static class Response {

        private ResponseBean retBlockmac;

        public ResponseBean getRetBlockmac() {
            return retBlockmac;
        }
    }
}
