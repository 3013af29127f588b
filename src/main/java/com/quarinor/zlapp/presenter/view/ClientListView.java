/*
 * Load start, then either the updated clients with an isNew flag or a load failure.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public interface ClientListView {
    void onLoadStart();

    void onClientsUpdated(boolean isNew, List<Client> clientList);

    void onLoadFail();
}
