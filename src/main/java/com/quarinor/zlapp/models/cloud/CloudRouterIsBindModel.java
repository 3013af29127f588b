package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud Router Is Bind Service.
 */
public class CloudRouterIsBindModel {

    public static final String firstKey = "retLogin";

    public static String getRequestParamsString(String devcMac) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("devcMac", devcMac);

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class ResponseBean {
        private String retState;
        private String ifSuport;
        private String retReason;
        private String loginSta;
        private String checkSta;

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

        /**
         * get the loginSta.
         * @return loginSta
         */
        public String getLoginSta() {
            return loginSta;
        }

        /**
         * get the checkSta.
         * @return checkSta
         */
        public String getCheckSta() {
            return checkSta;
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
