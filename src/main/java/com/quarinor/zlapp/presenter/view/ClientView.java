/*
 * Receives a loaded client list or a single client that was added.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public interface ClientView {
    void onClientsLoaded(List<Client> clientList);

    void onClientAdded(Client client);
}
