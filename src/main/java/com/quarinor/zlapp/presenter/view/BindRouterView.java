/*
 * Reports either a single bound router or that the bound list is empty.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

public interface BindRouterView {
    void onRouterBound(CloudBindRouterListGetModel.Router router);

    void onRouterListEmpty();
}
