/*
 * Builds the request that unbinds several accounts from one device in a single call, and describes
 * the reply nested under retLogin, the key that firstKey names. The reply's ResponseBean reports
 * the request state, support flag, login status and retDel, all as strings.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 批量解绑账号
 *
 */
public class CloudBatchUnbindAccountsModel {
    public static final String firstKey = "retLogin";

    /**
     * The code argument is sent under the key devcMac, and accounts is passed as one string, so
     * any joining of several accounts has to happen before this call. LinkedHashMap keeps accounts
     * ahead of devcMac.
     */
    public static String getRequestParamsString(String accounts, String code) {
        Map<String, String> paramMap = new LinkedHashMap<>();

        paramMap.put("accounts", accounts);
        paramMap.put("devcMac", code);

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
        private String ifSuport;
        private String loginSta;
        private String retDel;// 是否删除所有解绑账号
        private String retState;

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
