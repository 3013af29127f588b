/*
 * Receives a list of CloudBindRouterListGetModel.Router entries, plus three argument-free
 * notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

import java.util.List;

public interface RouterListCallback {
    void onLoading();

    void onRoutersLoaded(List<CloudBindRouterListGetModel.Router> list);

    void onEmpty();

    void onFinish();
}
