/*
 * Assembles the login request for the cloud account service and models its reply.
 * getRequestParamsString collects the account, the password passed through Base64Codec, device and
 * app details from Build, SystemInfoUtils, AppInfoUtils and NetworkHelper, and the caller's appID
 * and clientID. It then passes the map to GsonUtils.buildParamString. The reply is read as a
 * Response whose retLogin field holds a ResponseBean, the same name stored in firstKey.
 */
package com.quarinor.zlapp.models.cloud;

import android.os.Build;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.SystemInfoUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Cloud Login Service.
 */
public class CloudLoginModel {

    public static final String firstKey = "retLogin";

    public static String getRequestParamsString(String loginMail, String loginPsw, String appID, String clientID) {

        // A HashMap has no fixed key order, so the parameter order in the built string need not
        // follow the put calls below.
        Map<String, String> params = new HashMap<>();

        params.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        params.put("loginMail", loginMail);
        // getBytes uses the platform default charset, and a null loginPsw throws
        // NullPointerException here, before any request is built.
        String encodedPsw = Base64Codec.encode(loginPsw.getBytes());
        params.put("loginPsw", encodedPsw);
        // The model name is URL-encoded with the platform default charset, so spaces become '+'.
        // phoneVer below is sent as it is.
        params.put("phoneType", URLEncoder.encode(Build.MODEL));
        params.put("phoneVer", Build.VERSION.RELEASE);
        params.put("appID", appID);
        params.put("clientID", clientID);
        // osType is a fixed literal. osVer comes from SystemInfoUtils, while phoneVer comes from
        // Build.VERSION.RELEASE.
        params.put("osType", "Android");
        params.put("osVer", SystemInfoUtils.getSystemVersion());
        params.put("appVer", AppInfoUtils.getVersionName(ZLApplication.getInstance()));
        params.put("netType", NetworkHelper.getNetworkType(ZLApplication.getInstance()));
        params.put("locale", SystemInfoUtils.getLocale());

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class ResponseBean {
        private String retState;
        private String ifSuport;
        private String loginSta;
        private String retReason;

        /**
         * get the retState.
         * @return retState
         */
        public String getRetState() {
            return retState;
        }

        /**
         * get the ifSuport.
         * @return ifSuport
         */
        public String getIfSuport() {
            return ifSuport;
        }

        /**
         * get the loginSta.
         * @return loginSta
         */
        public String getLoginSta() {
            return loginSta;
        }

        /**
         * get the retReason.
         * @return retReason
         */
        public String getRetReason() {
            return retReason;
        }

    }

    /**
     * The inner class of response.
     */
    public static class Response {

        private ResponseBean retLogin;

        /**
         * get the retLogin.
         * @return retLogin
         */
        public ResponseBean getRetLogin() {
            return retLogin;
        }
    }

}
