/*
 * Listener interface with one method that delivers a list of CloudV1GetBindAccounts.Account
 * entries together with a message string and an int code.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindAccounts;

import java.util.List;

public interface AccountListCallback {
    void onAccountsLoaded(List<CloudV1GetBindAccounts.Account> list, String message, int code);
}
