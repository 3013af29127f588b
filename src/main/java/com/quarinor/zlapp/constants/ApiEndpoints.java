/*
 * Holds endpoint strings for the app in one class: relative page names such as .asp files and
 * cgi-bin paths, to be joined to a base address, and absolute HTTP or HTTPS URLs for remote
 * services. Many absolute URLs are built by concatenating a shared base with a path, so editing
 * the base moves the whole group, while others repeat their host as an independent literal. Final
 * fields built only from literals are compile-time constants, copied into referencing classes at
 * compile time, so a changed value reaches callers only after they are recompiled. The fields that
 * are not final or that read system properties are evaluated once, when the class initializes.
 */
package com.quarinor.zlapp.constants;

public class ApiEndpoints {
    //和设备相关的url
    public static final String macConfigNumPage = "MacConfigNum.asp";
    /**
     * powersavePageB to E all hold one string, as do other lettered groups here (accessPolicyPageF
     * to J, alreadyLoginPageA and B, macFilterPageA to C and more); each is a separate field, so
     * editing one leaves its siblings unchanged.
     */
    public static final String powersavePageB = "powersave.asp";
    public static final String powersavePageC = "powersave.asp";
    public static final String powersavePageD = "powersave.asp";
    public static final String powersavePageE = "powersave.asp";
    public static final String accessPolicyPageF = "accesspolicy.asp";
    public static final String accessPolicyPageG = "accesspolicy.asp";
    public static final String accessPolicyPageH = "accesspolicy.asp";
    public static final String accessPolicyPageI = "accesspolicy.asp";
    public static final String accessPolicyPageJ = "accesspolicy.asp";
    public static final String wanLinkCheckPage = "WanLinkCheck.asp";
    public static final String routerPasswordCheckPage = "RouterPasswordCheck.asp";
    public static final String wifiPasswordCheckPage = "WifiPasswordCheck.asp";
    public static final String internetCheckPage = "InternetCheck.asp";
    public static final String wifiCheckPage = "WIFICheck.asp";
    public static final String securityStatusPage = "SecurityStatus.asp";
    public static final String ntpSynPage = "NtpSyn.asp";
    public static final String wifiSignalEnhancementPage = "WIFISignalEnhancement.asp";
    public static final String rebootPage = "reboot.asp";
    public static final String loadDefaultPage = "loaddefault.asp";
    public static final String openPortsPage = "OpenPorts.asp";
    public static final String updateCheckPage = "UpdateCheck.asp";
    public static final String updateFirmwarePage = "updatefirmware.asp";
    public static final String wirelessChannelSetupPage = "wirelesschannelsetup.asp";
    public static final String getOperationModePage = "getOperationMode.asp";
    public static final String scanApListPage = "scanApList.asp";
    public static final String loginStatusPage = "loginstatus.asp";
    public static final String switchOperationModePage = "switchOperationMode.asp";
    public static final String guestNetworkPage = "GuestNetwork.asp";
    public static final String onlineReportPage = "OnlineReport.asp";
    public static final String usbStoragePage = "usb_storage.asp";
    public static final String timerRebootPage = "timerreboot.asp";
    public static final String wifiTimeSwitchPage = "WIFITimeSwitch.asp";
    public static final String wifiPowerPage = "WIFIPower.asp";
    public static final String lightOnOffPage = "lightOnOff.asp";
    public static final String sleepTimerPage = "sleepTimer.asp";
    public static final String getWhiteListPage = "getWhiteList.asp";
    public static final String setWhiteListPage = "setWhiteList.asp";
    public static final String enableWhiteListPage = "enableWhiteList.asp";
    public static final String clearBlockListPage = "clearBlockList.asp";
    public static final String opWhiteListPage = "opWhiteList.asp";
    public static final String sonRouterReListGetPage = "SonRouterReListGet.asp";
    public static final String sonRouterRenameSetPage = "SonRouterRenameSet.asp";
    public static final String gameSpeedChinacachePageA = "gameSpeedChinacache.asp";
    public static final String gameSpeedChinacachePageB = "gameSpeedChinacache.asp";
    /**
     * Not final: String.format(baseUrlFormat, base) returns base plus '/', so a base of "h" gives
     * "h/". The four format fields at the end copy this value when the class initializes, so
     * assigning a new value later does not change them.
     */
    public static String baseUrlFormat = "%s/";
    /**
     * Not final either; it ends with a slash, so a relative name can be appended directly.
     */
    public static String testMallBaseUrl = "https://testmall.example/api/v1/";
    //硬盘信息
    public static final String getDiskInfoPage = "getDiskInfo.asp";
    public static final String getDiskFormattingPage = "getDiskFormatting.asp";
    public static final String setDiskFormattingPage = "setDiskFormatting.asp";
    public static final String dailyGainSwitchPage = "dailyGainSwitch.asp";
    public static final String getXingYunStatusPage = "getXingYunStatus.asp";
    public static final String setSerialNumberPage = "setSerialNumber.asp";

    public static final String loginPage = "login.asp";
    public static final String alreadyLoginPageA = "alreadylogin.asp";
    public static final String alreadyLoginPageB = "alreadylogin.asp";
    public static final String firstLoginPage = "FirstLogin.asp";
    public static final String wirelessSetupPageA = "wirelesssetup.asp";
    public static final String parameterListPage = "parameterlist.asp";
    public static final String wirelessSetupPageB = "wirelesssetup.asp";
    public static final String routerAdminSetupPageA = "routeradminsetup.asp";
    public static final String routerAdminSetupPageB = "routeradminsetup.asp";
    public static final String lanIpPage = "LANIP.asp";
    public static final String networkTypePageA = "networktype.asp";
    public static final String wanDetectionPage = "WanDetection.asp";
    public static final String networkTypePageB = "networktype.asp";
    public static final String quickStartPage = "QuickStart.asp";
    public static final String localCheckInetSpeedStatusPage = "LocalCheckInetSpeedStatus.asp";
    /**
     * timerRebootPageB repeats timerRebootPage's value under a second name.
     */
    public static final String timerRebootPageB = "timerreboot.asp";
    public static final String clientListPage = "clientlist.asp";
    public static final String deviceRenamePageA = "DeviceRename.asp";
    public static final String deviceRenamePageB = "DeviceRename.asp";
    public static final String macFilterPageA = "macfilter.asp";
    public static final String macFilterPageB = "macfilter.asp";
    public static final String macFilterPageC = "macfilter.asp";
    public static final String deviceListPage = "devicelist.asp";
    public static final String macConfigPageA = "MACConfig.asp";
    public static final String macConfigPageB = "MACConfig.asp";

    /**
     * routerAppBaseUrl has no trailing slash; the derived constants add "/Service/" and then
     * "App/" or "Kcode/", so getIpUrl, for example, is routerAppBaseUrl + "/Service/App/getip".
     */
    public static final String routerAppBaseUrl = "https://routerapp.example";
    /**
     * Names port 80 explicitly; dotCollectAppUrl adds "/Service/App/", and appActionDataUrl
     * appends its last segment to that.
     */
    public static final String dotCollectBaseUrl = "http://dotcollect.example:80";
    public static final String routerAppServiceUrl = routerAppBaseUrl + "/Service/";
    public static final String routerAppAppUrl = routerAppServiceUrl + "App/";
    public static final String dotCollectAppUrl = dotCollectBaseUrl + "/Service/App/";


    public static final String routerAppKcodeUrl = routerAppServiceUrl + "Kcode/";

    /*网络测速模块URL*/
    public static final String speedtestServerUrl = routerAppAppUrl + "getSpeedtestSrv";
    public static final String discoveryModuleInfoUrl = routerAppServiceUrl + "Module/discoveryModuleInfo";
    /** A setting (system property speedtest.download.url); defaults to this machine. */
    public static final String speedtestDownloadUrl = System.getProperty("speedtest.download.url", "http://127.0.0.1/speedtest/downloadtest.zip");
    /** The speed-test server's base (system property speedtest.base.url); defaults to this machine. */
    public static final String speedtestBaseUrl = System.getProperty("speedtest.base.url", "http://127.0.0.1/shunicom1/speedtest/");
    /**
     * A standalone literal on another host, unaffected by routerAppBaseUrl.
     */
    public static final String speedSelfPostUrl = "http://app.example/Service/Speed/selfPost";

    public static final String getIpUrl = routerAppAppUrl + "getip";
    public static final String checkUpdateUrl = routerAppAppUrl + "checkupdate";
    public static final String getAdvListUrl = routerAppAppUrl + "getAdvList";
    public static final String appActionDataUrl = dotCollectAppUrl + "appactiondata";
    /**
     * These two hold bare host names with no scheme or path, unlike the URLs around them.
     */
    public static final String baiduHostName = "www.baidu.com";
    public static final String qqHostName = "www.qq.com";
    /**
     * Fixed absolute links to executable installer files; nothing in this class derives them from
     * a base.
     */
    public static final String baiduBrowserInstallerUrl = "http://dlsw.baidu.com/sw-search-sp/soft/55/11339/bdbrowserSetup-8.1.100.2926-1935_11000003.1449201942.exe";
    public static final String shopIndexUrl = "http://routerfile.example:8004/shopnc/shop/index.php";
    public static final String qqInstallerUrl = "http://dlsw.baidu.com/sw-search-sp/soft/3a/12350/QQ_7.8.16379.0_setup.1446522220.exe";

    /**
     * The three push URLs share host and path prefix only by repetition; changing the host means
     * editing all three literals.
     */
    public static final String pushAppInfoUrl = "https://deliver.example/PushServiceV1/appinfo";
    public static final String pushAppMessageUrl = "https://deliver.example/PushServiceV1/appmessage";
    public static final String pushBroadcastMessageUrl = "https://deliver.example/PushServiceV1/broadcastmessage";
    /**
     * Relative cgi-bin paths without a leading slash, joined to a base address the same way as the
     * page names.
     */
    public static final String appUpgradeUploadPath = "cgi-bin/luci/admin/app_upgrade/upload";
    public static final String appUpgradePath = "cgi-bin/luci/admin/app_upgrade/upgrade";

    /**
     * Same host as cloudEncryptionBaseUrl but a separate literal with a different path, so editing
     * that base does not move this URL.
     */
    public static final String newVersionInfoUrl = "http://soho.cloud.example/FX_Cloud/routerActiveReport/getNewVersionInfo";
    /**
     * Both end the routerAppAppUrl chain, like getIpUrl and checkUpdateUrl.
     */
    public static final String requestDeviceIdUrl = routerAppAppUrl + "RequestDeviceid";
    public static final String initializeUrl = routerAppAppUrl + "initialize";

    /*设备云服务，账号*/
    public static final String cloudEncryptionBaseUrl = "http://soho.cloud.example/FX_Cloud_Encryption/";
    public static final String registerByPhoneUrl = cloudEncryptionBaseUrl + "login/registerByPhoneNb";
    public static final String loginUrl = cloudEncryptionBaseUrl + "login/login";
    public static final String resetUrl = cloudEncryptionBaseUrl + "login/reset";

    public static final String resetPhonePswUrl = cloudEncryptionBaseUrl + "login/resetPhonePsw";
    public static final String sendVerificationCodeUrl = cloudEncryptionBaseUrl + "login/sendVerificationCode";
    public static final String checkPhoneStatusUrl = cloudEncryptionBaseUrl + "login/checkPhoneStatus";
    public static final String accountInfoUrl = cloudEncryptionBaseUrl + "login/accountInfo";
    public static final String bindPhoneNbUrl = cloudEncryptionBaseUrl + "login/bindPhoneNb";
    public static final String unbindAccountUrl = cloudEncryptionBaseUrl + "login/unbindAccount";
    public static final String logoutUrl = cloudEncryptionBaseUrl + "login/logout";
    public static final String modifyAccountDetailsUrl = cloudEncryptionBaseUrl + "login/modifyAccountDetails";

    /*设备云服务，设备列表*/
    public static final String deviceListUrl = cloudEncryptionBaseUrl + "device/devcList";
    public static final String deviceAccountListUrl = cloudEncryptionBaseUrl + "device/accountList";
    public static final String batchUnbindDeviceUrl = cloudEncryptionBaseUrl + "device/batchUnbindDevice";
    public static final String batchUnbindAccountUrl = cloudEncryptionBaseUrl + "device/batchUnbindAccount";

    public static final String checkBindUrl = cloudEncryptionBaseUrl + "device/checkBind";
    public static final String addDeviceUrl = cloudEncryptionBaseUrl + "device/add";
    public static final String deleteDeviceUrl = cloudEncryptionBaseUrl + "device/delete";

    public static final String updateRouterSwUrl = cloudEncryptionBaseUrl + "device/updateRouterSw";
    public static final String modifyDeviceNameUrl = cloudEncryptionBaseUrl + "device/modifyDeviceName";

    /**
     * appDataLogUrl and appBindInfoUrl share a host and path prefix by repeating them as literals.
     */
    public static final String appDataLogUrl = "https://logapp.example/appdatacollection/log";
    public static final String appBindInfoUrl = "https://logapp.example/appdatacollection/bind/appBindInfo";
    /**
     * phiLogBaseUrl has no trailing slash and its route sits after '?', so anything appended to it
     * lands in the query string, as the "/appdata" tail of appDataPhiLogUrl, written out as its
     * own literal, shows.
     */
    public static final String appDataPhiLogUrl = "https://applog.example/index.php?/wifi/appdata";
    public static final String phiLogBaseUrl = "https://applog.example/index.php?/wifi";

    /**
     * All three append to routerAppKcodeUrl, which is routerAppServiceUrl + "Kcode/".
     */
    public static final String kcodeCheckStatusUrl = routerAppKcodeUrl + "currentKcodeCheckStatus";
    public static final String kcodeVerificationUrl = routerAppKcodeUrl + "kcodeVerification";
    public static final String phoneVerificationCodeUrl = routerAppKcodeUrl + "phoneVerificationCode";

    //分享Wi-Fi接口
    public static final String sharedWiFiPage = "sharedWiFi.asp";
    public static final String sharedWiFiConfigPage = "sharedWiFiConfig.asp";
    public static final String sharedWiFiUserQueryPage = "sharedWiFiUserQuery.asp";

    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    /**
     * Derived from routerAppServiceUrl, so it moves with routerAppBaseUrl.
     */
    public static final String sharedWiFiCheckStatusUrl = routerAppServiceUrl + "SharedWiFi/checkStatus";

    public static final String firmwareBinUrl = "http://firmware.example/SOP-ramips-mt7621-K2P-101-release.bin"; //固件升级路径

    /**
     * sharedWiFiHostUrl has no trailing slash and sharedWiFiPathPrefix starts with one, as does
     * every suffix appended below, so sharedWiFiParaUrl, for example, is host +
     * "/sharedwifi/v1/app" + "/get_sharedwifi_para". Both are private, so other classes see them
     * only through the public URLs.
     */
    private static final String sharedWiFiHostUrl = "https://sharedwifi.example";
    private static final String sharedWiFiPathPrefix = "/sharedwifi/v1/app";
    public static final String sharedWiFiParaUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/get_sharedwifi_para";
    public static final String sharedWiFiIncomeUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/get_sharedwifi_income";
    public static final String sharedWiFiIncomeDetailUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/income_detail";
    public static final String sharedWiFiIncomeAllUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/get_sharedwifi_income_all";
    public static final String withDrawsPrecheckUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/with_draws_precheck";
    public static final String withDrawsPrecheckNo7DayUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/with_draws_precheck_no7day_limit";
    public static final String withDrawsAlipayUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/with_draws_alipay";
    public static final String guestOnlineStatusUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/guest_online_status";
    public static final String updateSharedWiFiParaUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/update_sharedwifi_para";
    public static final String guestFinalOnlineEndTimeUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/guest_final_online_end_time";
    public static final String preshutdownStatusUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/preshutdown/status";
    public static final String userBindMsgUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/get_user_bind_msg";

    public static final String wxUserInfoUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/get_wx_user_info";
    public static final String bindUserAccountUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/bind_user_account";
    public static final String withDrawsUrl = sharedWiFiHostUrl + sharedWiFiPathPrefix + "/with_draws";

    public static final String deviceGeoInfoUrl = " http://routerapp.example/Service/DeviceInfo/postDeviceGeoInfo";


    //中继设备相关的url
    public static final String extendWifiPage = "extendWifi.asp";
    public static final String extendWifiStatusPage = "extendWifiStatus.asp";
    public static final String getExtendOperationModePage = "getExtendOperationMode.asp";
    /**
     * extendWifiPageAlt holds the same string as extendWifiPage.
     */
    public static final String extendWifiPageAlt = "extendWifi.asp";

    /**
     * hiddenModuleInfoUrl shares the Module/ segment with discoveryModuleInfoUrl; articleResultUrl
     * uses Article/.
     */
    public static final String hiddenModuleInfoUrl = routerAppServiceUrl + "Module/hiddenModuleInfo";
    public static final String articleResultUrl = routerAppServiceUrl + "Article/articleResult";

    /**
     * Each takes baseUrlFormat's value at class initialization and adds a path, leaving one %s:
     * String.format(tokenUrlFormat, "h") gives "h/token". Being non-final, each can also be
     * reassigned independently of baseUrlFormat.
     */
    public static String addressesUrlFormat = baseUrlFormat + "addresses";
    public static String addressUrlFormat = baseUrlFormat + "address";
    public static String tokenUrlFormat = baseUrlFormat + "token";
    public static String regionsUrlFormat = baseUrlFormat + "regions";
}
