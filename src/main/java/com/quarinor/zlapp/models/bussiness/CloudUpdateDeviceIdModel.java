/*
 * Builds the initialize request from the app id and from the device id and temp id held by
 * DeviceIdStore, and models the reply. The reply carries replacement ids and three web host
 * strings. The stored ids are read each time the parameters are built, so the request reflects
 * whatever DeviceIdStore holds at that moment.
 */
package com.quarinor.zlapp.models.bussiness;

import com.quarinor.zlapp.utils.DeviceIdStore;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class CloudUpdateDeviceIdModel {
    private static final String APPID = "YOUR_APP_ID";

    public static String getRequestUrl() {
        return "https://routerapp.example/Service/App/initialize";
    }

    public static String getRequestParams() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("appid", APPID);
        map.put("deviceid", DeviceIdStore.getDeviceId());
        map.put("tempid", DeviceIdStore.getTempId());
        // Passes true to buildParamString, while the banner, update-check and device-id requests
        // in this package pass false.
        return GsonUtils.buildParamString(true, map);
    }

    public static class Response {
        private int ret;
        private String newdeviceid;
        private String newtempid;
        private String web_base_host;
        private String web_download_host;
        private String web_register_host;

        public int getRet() {
            return ret;
        }

        public String getNewdeviceid() {
            return newdeviceid;
        }

        public String getNewtempid() {
            return newtempid;
        }

        public String getWeb_base_host() {
            return web_base_host;
        }

        public String getWeb_download_host() {
            return web_download_host;
        }

        public String getWeb_register_host() {
            return web_register_host;
        }
    }
}
