/*
 * Builds the request that asks whether this is the user's first login and holds the reply types.
 * The object under firstKey is read into a ResponseBean with the login flag and a FirstLogin
 * value.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：用户第一次登录获取
 */
public class LoginFirstModel {

    public static final String firstKey = "retFirstLogininfo";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retFirstLogininfo;

        public ResponseBean getRetFirstLogininfo() {
            return retFirstLogininfo;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        /**
         * Kept as the raw String; no value is interpreted here.
         */
        private String FirstLogin;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getFirstLogin() {
            return FirstLogin;
        }
    }

}
