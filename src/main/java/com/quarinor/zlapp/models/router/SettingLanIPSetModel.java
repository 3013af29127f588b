/*
 * Builds the request that changes the router's LAN IP and describes the reply it parses into.
 * getRequestParamsString puts the two request fields into a map and hands it, with the encryption
 * flag, to GsonUtils.buildParamString. The reply is read as Response, whose only field,
 * retLANIPresult, holds the ResponseBean.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets the router's LAN IP (LANIP.asp). LANIPresult "1" means the router took it and will reboot
 * within RebootTimeout seconds.
 */
public class SettingLanIPSetModel {
    /**
     * The same name as the single field of Response, so it names the top-level key that wraps the
     * result.
     */
    public static final String firstKey = "retLANIPresult";

    public static String getRequestParamsString(boolean isEncrypt, String lanIp) {
        // LinkedHashMap iterates in insertion order, so action always comes before LANIP.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("action", "set");
        map.put("LANIP", lanIp);
        return GsonUtils.buildParamString(isEncrypt, map);
    }

    public static class Response {

        private ResponseBean retLANIPresult;

        public ResponseBean getRetLANIPresult() {
            return retLANIPresult;
        }
    }

    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String LANIPresult;
        private int RebootTimeout;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getLANIPresult() {
            return LANIPresult;
        }

        public int getRebootTimeout() {
            return RebootTimeout;
        }
    }
}
