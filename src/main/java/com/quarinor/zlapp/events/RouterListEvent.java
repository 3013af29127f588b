/*
 * Holds a list of router entries from the cloud bound-router list model; the list is stored by
 * reference, not copied.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

import java.util.List;

public class RouterListEvent {

    private List<CloudBindRouterListGetModel.Router> routers;


    public RouterListEvent(List<CloudBindRouterListGetModel.Router> routers) {
        this.routers = routers;
    }

    public List<CloudBindRouterListGetModel.Router> getRouters() {
        return this.routers;
    }

}
