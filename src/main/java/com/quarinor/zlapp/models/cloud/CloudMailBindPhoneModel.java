/*
 * Builds the request that binds a phone number to a mail account and models the cloud's reply. The
 * parameters go into a LinkedHashMap in the order ownMac, phone, loginPsw, userName, loginMail,
 * activeCode. The password is passed through Base64Codec and the user name is URL-encoded before
 * GsonUtils.buildParamString turns the map into the request string. The reply carries a
 * ResponseBean under the retLogin key named by firstKey.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * Cloud Mail Bind Phone Service.
 */
public class CloudMailBindPhoneModel {

    public static final String firstKey = "retLogin";

    public static String getRequestParamsString(String loginMail, String phone, String loginPsw, String userName, String activeCode) {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        params.put("phone", phone);
        // A null loginPsw throws NullPointerException here, and getBytes uses the platform default
        // charset.
        String encryLoginPsw = Base64Codec.encode(loginPsw.getBytes());
        params.put("loginPsw", encryLoginPsw);
        // URLEncoder.encode without a charset uses the platform default, so a name such as "Ann
        // Lee" becomes "Ann+Lee". A null userName throws.
        params.put("userName", URLEncoder.encode(userName));
        params.put("loginMail", loginMail);
        params.put("activeCode", activeCode);

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class ResponseBean {
        private String retState;
        private String ifSuport;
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
