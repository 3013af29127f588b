/*
 * Supplies the fixed push-service address and the form fields for reporting this app's details,
 * and describes the reply's error field. Unlike the other models in this package, it returns the
 * raw map rather than a built string, so encoding is left to the caller.
 */
package com.quarinor.zlapp.models.cloud;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传app相关信息
 *
 */
public class CloudAppInfoPostModel {

    public static String getRequestUrl() {
        return "https://push.example/PushServiceV1/appinfo";
    }

    /**
     * Despite its name, this returns the Map itself. app_product_id, os_type and pushcompany are
     * fixed literals, and the other five values come from the arguments.
     */
    public static Map<String, String> getRequestParamsString(String appid, String appversion, String clientId, String local, String status) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", appid);
        paramMap.put("app_product_id", "101");
        paramMap.put("app_version", appversion);
        paramMap.put("client_id", clientId);
        paramMap.put("local", local);
        paramMap.put("os_type", "1");
        paramMap.put("pushcompany", "1");
        paramMap.put("status", status);
        return paramMap;
    }

    /**
     * 返回结果的Bean类
     */
    public static class Response {
        private String error;

        public String getError() {
            return error;
        }
    }
}
