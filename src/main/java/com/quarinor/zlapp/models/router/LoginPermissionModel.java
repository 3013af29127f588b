/*
 * Builds the request that reads the login permission notice and holds the reply types. The object
 * under firstKey is read into a ResponseBean with a login status and a device model string.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：登录权限通知。
 */
public class LoginPermissionModel {

    public static final String firstKey = "retDevicestatus";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retDevicestatus;

        public ResponseBean getRetDevicestatus() {
            return retDevicestatus;
        }
    }

    /**
     * Has no ALREADYLOGIN field, unlike most beans here; only LOGINSTATUS and MODEL are kept.
     */
    public static class ResponseBean {
        private String LOGINSTATUS;
        private String MODEL;

        public String getLOGINSTATUS() {
            return LOGINSTATUS;
        }

        public String getMODEL() {
            return MODEL;
        }

    }

}
