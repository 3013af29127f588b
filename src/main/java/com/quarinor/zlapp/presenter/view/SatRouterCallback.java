/*
 * Delivers a list of SatRouterListModel.SatRouterInfo entries, plus an argument-free onLoading
 * notification.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.SatRouterListModel;

import java.util.List;

public interface SatRouterCallback {
    void onLoading();

    void onRoutersLoaded(List<SatRouterListModel.SatRouterInfo> list);
}
