/*
 * Split-client listener without codes: two Client lists tagged by an int type, an int index, an
 * int level and three argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.Client;

import java.util.List;

public interface ClientSplitCallback {
    void onLoadFail();

    void onSelect(int index);

    void onClientsSplit(int type, List<Client> list, List<Client> list2);

    void onEnd();

    void onFinish();

    void onLevelChange(int level);
}
