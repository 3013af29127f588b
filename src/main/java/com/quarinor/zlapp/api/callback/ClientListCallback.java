/*
 * Contract for keeping a list of clients: replace, add, remove, clear and look up by device id,
 * and filter a given list by online state.
 */
package com.quarinor.zlapp.api.callback;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public interface ClientListCallback {
    void setClients(List<Client> clients);

    void addClient(Client client);

    void removeClient(Client client);

    void removeClients(List<Client> clients);

    Client findClient(String deviceId);

    void clearClients();

    List<Client> getClients();

    List<Client> filterClients(List<Client> clients, boolean isOnline);
}
