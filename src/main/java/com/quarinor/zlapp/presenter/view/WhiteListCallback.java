package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

/**
 * The white-list screen: the list pages, the count, and the result of saving it.
 */
public interface WhiteListCallback {
    void onWhiteListLoaded(int currentPage, List<Client> clients, List<Client> onlineClients, int totalCount);

    void onWhiteListError(int error);

    void onNoClients();

    void onNetworkError();

    void onRetry();

    void onClientsUpdated(List<Client> clients);

    void onClientsPage(List<Client> clients, int page);

    void onCountChanged(int count);

    void onLoadFinish();

    void onSaveSuccess();

    void showSaveSuccess();
}
