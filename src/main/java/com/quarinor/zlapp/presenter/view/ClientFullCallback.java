/*
 * Listener for Client data, which arrives either as one list with an int code or split into two
 * lists tagged by an int type and code. It also takes index, level and argument-free
 * notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public interface ClientFullCallback {
    void onSettingSuccess();

    void onClientsLoadedWithCode(List<Client> clients, int code);

    void onSelect(int index);

    void onClientsSplitWithCode(int type, List<Client> list, List<Client> list2, int code);

    void onEnd();

    void onFinish();

    void onLevelChange(int level);

    void onStopped();

    void onPaused();

    void onQuit();
}
