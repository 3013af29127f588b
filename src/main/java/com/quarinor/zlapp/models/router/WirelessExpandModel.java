/*
 * Builds a read request with action=get only, and describes a reply read at top level rather than
 * under a firstKey wrapper. The reply holds an operation mode, an error code and message, a
 * WISPnoRescan flag and a nested connection object.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class WirelessExpandModel {

    public static String getRequestParamsString(boolean needEncrypt) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "get");
        return GsonUtils.buildParamString(needEncrypt, paramsMap);
    }

    public static class Response {
        private String operationMode;
        private int errCode;
        private String errMsg;
        private int WISPnoRescan;
        /**
         * Nested object with SSID, BSSID, rssi, channel, security, password and a connected flag.
         * It is null when the reply omits it, so check it before use.
         */
        private ResponseBean wispObject;

        public int getWISPnoRescan() {
            return WISPnoRescan;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getOperationMode() {
            return operationMode;
        }

        public ResponseBean getWispObject() {
            return wispObject;
        }
    }

    public static class ResponseBean {
        private String connType;
        private String ssid;
        private String bssid;
        private int rssi;
        private int channel;
        private String securityMode;
        private String encryptAlgo;
        private String password;
        /**
         * Kept as an int, so whatever number the reply sends is passed through unchanged.
         */
        private int connected;

        public int getConnected() {
            return connected;
        }

        public String getConnType() {
            return connType;
        }

        public String getSsid() {
            return ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public int getRssi() {
            return rssi;
        }

        public int getChannel() {
            return channel;
        }

        public String getSecurityMode() {
            return securityMode;
        }

        public String getEncryptAlgo() {
            return encryptAlgo;
        }

        public String getPassword() {
            return password;
        }
    }
}
