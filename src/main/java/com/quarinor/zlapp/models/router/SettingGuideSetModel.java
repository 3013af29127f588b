/*
 * Builds the one-shot quick-setup request that sets the WAN connection type and the 2.4G and
 * optional 5G Wi-Fi names and passwords, then describes the reply under firstKey. Which WAN keys
 * are added depends on networkType, and text fields are URL-encoded before the map reaches
 * GsonUtils.buildParamString. The LinkedHashMap keeps keys in the order they are put.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class SettingGuideSetModel {
    public static final String firstKey = "retQuickStartresult";

    public static String getRequestParamsString(boolean encrypt, String networkType,
                                                String specialPppoe,
                                                String pppoeName, String pppoeNameGbk, String pppoePass,
                                                String wanIp, String wanSubnetMask, String wanGateWay, String wanDns1, String wanDns2,
                                                String ssid24G, String passwd24G, String ssid5G, String passwd5G, String smartConn) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("action", "set");
        params.put("NetworkType", networkType);


        try {
            // only PPPOE and STATIC carry extra WAN parameters
            switch (networkType) {
                // A switch on a null networkType throws NullPointerException, which the catch
                // below does not handle; any value other than these two cases adds no WAN keys.
                case "PPPOE":
                    params.put("SpecialPPPOE", specialPppoe);
                    // The one-argument encode uses the platform default charset, and a space
                    // becomes +, so "my name" is sent as my+name.
                    params.put("PPPOEUsername", URLEncoder.encode(pppoeName));
                    // If GB2312 is unsupported, the exception skips this key and the password key,
                    // while SpecialPPPOE and the plain username are already in the map, and the
                    // request is still built.
                    params.put("PPPOEUsername_gbk", URLEncoder.encode(pppoeNameGbk, "GB2312"));
                    params.put("PPPOEPassword", URLEncoder.encode(pppoePass));
                    break;
                case "STATIC":
                    params.put("WanIp", wanIp);
                    params.put("WanSubnetMask", wanSubnetMask);
                    params.put("WanGateWay", wanGateWay);
                    if (!TextUtils.isEmpty(wanDns1)) {
                        params.put("WanDns1", wanDns1);
                    }
                    if (!TextUtils.isEmpty(wanDns2)) {
                        params.put("WanDns2", wanDns2);
                    }
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // ssid24G and passwd24G must be non-null, since URLEncoder.encode throws on null; the 2.4G
        // broadcast flag is always ON.
        params.put("SSID2.4G", URLEncoder.encode(ssid24G));
        params.put("Password2.4G", URLEncoder.encode(passwd24G));
        params.put("BroadcatsSSID_24G", "ON");
        // The 5G keys are added only for a non-empty 5G SSID, and in that case passwd5G must be
        // non-null too.
        if (!TextUtils.isEmpty(ssid5G)) {
            params.put("SSID5G", URLEncoder.encode(ssid5G));
            params.put("Password5G", URLEncoder.encode(passwd5G));
            params.put("BroadcatsSSID_5G", "ON");
        }
        if (!TextUtils.isEmpty(smartConn)) {
            params.put("SmartConn", smartConn);
        }
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retQuickStartresult;

        public ResponseBean getRetQuickStartresult() {
            return retQuickStartresult;
        }
    }

    public static class ResponseBean {
        private String QuickStart;
        private String ALREADYLOGIN;
        private int ErrorCode;

        public int getErrorCode() {
            return ErrorCode;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getQuickStart() {
            return QuickStart;
        }
    }
}
