/*
 * Holds a list of clients plus a boolean flag; the list reference is stored as given, so later
 * changes to that list show through getClients.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public class ClientListEvent {

    private List<Client> clients;

    private boolean flag;

    public ClientListEvent(List<Client> clients, boolean flag) {
        this.clients = clients;
        this.flag = flag;
    }

    public List<Client> getClients() {
        return this.clients;
    }

    public boolean getFlag() {
        return this.flag;
    }

}
