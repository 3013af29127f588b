/*
 * Supplies the endpoint and the parameters for a shared Wi-Fi status check, and models the reply's
 * error, status and token-status codes. Parameters come from the router info held by the
 * RouterSession singleton, so they exist only once that session has router info.
 */
package com.quarinor.zlapp.models.bussiness;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;

import java.util.LinkedHashMap;
import java.util.Map;

public class BusinessSharedWiFiEnableModel {

    public static String getRequestUrl() {
        return "https://routerapp.example/Service/SharedWiFi/checkStatus";
    }

    /**
     * Returns null, not an empty map, when the session has no router info, so callers must check
     * for null before sending. Otherwise the LinkedHashMap keeps the four keys in the order they
     * are put.
     */
    public static Map<String, String> getRequestParamsString() {

        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        RouterSession.getInstance().getWifiInfo();

        Map<String, String> paramsMap = null;

        if (routerInfo == null) {
            paramsMap = null;
        } else {
            paramsMap = new LinkedHashMap<String, String>();
            // Removes every upper- and lower-case V from the firmware version, so "V1.2.3" becomes
            // "1.2.3".
            paramsMap.put("currentFirmwareVersion", routerInfo.getSWVER().replace("V", "").replace("v", ""));
            paramsMap.put("hardwareId", routerInfo.getHW_ID());
            paramsMap.put("productId", routerInfo.getPRODUCT_ID());
            paramsMap.put("phoneNumber", RouterSession.getInstance().getSavedWifiName());
        }

        return paramsMap;
    }

    public static class Response {
        private int error;
        private int status;
        private int tokenStatus;

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }

        public void setTokenStatus(int tokenStatus) {
            this.tokenStatus = tokenStatus;
        }
    }
}
