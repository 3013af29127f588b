package com.quarinor.zlapp.data;

import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;

/**
 * The current router as a feedback report describes it. Not available before the router's info
 * has been read.
 */
public class RouterInfo {
    private final SettingRouterInfoGetModel.ResponseBean info;

    public RouterInfo(SettingRouterInfoGetModel.ResponseBean info) {
        this.info = info;
    }

    public boolean isAvailable() {
        return info != null;
    }

    /**
     * Model, firmware and hardware versions and MAC, for example
     * "model:X1 sw:V1.0.2 hw:A1 mac:00:11:22:33:44:55".
     */
    public String getDescription() {
        if (info == null) {
            return "";
        }
        return "model:" + info.getMODEL() + " sw:" + info.getSWVER() + " hw:" + info.getHWVER()
                + " mac:" + info.getMAC();
    }
}
