/*
 * Has the same shape as RouterListEvent, a list of cloud bound-router entries stored by reference,
 * but as a separate type it is told apart from that one.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

import java.util.List;

public class RouterListUpdateEvent {

    private List<CloudBindRouterListGetModel.Router> routers;


    public RouterListUpdateEvent(List<CloudBindRouterListGetModel.Router> routers) {
        this.routers = routers;
    }

    public List<CloudBindRouterListGetModel.Router> getRouters() {
        return this.routers;
    }

}
