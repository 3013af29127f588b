/*
 * Holds one router entry from the cloud bound-router list model, fixed at construction and read
 * through getRouter.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

public class RouterEvent {

    private CloudBindRouterListGetModel.Router router;

    public RouterEvent(CloudBindRouterListGetModel.Router router) {
        this.router = router;
    }

    public CloudBindRouterListGetModel.Router getRouter() {
        return this.router;
    }

}
