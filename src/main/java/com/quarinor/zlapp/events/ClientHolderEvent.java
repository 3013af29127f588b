package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.custom.Client;

/**
 * Event class contains reference to client data.
 */
public class ClientHolderEvent {

    /**
     * Reference to the client
     */
    public Client client;

    /**
     * ClientHolderEvent constructor.
     *
     * @param client The client that contains data
     */
    public ClientHolderEvent(Client client) {
        // The field is public, so callers may replace the client after construction and getClient
        // returns whatever was last assigned.
        this.client = client;
    }

    /**
     * Method used to get client data.
     *
     * @return client data
     */
    public Client getClient() {
        return this.client;
    }

}
