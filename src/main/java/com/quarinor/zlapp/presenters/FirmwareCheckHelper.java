package com.quarinor.zlapp.presenters;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;

/**
 * 首页的固件检查：路由器信息齐全时，在后台向云端查询新固件。
 * After a router login (loggedIn) the router's running version is recorded first, so an upgrade
 * done meanwhile is recognised. Without router and Wi-Fi info nothing is checked.
 */
public class FirmwareCheckHelper {

    public static void check(boolean loggedIn) {
        if (RouterSession.getInstance().getRouterInfo() == null
                || RouterSession.getInstance().getWifiInfo() == null) {
            return;
        }
        CheckFwUpdatePresenter presenter = CheckFwUpdatePresenter.getInstance();
        if (loggedIn) {
            presenter.saveCurrentFirmwareVersion();
        }
        presenter.setAutoCheck(true);
        presenter.checkFirmwareUpdateSilently(ZLApplication.getInstance());
    }
}
