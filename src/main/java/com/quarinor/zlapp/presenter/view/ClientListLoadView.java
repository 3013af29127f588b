/*
 * Signals load start, then delivers clients with a flag marking the list as new.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public interface ClientListLoadView {
    void onLoadStart();

    void onClientsLoaded(List<Client> clientList, boolean isNew);
}
