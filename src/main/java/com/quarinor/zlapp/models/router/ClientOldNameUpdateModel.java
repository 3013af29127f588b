/*
 * Builds the set request that renames a client on the router, identified by its MAC, and describes
 * the reply under retDeviceRenameresult.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClientOldNameUpdateModel {
    public static final String firstKey = "retDeviceRenameresult";

    public static String getRequestParamsString(boolean isEncrypt, String deviceName, String macAddr) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("action", "set");
        // The name is always URL-encoded, here with the one-argument URLEncoder.encode, which uses
        // the platform default charset and turns a space into +. ClientNewItemUpdateModel encodes
        // only above rule version 1.
        map.put("DeviceRename", URLEncoder.encode(deviceName));
        map.put("MAC", macAddr);
        return GsonUtils.buildParamString(isEncrypt, map);
    }


    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String DeviceRenameresult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getDeviceRenameresult() {
            return DeviceRenameresult;
        }
    }

    public static class Response {

        private ResponseBean retDeviceRenameresult;

        public ResponseBean getRetDeviceRenameresult() {
            return retDeviceRenameresult;
        }
    }
}
