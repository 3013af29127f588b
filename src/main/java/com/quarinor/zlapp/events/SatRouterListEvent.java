/*
 * Carries a list of SatRouterListModel.SatRouterInfo entries given to the constructor; the list is
 * kept by reference and has no setter.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.router.SatRouterListModel;

import java.util.List;

public class SatRouterListEvent {
    private List<SatRouterListModel.SatRouterInfo> routers;

    public SatRouterListEvent(List<SatRouterListModel.SatRouterInfo> l) {
        this.routers = l;
    }

    public List<SatRouterListModel.SatRouterInfo> getRouters() {
        return routers;
    }
}
