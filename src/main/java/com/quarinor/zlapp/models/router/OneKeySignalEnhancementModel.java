/*
 * Builds the request that switches Wi-Fi signal enhancement and holds the reply types. The switch
 * value goes after action=set, in put order, through GsonUtils.buildParamString.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 空气魔方：信号增强之设置开关。
 */
public class OneKeySignalEnhancementModel {

    public static final String firstKey = "retWIFISignalEnhancementSetResult";

    public static String getRequestParamsString(boolean isEncrpited, String signalEnhancement) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("action", "set");
        // The caller's value is sent as is; nothing limits it to an on or off value.
        mapParams.put("WIFISignalEnhancement", signalEnhancement);
        return GsonUtils.buildParamString(isEncrpited, mapParams);
    }

    public static class Response {
        private ResponseBean retWIFISignalEnhancementSetResult;

        public ResponseBean getRetWIFISignalEnhancementSetResult() {
            return retWIFISignalEnhancementSetResult;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        /**
         * The result key is WIFISignalEnhancementResult, without the "Set" that appears in
         * firstKey.
         */
        private String WIFISignalEnhancementResult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getWIFISignalEnhancementResult() {
            return WIFISignalEnhancementResult;
        }
    }

}
