/*
 * Builds the request that tells the device to query the cloud for version information and holds
 * the reply types. The request sends action=get with UpdateCheckRequest set to "1", and the reply
 * gives an UpdateCheck string.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：告诉设备去云查询版本信息。
 */
public class OneKeySendVersionCheckCommandModel {

    public static final String firstKey = "retUpdateCheckinfo";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        //1 为request命令；0为after request命令
        mapParams.put("UpdateCheckRequest", "1");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retUpdateCheckinfo;

        public ResponseBean getRetUpdateCheckinfo() {
            return retUpdateCheckinfo;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        /**
         * Kept as a raw String; no values are interpreted here.
         */
        private String UpdateCheck;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getUpdateCheck() {
            return UpdateCheck;
        }
    }

}
