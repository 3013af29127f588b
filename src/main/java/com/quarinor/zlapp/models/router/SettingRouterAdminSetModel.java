/*
 * Builds the query that changes the router's administrator name and password, and maps the reply,
 * named by firstKey, into Response and ResponseBean. Besides the result text, the bean carries an
 * ErrorCode.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;

public class SettingRouterAdminSetModel {

    public static final String firstKey = "retRouteAdminSetupresult";

    public static String getRequestParamsString(boolean firstRequestParams, String routerAdminName, String routerAdminPassword,
            String oldRouterAdminPassword) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("action", "set");
        params.put("RouterAdminName", routerAdminName);
        // Both passwords are turned into bytes with the platform default charset and then passed
        // through Base64Codec.encode. A null password throws NullPointerException before the
        // string is built.
        params.put("RouterAdminPassword", Base64Codec.encode(routerAdminPassword.getBytes()));
        params.put("OldRouterAdminPassword", Base64Codec.encode(oldRouterAdminPassword.getBytes(
              )));
        // Stamped with the device clock, in milliseconds since the epoch, at the moment this
        // method runs.
        params.put("RouterPasswordTime", String.valueOf(System.currentTimeMillis()));
        return GsonUtils.buildParamString(firstRequestParams, params);
    }

    public static class Response {

        private ResponseBean retRouteAdminSetupresult;

        public ResponseBean getRetRouteAdminSetupresult() {
            return retRouteAdminSetupresult;
        }

    }

    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String RouteAdminSetupresult;
        private String ErrorCode;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getRouteAdminSetupresult() {
            return RouteAdminSetupresult;
        }

        public String getErrorCode() {
            return ErrorCode;
        }
    }
}
