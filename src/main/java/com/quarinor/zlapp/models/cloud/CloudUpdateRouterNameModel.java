/*
 * Builds the request that renames a router on the cloud account and models its flat reply.
 * Parameters are inserted in the order ownMac, devcMac, devcName, loginAccount and passed to
 * GsonUtils.buildParamString. Unlike the other cloud models there is no firstKey and no nested
 * bean, so Response itself holds retResult and errorCode.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cloud Update Router Name Service.
 */
public class CloudUpdateRouterNameModel {

    public static String getRequestParamsString(String loginAccount, String devcMac, String devcName) {

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        params.put("devcMac", devcMac);
        params.put("devcName", devcName);
        // loginAccount is added last even though it is the first parameter, so the output order
        // differs from the method signature.
        params.put("loginAccount", loginAccount);

        return GsonUtils.buildParamString(true, params);
    }

    /**
     * The inner class of response Data.
     */
    public static class Response {

        private String retResult;
        private String errorCode;

        /**
         * get the retResult.
         * @return retResult
         */
        public String getRetResult() {
            return retResult;
        }

        /**
         * get the errorCode.
         * @return errorCode
         */
        public String getErrorCode() {
            return errorCode;
        }
    }

}
