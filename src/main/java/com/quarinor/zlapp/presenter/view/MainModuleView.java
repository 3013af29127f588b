/*
 * Main screen contract: load start, empty and retry states, the bound-router list, events for
 * adding, updating and removing a module, a switch state, and a failure.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.MainModule;

import java.util.List;

public interface MainModuleView {
    void onStart();

    void onEmpty();

    void onRetry();

    void onRoutersLoaded(List<CloudBindRouterListGetModel.Router> routerList);

    void onModuleAdded(MainModule module);

    void onFail();

    void onModuleUpdated(MainModule module);
    void onModuleRemoved(MainModule module);
    void onSwitchChanged(boolean isSwitchOn);
}
