/*
 * Carries one client object, stored as passed, to subscribers through getClient.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.custom.Client;

public class DeviceRenameEvent {
    private final Client client;

    public DeviceRenameEvent(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
