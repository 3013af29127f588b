/*
 * Builds the request that reads the cloud login state and holds the reply types. The reply bean
 * carries the login flags, the device MAC, the model and the stored credentials. MAC and PASSWORD
 * also have setters, so callers can replace them.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：获取云登录状态。
 */
public class LoginStatusModel {

    public static final String firstKey = "retLoginstatus";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retLoginstatus;

        public ResponseBean getRetLoginstatus() {
            return retLoginstatus;
        }
    }

    public static class ResponseBean {
        /**
         * 云是否登录，0：登出，1：登录
         */
        private String LOGINSTATUS;
        private String ALREADYLOGIN;
        /**
         * 设备MAC
         */
        private String MAC;

        private String MODEL;
        /**
         * 用户名
         */
        private String USERNAME;
        /**
         * 密码
         */
        private String PASSWORD;

        public String getLOGINSTATUS() {
            return LOGINSTATUS;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }


        public String getMAC() {
            // A non-empty MAC is upper-cased and written back, so "aa:bb" becomes "AA:BB" for this
            // and every later read; null or empty is returned unchanged.
            if (!TextUtils.isEmpty(MAC)) {
                MAC = MAC.toUpperCase();
            }
            return MAC;
        }

        /**
         * Stores the value as given; the upper-casing happens only when getMAC is called.
         */
        public void setMAC(String mac) {
            this.MAC = mac;
        }

        public String getMODEL() {
            return MODEL;
        }

        public String getUSERNAME() {
            return USERNAME;
        }

        public String getPASSWORD() {
            return PASSWORD;
        }

        /**
         * Replaces the stored password as given, without encoding it.
         */
        public void setPASSWORD(String password) {
            this.PASSWORD = password;
        }
    }

}
