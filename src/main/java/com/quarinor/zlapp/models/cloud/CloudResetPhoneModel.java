package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cloud Reset Phone Service.
 */
public class CloudResetPhoneModel {

    public static final String firstKey = "retLogin";


    public static String getRequestParamsString(String newPsw, String vericationCode, String userName) {

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        String encoredPsw = Base64Codec.encode(newPsw.getBytes());
        params.put("newPsw", encoredPsw);
        params.put("verificationCode", vericationCode);
        params.put("phone", userName);

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class ResponseBean {
        private String retState;
        private String ifSuport;
        private String activeSta;
        private String activeCode;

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
         * get the activeSta.
         * @return activeSta
         */
        public String getActiveSta() {
            return activeSta;
        }

        /**
         * get the activeCode.
         * @return activeCode
         */
        public String getActiveCode() {
            return activeCode;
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
