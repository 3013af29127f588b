/*
 * Returns game acceleration status data from the router model, or a failure.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.GameAccelerateGetModel;

public interface GameStatusView {
    void getGameStatusOk(GameAccelerateGetModel.ResponseBean data);

    void getGameStatusFail();
}
