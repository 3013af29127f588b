/*
 * Builds a set request carrying a light on/off value and describes the reply under firstKey, with
 * toString output for both reply classes.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SetLightModel {
    public static final String firstKey = "retlightOnOffResult";

    /**
     * Unlike most builders here the encrypt flag comes last; lightOnOff is sent as its decimal
     * string, so 1 becomes "1".
     */
    public static String getRequestParamsString(int lightOnOff, boolean encrypt) {
        Map<String, String> params = new HashMap<>();
        params.put("action",
                "set");
        params.put("OnOff", "" + lightOnOff);
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retlightOnOffResult;

        public ResponseBean getRetlightOnOffResult() {
            return retlightOnOffResult;
        }

        @Override
        public String toString() {
            // Nests the bean's own toString, giving for example
            // Response{retlightOnOffResult=ResponseBean{ALREADYLOGIN=1, lightOnOffResult=0}}, or
            // null inside the braces when the bean is absent.
            return "Response{" +
                    "retlightOnOffResult=" + retlightOnOffResult +
                    '}';
        }
    }

    public static class ResponseBean {
        private int lightOnOffResult;
        private int ALREADYLOGIN;

        public int getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public int getLightOnOffResult() {
            return lightOnOffResult;
        }

        @Override
        public String toString() {
            return "ResponseBean{" +
                    "ALREADYLOGIN=" + ALREADYLOGIN +
                    ", lightOnOffResult=" + lightOnOffResult +
                    '}';
        }
    }
}
