/*
 * Builds the request that changes an account's password and user name together, and models the
 * reply. The old and new passwords both go through Base64Codec. They are put into a HashMap with
 * the MAC address, account and user name, which GsonUtils.buildParamString turns into the request
 * string. The reply is a Response whose retLogin bean carries retState and status.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud Account Update Pwd And Nickname Service.
 */
public class CloudUpdatePwdNicknameModel {

    public static final String firstKey = "retLogin";

    public static String getRequestParamsString(String loginAccount, String username, String oldPsw, String newPsw) {

        // HashMap iteration order is unspecified, so the parameter order in the output is not tied
        // to the put order.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        params.put("loginAccount", loginAccount);
        params.put("username", username);
        String encryOldPsw = Base64Codec.encode(oldPsw.getBytes());
        // The keys are oldPassword and newPassword, not the parameter names. If either password is
        // null, the method throws before the map is complete.
        params.put("oldPassword", encryOldPsw);
        String encryNewPsw = Base64Codec.encode(newPsw.getBytes());
        params.put("newPassword", encryNewPsw);

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class ResponseBean {
        private String retState;
        private String status;

        /**
         * get the retState.
         * @return retState
         */
        public String getRetState() {
            return retState;
        }

        /**
         * get the status.
         * @return status
         */
        public String getStatus() {
            return status;
        }

    }

    /**
     * The inner class of response.
     */
    public static class Response {

        private ResponseBean retLogin;

        /**
         * Returns the nested reply bean, which stays null until something assigns the field, since
         * no setter exists here.
         */
        public ResponseBean getRetLogin() {
            return retLogin;
        }

    }

}
