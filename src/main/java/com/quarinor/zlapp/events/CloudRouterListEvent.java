/*
 * Carries a cloud router list to subscribers, fixed when the event is created.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import java.util.List;

public class CloudRouterListEvent {
    private final List<CloudBindRouterListGetModel.Router> routers;

    /**
     * The list is kept by reference, so null or later changes to it reach subscribers.
     */
    public CloudRouterListEvent(List<CloudBindRouterListGetModel.Router> routers) {
        this.routers = routers;
    }

    public List<CloudBindRouterListGetModel.Router> getRouters() {
        return routers;
    }
}
