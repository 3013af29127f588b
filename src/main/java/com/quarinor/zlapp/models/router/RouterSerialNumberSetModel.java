/*
 * Builds a set request carrying a serial number under SN and describes the reply under firstKey,
 * whose bean exposes only an int error code.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class RouterSerialNumberSetModel {
    public static final String firstKey = "retSetSN";

    public static String getRequestParamsString(boolean encrypt,
                                                String sn) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "set");
        params.put("SN", sn);
        return GsonUtils.buildParamString(encrypt, params);
    }

    /**
     * Response and ResponseBean are inner, not static, classes, so creating one in code needs an
     * enclosing RouterSerialNumberSetModel instance.
     */
    public class Response {
        private ResponseBean retSetSN;

        public ResponseBean getRetSetSN() {
            return retSetSN;
        }
    }

    public class ResponseBean {
        private int ALREADYLOGIN;
        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }
    }
}
