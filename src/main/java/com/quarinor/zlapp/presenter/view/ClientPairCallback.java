/*
 * Delivers Client data either as one list or split into two lists tagged with an int type and
 * filterType. It also takes an int code and three argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public interface ClientPairCallback {
    void onCode(int code);

    void onClientsSplit(int type, List<Client> list, List<Client> list2, int filterType);

    void onClientsLoaded(List<Client> clients);

    void onEmpty();

    void onFinish();

    void onStopped();
}
