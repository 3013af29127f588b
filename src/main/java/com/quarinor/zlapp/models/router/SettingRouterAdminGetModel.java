/*
 * Builds the query that reads the router's administrator account name, and maps the reply object
 * named by firstKey into Response and ResponseBean. Only the name and the login marker come back;
 * there is no password field.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingRouterAdminGetModel {

    /**
     * Same text as the Response field name.
     */
    public static final String firstKey = "retRouteAdminInfo";

    public static String getRequestParamsString(boolean firstRequestParams) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get");
        return GsonUtils.buildParamString(firstRequestParams, params);
    }

    public static class Response {

        private ResponseBean retRouteAdminInfo;

        public ResponseBean getRetRouteAdminInfo() {
            return retRouteAdminInfo;
        }

    }

    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String RouterAdminName;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getRouterAdminName() {
            return RouterAdminName;
        }
    }
}
