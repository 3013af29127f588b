/*
 * Pairs a new GameAppInfo with router details built from the given bean, which GameRouterInfo
 * accepts as null.
 */
package com.quarinor.zlapp.models.game;

import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;

public class GameDeviceInfo {

    public GameDeviceInfo(SettingRouterInfoGetModel.ResponseBean bean) {
        this.routerInfo = new GameRouterInfo(bean);
    }

    private GameAppInfo appInfo = new GameAppInfo();

    private GameRouterInfo routerInfo;
}
