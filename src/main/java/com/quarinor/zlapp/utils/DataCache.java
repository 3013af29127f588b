package com.quarinor.zlapp.utils;

import com.quarinor.zlapp.models.cloud.CloudAccountInfoModel;

/**
 * @Description:本地缓存数据
 */
public enum  DataCache {
    /**
     * The single enum constant serves as the process-wide cache instance.
     */
    DATA;

    private CloudAccountInfoModel.Response accountInfo;

    /**
     * Gets account info.
     *
     * @return the account info
     */
    public CloudAccountInfoModel.ResponseBean getAccountInfo() {
        return accountInfo == null ? null : accountInfo.getRetLogin();

    }

    /**
     * Sets account info.
     *
     * @param bindAccount the bind account
     */
    public void setAccountInfo(String bindAccount) {
        // This needs an earlier call with a Response whose retLogin is non-null, or this line
        // throws.
        accountInfo.getRetLogin().setBindAccount(bindAccount);
    }

    /**
     * Sets account info.
     *
     * @param accountInfo the account info
     */
    public void setAccountInfo(CloudAccountInfoModel.Response accountInfo) {
        // The response is cached even when null, but only a non-null retLogin is persisted.
        this.accountInfo = accountInfo;
        if (accountInfo != null && accountInfo.getRetLogin() != null) {
            AppPreferences.getInstance().saveAccount(accountInfo.getRetLogin().getBindAccount(),
                    accountInfo.getRetLogin().getRegAccount(),accountInfo.getRetLogin().getUsername());
        }
    }
}
