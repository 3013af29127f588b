package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud Unbind Router Service.
 */
public class CloudUnbindRouterModel {

    public static final String firstKey = "retLogin";

    public static String getRequestParamsString(String loginAccount, String devcMac) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        params.put("devcMac", devcMac);
        params.put("loginAccount", loginAccount);

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class ResponseBean {
        private String retState;
        private String ifSuport;
        private String retDel;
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
         * get the loginSta.
         * @return loginSta
         */
        public String getLoginSta() {
            return loginSta;
        }

        /**
         * get the retDel.
         * @return retDel
         */
        public String getRetDel() {
            return retDel;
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
