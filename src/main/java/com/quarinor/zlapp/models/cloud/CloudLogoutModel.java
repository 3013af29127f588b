package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud Logout Service
 */
public class CloudLogoutModel {

    public static final String firstKey = "retLogout";

    public static String getRequestParamsString(String loginAccount) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        params.put("loginAccount", loginAccount);

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class ResponseBean {
        private String retState;
        private String ifSuport;
        private String retLogout;
        private String loginSta;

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
         * get the retLogout.
         * @return retLogout
         */
        public String getRetLogout() {
            return retLogout;
        }

        /**
         * get the loginSta.
         * @return loginSta
         */
        public String getLoginSta() {
            return loginSta;
        }

    }

    /**
     * The inner class of response.
     */
    public static class Response {

        private ResponseBean retLogout;

        /**
         * get the retLogout.
         * @return retLogout
         */
        public ResponseBean getRetLogout() {
            return retLogout;
        }
    }

}
