/*
 * Builds the request string for reading the LED light state and holds the reply types. A one-entry
 * action=get map goes to GsonUtils.buildParamString, and the reply object under firstKey is read
 * into a ResponseBean with the login flag and the on/off value.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：获取led指灯状态。
 */
public class GetLightModel {

    public static final String firstKey = "retlightOnOffInfo";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retlightOnOffInfo;

        public ResponseBean getRetlightOnOffInfo() {
            return retlightOnOffInfo;
        }

        @Override
        public String toString() {
            return "Response{"
                    + "retlightOnOffInfo=" + retlightOnOffInfo
                    + '}';
        }
    }

    public static class ResponseBean {
        /**
         * Both fields are int here, while most other router beans keep ALREADYLOGIN as a String;
         * an omitted value reads as 0.
         */
        private int ALREADYLOGIN;
        private int lightOnOff;

        public int getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public int getLightOnOff() {
            return lightOnOff;
        }

        @Override
        public String toString() {
            return "ResponseBean{"
                    + "ALREADYLOGIN=" + ALREADYLOGIN
                    + ", lightOnOff=" + lightOnOff
                    + '}';
        }
    }

}
