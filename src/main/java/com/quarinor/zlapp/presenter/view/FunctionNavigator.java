package com.quarinor.zlapp.presenter.view;

/**
 * Opens the screen of a tool once FunctionClickHandler has checked that it may be used: one method
 * per tool of the tools page.
 */
public interface FunctionNavigator {
    void openClientManagement();

    void openHealthSaving();

    void openParentControl();

    void openWifiSetting();

    void openRouterInfo();

    void openSpeedTest();

    void openExamination();

    void openGuestNetwork();

    void openStorageManage();

    void openNetworkSetting();

    void openAdminPwd();

    void openRouterNickname();

    void openRebootRouter();

    void openResetRouter();

    void openAccountUnbind();

    void openFirmwareUpdate();

    void openLanIpSetting();

    void openWirelessExtend();

    void openWirelessChannel();

    void openSharedWifi();

    void openRouterTimeReboot();

    void openDeviceOnlineReport();

    void openWifiOntime();

    void openGameAccelerate();

    void openWifiPowerSetting();

    void openRouterSetting();

    void openWhiteList();

    void openPhiBox();

    void openBindRouter();

    void openDailyGain();

    void openRebootExtension();

    void openResetExtension();

    void openLightOnOff();

    void openFactoryResetExtension();
}
