package com.quarinor.zlapp.presenter.view;

/**
 * Opens the screen of a home-page module once ModulePresenter has found the router ready.
 */
public interface ModuleView {
    void openRouterSetting();

    void openClientManagement();

    void openExamination();

    void openParentControl();

    void openHealthSaving();

    void openSpeedTest();

    void openWifiSetting();

    void openGuestNetwork();

    void openWirelessExtend();

    void openRouterInfo();

    void openAdminPwd();

    void openStorageManage();

    void openWirelessChannel();
}
