/*
 * Builds a set request carrying the connection type as UserConn and describes the reply, whose
 * fields are mapped to JSON keys through Gson @SerializedName rather than by field name.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;

public class SettingNetworkConnectModel {
    public static final String firstKey = "retNetworkTyperesult";

    public static String getRequestParamsString(boolean encrypt,
                                                int networkConnectType) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("action", "set");
        // The int is sent as its decimal string, so 2 becomes "2".
        params.put("UserConn", String.valueOf(networkConnectType));
        return GsonUtils.buildParamString(encrypt, params);
    }


    public static class Response {
        /**
         * The annotation ties responseBean to the same key as firstKey; renaming the field alone
         * does not change which key fills it.
         */
        @SerializedName("retNetworkTyperesult")
        private ResponseBean responseBean;

        public ResponseBean getResponseBean() {
            return responseBean;
        }
    }

    public static class ResponseBean {
        @SerializedName("NetworkTyperesult")
        private String networkTyperesult;

        public String getNetworkTyperesult() {
            return networkTyperesult;
        }

        /**
         * rebootTimeout has no annotation, so it is filled from a key spelled exactly
         * rebootTimeout, and it is kept as a String.
         */
        public String getRebootTimeout() {
            return rebootTimeout;
        }

        @Override
        public String toString() {
            return "ResponseBean{" +
                    "alreadLogin='" + alreadLogin + '\'' +
                    ", networkTyperesult='" + networkTyperesult + '\'' +
                    ", rebootTimeout='" + rebootTimeout + '\'' +
                    '}';
        }

        public String getAlreadLogin() {

            return alreadLogin;
        }

        /**
         * Read from the key ALREADYLOGIN exactly as spelled here. Changing the annotation changes
         * which JSON key fills it.
         */
        @SerializedName("ALREADYLOGIN")
        private String alreadLogin;

        private String rebootTimeout;
    }
}
