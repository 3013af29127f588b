/*
 * Builds the query that applies a new WAN connection type, and reads the result.
 * getRequestParamsString always sends action and NetworkType, then adds only the fields that type
 * uses. The reply is read through the top-level object named by firstKey into Response and its
 * ResponseBean.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class SettingNetworkTypeSetModel {

    public static final String firstKey = "retNetworkTyperesult";

    public static String getRequestParamsString(boolean firstRequestParams, String networkType,
            String specialPppoe,
                                                String pppoeUserName, String pppoeUserNameGbk,
                                                String pppoePassword,
                                                String wanIp, String wanSubnetMask, String wanGateWay,
                                                String wanDns1,
                                                String wanDns2) {
        // Insertion order is kept, so action and NetworkType come before the type-specific entries
        // in the built string.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("action", "set");
        params.put("NetworkType", networkType);
        try {
            // DHCP needs no extra parameters
            switch (networkType) {
                case "PPPOE":
                    params.put("SpecialPPPOE", specialPppoe);
                    params.put("PPPOEUsername", URLEncoder.encode(pppoeUserName));
                    // The same user name goes in twice: the first copy is URL-encoded with the
                    // platform default charset, and this copy as GB2312. If GB2312 is unavailable,
                    // the catch below prints the error and the string is still built, without this
                    // entry and without the password.
                    params.put("PPPOEUsername_gbk", URLEncoder.encode(pppoeUserNameGbk, "GB2312"));
                    params.put("PPPOEPassword", URLEncoder.encode(pppoePassword));
                    break;
                case "STATIC":
                    params.put("WanIp", wanIp);
                    params.put("WanSubnetMask", wanSubnetMask);
                    params.put("WanGateWay", wanGateWay);
                    // Each DNS entry is left out when it is null or empty rather than sent blank.
                    // The three address fields above are put in unchecked.
                    if (!TextUtils.isEmpty(wanDns1)) {
                        params.put("WanDns1", wanDns1);
                    }
                    if (!TextUtils.isEmpty(wanDns2)) {
                        params.put("WanDns2", wanDns2);
                    }
                    break;
                default:
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return GsonUtils.buildParamString(firstRequestParams, params);
    }

    public static class Response {

        private ResponseBean retNetworkTyperesult;

        public ResponseBean getRetNetworkTyperesult() {
            return retNetworkTyperesult;
        }

    }

    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String NetworkTyperesult;
        /**
         * Starts at -1, so a reply that does not fill it reads as -1 rather than 0.
         */
        private int rebootTimeout = -1;

        public int getRebootTimeout() {
            return rebootTimeout;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getNetworkTyperesult() {
            return NetworkTyperesult;
        }
    }
}
