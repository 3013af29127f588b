/*
 * Builds the request that binds a router to an account and describes the reply nested under
 * retAdd, the key that firstKey names. The request sends the phone's Wi-Fi MAC, the router type,
 * the router code as devcMac and a URL-encoded display name. The reply's ResponseBean reports the
 * state, failure reason, login status, whether the device is registered and the control mode.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 绑定路由器
 *
 */
public class CloudBindRouterModel {
    /**
     * Matches the Response field retAdd. The inner ResponseBean also has a field named retAdd, so
     * the two levels share a name.
     */
    public static final String firstKey = "retAdd";

    /**
     * Only name is URL-encoded before it goes into the map; the other values are stored as given.
     * The one-argument URLEncoder.encode turns spaces into '+', so "My Router" goes in as
     * "My+Router". A null name throws NullPointerException before the string is built.
     */
    public static String getRequestParamsString(String loginAccount, String type, String code, String name) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        paramMap.put("devcTyp", type);
        paramMap.put("devcMac", code);
        paramMap.put("devcName", URLEncoder.encode(name));
        paramMap.put("loginAccount", loginAccount);

        return GsonUtils.buildParamString(true, paramMap);
    }

    /**
     * 返回结果Bean
     */
    public static class Response {
        private ResponseBean retAdd;

        public ResponseBean getRetAdd() {
            return retAdd;
        }
    }

    public static class ResponseBean {
        private String retState; // 请求执行是否成功
        private String ifSuport;
        private String retReason; // 失败原因
        private String loginSta; // 该账号是否登录
        private String retAdd; // 该设备是否已注册
        private String controlMode; // 该设备管理者是否与用户相同

        public String getRetState() {
            return retState;
        }

        public String getIfSuport() {
            return ifSuport;
        }

        public String getRetReason() {
            return retReason;
        }

        public String getLoginSta() {
            return loginSta;
        }

        public String getRetAdd() {
            return retAdd;
        }

        public String getControlMode() {
            return controlMode;
        }
    }
}
