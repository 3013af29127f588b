package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud Phone Is Registed Service.
 */
public class CloudPhoneIsRegistedModel {

    public static final String firstKey = "retLogin";

    public static String getRequestParamsString(String phone) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class ResponseBean {
        private String retState;
        private String phoneStatus;

        /**
         * get the retState.
         * @return retState
         */
        public String getRetState() {
            return retState;
        }

        /**
         * get the phoneStatus.
         * @return phoneStatus
         */
        public String getPhoneStatus() {
            return phoneStatus;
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
