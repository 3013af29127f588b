/*
 * Carries one entry of the nested Router type from CloudBindRouterListGetModel, set once in the
 * constructor and returned as the same reference.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

public class BoundRouterEvent {
    CloudBindRouterListGetModel.Router router;

    public BoundRouterEvent(CloudBindRouterListGetModel.Router router) {
        this.router = router;
    }

    public CloudBindRouterListGetModel.Router getRouter() {
        return router;
    }
}
