/*
 * Builds the request for fetching a user's account details and describes the reply.
 * getRequestParamsString sends the phone's Wi-Fi MAC address as ownMac together with the login
 * account. The reply nests a ResponseBean under retLogin, the key that firstKey names.
 * ResponseBean holds account, binding, user name and province strings, with setters only for the
 * bound account and the user name.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据账号获取用户信息
 *
 */
public class CloudAccountInfoModel {
    public static final String firstKey = "retLogin";

    /**
     * HashMap has no fixed iteration order, so this code does not set the order of ownMac and
     * loginAccount in the built string. ownMac is read from the device on each call.
     */
    public static String getRequestParamsString(String loginAccount) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        paramMap.put("loginAccount", loginAccount);

        return GsonUtils.buildParamString(true, paramMap);
    }

    /**
     * 返回结果Bean
     */
    public static class Response {
        private ResponseBean retLogin;

        public ResponseBean getRetLogin() {
            return retLogin;
        }
    }

    public static class ResponseBean {
        private String bindAccount;
        private String bindAccoundState;
        private String regAccount;
        private String username;
        private String province; // 所在省份
        private String retState; // 请求执行是否成功
        private String ifSuport;
        private String retReason; // 失败原因

        public String getProvince() {
            return province;
        }

        public String getRetState() {
            return retState;
        }

        public String getIfSuport() {
            return ifSuport;
        }

        public String getRetReason() {
            return retReason;
        }

        public String getRegAccount() {
            return regAccount;
        }

        public String getBindAccount() {
            return bindAccount;
        }

        /**
         * This is one of only two setters, so bindAccount and username can be changed after the
         * reply is read while the other fields keep their received values.
         */
        public void setBindAccount(String account) {
            bindAccount = account;
        }

        public String getBindAccoundState() {
            return bindAccoundState;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Writes username, the same field that getUsername returns; there is no separate nick
         * field.
         */
        public void setNick(String nick) {
            username = nick;
        }

    }
}
