/*
 * Builds the request that checks whether a phone number is already registered, and describes the
 * reply. The reply is nested under a retLogin object, whose name firstKey holds, and its
 * ResponseBean carries an int request state and an int phone status.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检索账号是否注册
 *
 */
public class CloudAccountCheckModel {
    /**
     * Equals the name of Response's retLogin field, so the two have to be renamed together.
     */
    public static final String firstKey = "retLogin";

    public static String getRequestParamsString(String phone) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", phone);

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
        private int retState;// 请求执行是否成功
        private int phoneStatus;// 账号是否已经被注册

        public int getRetState() {
            return retState;
        }

        public int getPhoneStatus() {
            return phoneStatus;
        }
    }
}
