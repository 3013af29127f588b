/*
 * Builds the set request that updates one client's settings on a router: MAC, rate limits, IP,
 * block flag and display name. It also describes the reply, which Gson reads into Response under
 * the retMACConfigresult key.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClientNewItemUpdateModel {
    public static final String firstKey = "retMACConfigresult";

    public static String getRequestParamsString(boolean isEncrypt, String mac, String downMax, String upMax,
                                                String ip, String blockUser, String deviceRename) {
        // A LinkedHashMap keeps keys in insertion order, so the parameters go out as action, MAC,
        // DownMax, the optional UpMax, IP, BlockUser, DeviceRename.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("action", "set");
        map.put("MAC", mac);
        map.put("DownMax", String.valueOf(downMax));
        // UpMax is added only when it is neither null nor empty, while DownMax is always added.
        // String.valueOf returns a non-null String unchanged and turns null into the text "null".
        if (!TextUtils.isEmpty(upMax)) {
            map.put("UpMax", String.valueOf(upMax));
        }
        map.put("IP", ip);
        map.put("BlockUser", String.valueOf(blockUser));
        // The name is URL-encoded only when the rule version is above 1. There, "My Phone" goes
        // out as "My+Phone"; otherwise it is sent unchanged.
        if (NetworkSettingsValidator.isRuleVersionAbove1()) {
            map.put("DeviceRename", URLEncoder.encode(deviceRename));
        } else {
            map.put("DeviceRename", deviceRename);
        }
        return GsonUtils.buildParamString(isEncrypt, map);
    }

    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String MACConfigresult;
        private String ErrorCode;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getMACConfigresult() {
            return MACConfigresult;
        }

        public String getErrorCode() {
            return ErrorCode;
        }
    }

    public static class Response {

        private ResponseBean retMACConfigresult;

        public ResponseBean getRetMACConfigresult() {
            return retMACConfigresult;
        }
    }
}
