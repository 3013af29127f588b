/*
 * Builds the cloud login request and holds the reply types. The user name is sent as given, and
 * the password is Base64-encoded; both then go, in that order, to GsonUtils.buildParamString. The
 * reply gives a parameter check status and a login result.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;

/**
 * 空气魔方：云登录。
 */
public class LoginModel {

    public static final String firstKey = "retLoginresult";

    public static String getRequestParamsString(boolean isEncrypted, String uid,
                                                String pwd) {
        // No action key is added, unlike the other request builders in this package.
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("username", uid);
        // getBytes uses the platform default charset, and a null pwd throws NullPointerException
        // here.
        String encodedPwd = Base64Codec.encode(pwd.getBytes());
        mapParams.put("password", encodedPwd);
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retLoginresult;

        public ResponseBean getRetLoginresult() {
            return retLoginresult;
        }
    }

    public static class ResponseBean {
        /**
         * 登录参数检查结果0：可以登录。其他不能。
         */
        private String LOGINSTATUS;
        /**
         * 0：登录成功。其他：登录失败。
         */
        private String RESULT;

        public String getLOGINSTATUS() {
            return LOGINSTATUS;
        }

        public String getRESULT() {
            return RESULT;
        }
    }

}
