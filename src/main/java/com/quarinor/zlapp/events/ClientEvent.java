/*
 * Pairs a client with a boolean flag. The no-argument constructor leaves the client null and the
 * flag false, and the one-argument constructor leaves the flag false.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.custom.Client;

public class ClientEvent {

    private Client client;

    private boolean flag;

    public ClientEvent() {
    }

    public ClientEvent(Client client) {
        this.client = client;
    }

    public ClientEvent(Client client, boolean flag) {
        this.client = client;
        this.flag = flag;
    }

    public Client getClient() {
        return this.client;
    }

    public boolean getFlag() {
        return this.flag;
    }

}
