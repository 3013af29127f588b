/*
 * Listener that takes a list of CloudV1GetBindAccounts.Account entries, plus three argument-free
 * notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindAccounts;

import java.util.List;

public interface BindAccountCallback {
    void onLoading();

    void onAccountsLoaded(List<CloudV1GetBindAccounts.Account> list);

    void onEmpty();

    void onFinish();
}
