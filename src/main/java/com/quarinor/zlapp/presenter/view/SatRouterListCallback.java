/*
 * Has the same two methods as SatRouterCallback plus onEmpty; neither type extends the other, so
 * they are not assignable to each other.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.SatRouterListModel;

import java.util.List;

public interface SatRouterListCallback {
    void onLoading();

    void onRoutersLoaded(List<SatRouterListModel.SatRouterInfo> list);

    void onEmpty();
}
