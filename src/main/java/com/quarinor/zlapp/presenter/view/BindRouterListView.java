/*
 * Receives a load-start signal, then the bound-router list from the cloud model.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

import java.util.List;

public interface BindRouterListView {
    void onRouterListLoaded(List<CloudBindRouterListGetModel.Router> routerList);

    void onLoadStart();
}
