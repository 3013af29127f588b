/*
 * Has the same two callbacks as BindRouterListView: a load-start signal and the cloud bound-router
 * list.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

import java.util.List;

public interface BindRouterSelectView {
    void onRouterListLoaded(List<CloudBindRouterListGetModel.Router> routerList);

    void onLoadStart();
}
