/*
 * Request body for updating shared Wi-Fi parameters, which SharedHaveUsersModel.updateSharedParas
 * serializes with Gson.
 */
package com.quarinor.zlapp.models.sharedwifi;

import com.quarinor.zlapp.beans.SharedWiFiParasBean;

import java.util.List;

/**
 * 修改共享参数的请求数据
 */

public class CloudUpdateSharedPara {

    /**
     * 分享wifi 设定value bean
     */
    public static class Request {

        private String token;
        /**
         * Gson uses these field names as JSON keys, so renaming a field renames its key.
         */
        private String router_mac;
        private List<SharedWiFiParasBean> userParas;

        public Request(String token, String mac, List<SharedWiFiParasBean> userParas) {
            this.token = token;
            this.router_mac = mac;
            this.userParas = userParas;
        }
    }

}
