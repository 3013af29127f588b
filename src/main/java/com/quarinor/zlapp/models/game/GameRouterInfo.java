/*
 * Copies four router values from a settings bean. A null bean leaves each field as the empty
 * string; a non-null bean's values are copied as they are, nulls included.
 */
package com.quarinor.zlapp.models.game;

import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;

public class GameRouterInfo {


    private String ip = "";

    private String mac = "";

    private String type = "";

    private String version = "";

    public GameRouterInfo(SettingRouterInfoGetModel.ResponseBean bean) {
        if (bean != null) {
            this.ip = bean.getWANIP();
            this.mac = bean.getMAC();
            this.type = bean.getMODEL();
            this.version = bean.getSWVER();
        }
    }

}
