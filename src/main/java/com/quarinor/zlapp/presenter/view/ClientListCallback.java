/*
 * Receives a List of Client, an error message string and four argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public interface ClientListCallback {
    void onClientsLoaded(List<Client> clients);

    void onError(String message);

    void onEmpty();

    void onFinish();

    void onStopped();

    void onPaused();
}
