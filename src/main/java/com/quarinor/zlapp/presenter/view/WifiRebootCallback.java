/*
 * Each method pairs an int code with either a WifiOnTimeRebootGetModel.ResponseBean or a boolean
 * enabled flag.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.WifiOnTimeRebootGetModel;

public interface WifiRebootCallback {
    void onRebootLoaded(int code, WifiOnTimeRebootGetModel.ResponseBean responseBean);

    void onRebootToggled(int code, boolean enabled);
}
