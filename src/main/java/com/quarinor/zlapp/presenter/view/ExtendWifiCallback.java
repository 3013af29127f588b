/*
 * One-method listener that hands over an ExtendWifiGetModel.Response.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.ExtendWifiGetModel;

public interface ExtendWifiCallback {
    void onExtendWifiLoaded(ExtendWifiGetModel.Response response);
}
