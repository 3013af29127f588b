/*
 * Builds the request for the accounts bound to one device and describes the reply. The reply nests
 * a ResponseBean under accountList, which holds the list of BindAccount entries under accounts;
 * firstKey and secondKey name those two levels. BindAccount pairs the account text with a local
 * checked flag.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取绑定的账号列表
 *
 */
public class CloudBindAccountListGetModel {
    /**
     * firstKey matches Response's accountList field and secondKey matches ResponseBean's accounts
     * field, so renaming either field means changing these constants too.
     */
    public static final String firstKey = "accountList";
    public static final String secondKey = "accounts";

    public static String getRequestParamsString(String devcMac) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("devcMac", devcMac);

        return GsonUtils.buildParamString(true, paramMap);
    }

    /**
     * 返回结果的Bean类
     */
    public static class Response {
        private ResponseBean accountList;

        public ResponseBean getAccountList() {
            return accountList;
        }
    }

    public static class ResponseBean {
        private String retState;
        private String ifSuport;
        private String loginSta;
        /**
         * Has no default, so it is null on a new bean until filled, and getAccounts can return
         * null rather than an empty list.
         */
        private List<BindAccount> accounts;

        public String getRetState() {
            return retState;
        }

        public String getIfSuport() {
            return ifSuport;
        }

        public String getLoginSta() {
            return loginSta;
        }

        public List<BindAccount> getAccounts() {
            return accounts;
        }
    }

    public static class BindAccount implements Serializable {
        private String account;

        /**
         * This flag is not part of the request built here. It starts false and changes only
         * through setChecked, which lets a caller mark entries locally.
         */
        private boolean checked = false;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
