/*
 * Builds the request that removes several bound routers from an account, and describes the reply
 * under retLogin, the key that firstKey names. The request adds the phone's Wi-Fi MAC as ownMac.
 * The reply's ResponseBean carries the state, support flag, login status and retDel as strings.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 批量删除绑定的路由器
 *
 */
public class CloudBatchUnbindRoutersModel {
    public static final String firstKey = "retLogin";

    /**
     * devcMacs is a single string sent under the singular key devcMac, so the caller must combine
     * several MACs beforehand. Insertion order puts ownMac, devcMac and loginAccount in that
     * order.
     */
    public static String getRequestParamsString(String loginAccount, String devcMacs) {
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        paramMap.put("devcMac", devcMacs);
        paramMap.put("loginAccount", loginAccount);

        return GsonUtils.buildParamString(true, paramMap);
    }

    /**
     * 返回结果的Bean类
     */
    public static class Response {
        private ResponseBean retLogin;

        public ResponseBean getRetLogin() {
            return retLogin;
        }

    }

    public static class ResponseBean {
        private String retState;
        private String ifSuport;
        private String loginSta;
        private String retDel;

        public String getRetState() {
            return retState;
        }

        public String getIfSuport() {
            return ifSuport;
        }

        public String getLoginSta() {
            return loginSta;
        }

        public String getRetDel() {
            return retDel;
        }
    }
}
