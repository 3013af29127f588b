/*
 * Reads and writes a router's wireless configuration through the RouterSession singleton, which
 * caches the wifi info and login status that these methods read. loadWifiInfo stores the fetched
 * wifi info and then chains into loadGuestNetwork, so the guest request sees the new encryption
 * flag and one loading indicator spans both calls. The save methods return silently until wifi
 * info is cached and validate input through NetworkSettingsValidator. With saveToRemote false they
 * stop after validation; with true they send the request and map the router's answer onto
 * ManyOptionCallback. The extension methods report to a NetworkSettingView passed in each call
 * instead.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.manager.WifiStatusRequest;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingGuideSetModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminSetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiSetModel;
import com.quarinor.zlapp.models.router.VistorNetworkGetModel;
import com.quarinor.zlapp.models.wifi.ExtendStatusGetModel;
import com.quarinor.zlapp.models.wifi.RootApExtendStatusModel;
import com.quarinor.zlapp.net.GuestNetworkApi;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ManyOptionCallback;
import com.quarinor.zlapp.presenter.view.NetworkSettingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.UMengUtils;

public class WifiSettingsPresenter {
    private LoadingView view;
    private ManyOptionCallback listener;
    /**
     * Set by enablePhyTracking and never cleared. While true, both wifi save methods log
     * PHY_WIFI_MODIFY_START before the general start event.
     */
    private boolean phyTrackingEnabled = false;

    public WifiSettingsPresenter(LoadingView view, ManyOptionCallback listener) {
        this.view = view;
        this.listener = listener;
    }

    public void enablePhyTracking() {
        phyTrackingEnabled = true;
    }

    public void loadWifiInfo() {
        view.showLoading(R.string.loading);
        RouterSettingRequests.getWlanInfo(
                RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("wirelesssetup.asp", SettingWifiInfoGetModel.getRequestParamsString()),
                (returnCode, requestModel) -> {
                    // Any return code other than 10 hides the indicator without notifying the
                    // listener, so onWifiInfoLoaded is not called on this failure.
                    if (returnCode == 10) {
                        SettingWifiInfoGetModel.Response response = (SettingWifiInfoGetModel.Response) requestModel;
                        // The wifi info must be stored before loadGuestNetwork runs, because that
                        // method reads its encryption flag from the session. The indicator is left
                        // up for the second request.
                        RouterSession.getInstance().setWifiInfo(response.getRetWlanInfo());
                        loadGuestNetwork();
                    } else {
                        view.hideLoading();
                    }
                });
    }

    public void loadGuestNetwork() {
        // Uses the wifi info just stored by loadWifiInfo; if none is cached, the request falls
        // back to the encrypted format.
        final boolean isEncrypt = RouterSession.getInstance().getWifiInfo() == null ? true
                : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        GuestNetworkApi.requestGuestNetworkInfo(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("GuestNetwork.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("GuestNetwork.asp", VistorNetworkGetModel.getRequestParamsString(isEncrypt)),
                (returnCode, requestModel) -> {
                    // hideLoading and onWifiInfoLoaded run on every outcome, including failed requests and
                    // a null model.
                    view.hideLoading();
                    if (returnCode == 10) {
                        if (requestModel == null) {
                            listener.onWifiInfoLoaded();
                            return;
                        }
                        VistorNetworkGetModel.Response response = (VistorNetworkGetModel.Response) requestModel;
                        // A guest network response overwrites the session's visitor network; on
                        // other return codes the previously cached value is kept.
                        RouterSession.getInstance().setVisitorNetwork(response.getRetGuestNetworkInfo());
                    }
                    listener.onWifiInfoLoaded();
                });
    }

    /**
     * Validates both bands and, with saveToRemote true, sends the full dual-band configuration. A
     * validation failure reports a string resource through onModeChange and sends nothing. Returns
     * without any callback when no wifi info is cached.
     */
    public void saveWifiSettings(String smartConn, String wifi24State, String wifi24Name, String wifi24Password,
                                 String wifi5State, String wifi5Name, String wifi5Password, boolean saveToRemote) {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        if (wifiInfo == null) {
            return;
        }

        // false only when smart connect is off and both bands are on
        boolean shouldCompareWifiConfig = true;
        // wifi24State must be non-null because equals is called on it. Example: smartConn "OFF"
        // with both states "ON" gives false; smartConn "ON" or either band "OFF" keeps true.
        if (!"ON".equals(smartConn) && wifi24State.equals(wifi5State) && "ON".equals(wifi24State)) {
            shouldCompareWifiConfig = false;
        }

        // in extension mode the last 3 characters of each wifi name are a suffix and are ignored when checking
        if (RouterSession.getInstance().isExtension()) {
            // Each name must be at least 3 characters long, or substring throws
            // StringIndexOutOfBoundsException. Example: a 3-character name strips to "" and gives
            // wifi_name_is_null without calling the validator, while "Homeabc" strips to "Home".
            int failTip;
            //检验ssidName是否为空
            if (TextUtils.isEmpty(wifi24Name.substring(0, wifi24Name.length() - 3))
                    || TextUtils.isEmpty(wifi5Name.substring(0, wifi5Name.length() - 3))) {
                failTip = R.string.wifi_name_is_null;
            } else {
                // The validator gets the full names including the suffix. It returns -1 when the
                // settings pass and otherwise a string resource id.
                failTip = NetworkSettingsValidator.validateWifiSettings(shouldCompareWifiConfig, wifi24State, wifi24Name, wifi24Password, wifi5State, wifi5Name, wifi5Password);
            }

            if (failTip == -1) { //成功，不处理
            } else {
                // The generic empty-name result is narrowed to one band. Example: with
                // shouldCompareWifiConfig false and both stripped names empty, the first branch is
                // skipped and the result becomes wifi_name_empty_24; with true it stays
                // wifi_name_is_null. If neither stripped name is empty, the generic message is
                // kept.
                if (failTip == R.string.wifi_name_is_null) {
                    if (shouldCompareWifiConfig && TextUtils.isEmpty(wifi24Name.substring(0, wifi24Name.length() - 3))
                            && TextUtils.isEmpty(wifi5Name.substring(0, wifi5Name.length() - 3))) {
                        failTip = R.string.wifi_name_is_null;
                    } else if (TextUtils.isEmpty(wifi24Name.substring(0, wifi24Name.length() - 3))) {
                        failTip = R.string.wifi_name_empty_24;
                    } else if (TextUtils.isEmpty(wifi5Name.substring(0, wifi5Name.length() - 3))) {
                        failTip = R.string.wifi_name_empty_5;
                    }
                }
                // Same narrowing for passwords, which carry no suffix and are checked whole.
                if (failTip == R.string.wifi_pwd_is_null) {
                    if (shouldCompareWifiConfig && TextUtils.isEmpty(wifi24Password) && TextUtils.isEmpty(wifi5Password)) {
                        failTip = R.string.wifi_pwd_is_null;
                    } else if (TextUtils.isEmpty(wifi24Password)) {
                        failTip = R.string.wifi_pwd_empty_24;
                    } else if (TextUtils.isEmpty(wifi5Password)) {
                        failTip = R.string.wifi_pwd_empty_5;
                    }
                }
                listener.onModeChange(failTip);
                return;
            }
        } else {
            // Outside extension mode the names are checked whole, with the same per-band narrowing
            // as the extension branch.
            int failTip = NetworkSettingsValidator.validateWifiSettings(shouldCompareWifiConfig, wifi24State, wifi24Name, wifi24Password, wifi5State, wifi5Name, wifi5Password);
            if (failTip == -1) { //成功，不处理

            } else {
                if (failTip == R.string.wifi_name_is_null) {
                    if (shouldCompareWifiConfig && TextUtils.isEmpty(wifi24Name) && TextUtils.isEmpty(wifi5Name)) {
                        failTip = R.string.wifi_name_is_null;
                    } else if (TextUtils.isEmpty(wifi24Name)) {
                        failTip = R.string.wifi_name_empty_24;
                    } else if (TextUtils.isEmpty(wifi5Name)) {
                        failTip = R.string.wifi_name_empty_5;
                    }
                }
                if (failTip == R.string.wifi_pwd_is_null) {
                    if (shouldCompareWifiConfig && TextUtils.isEmpty(wifi24Password) && TextUtils.isEmpty(wifi5Password)) {
                        failTip = R.string.wifi_pwd_is_null;
                    } else if (TextUtils.isEmpty(wifi24Password)) {
                        failTip = R.string.wifi_pwd_empty_24;
                    } else if (TextUtils.isEmpty(wifi5Password)) {
                        failTip = R.string.wifi_pwd_empty_5;
                    }
                }
                listener.onModeChange(failTip);
                return;
            }
        }


        // In a validation-only pass no request is sent. onNumberChange gets the all-off tip (or
        // its extension variant) when both bands are "OFF", and reboot_waiting_restore otherwise.
        if (!saveToRemote) {
            int tipResId = "OFF".equals(wifi24State) && "OFF".equals(wifi5State)
                    ? (RouterSession.getInstance().isExtension() ? R.string.all_wifi_close_tip_extension : R.string.all_wifi_close_tip)
                    : R.string.reboot_waiting_restore;
            listener.onNumberChange(tipResId);

            return;
        }


        if (phyTrackingEnabled) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_START");
        }
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_MODIFY_START");
        view.showLoading(R.string.saving);
        // The wifi info was checked non-null at the top of the method, so there is no true
        // fallback here as in the load methods.
        boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.setWlan(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("wirelesssetup.asp", SettingWifiSetModel
                                .getRequestParamsString(isEncrypt, wifi24State, wifi24Name, wifi24Password, wifi5State,
                                        wifi5Name, wifi5Password, smartConn)),
                (returnCode, requestModel) -> {
                    // Only return code 10 has its response read. In a rejected result, error code
                    // 101 selects wifi_not_support_chinese and any other error gives
                    // wifi_set_fail; return code 11 also gives wifi_set_fail, and any other return
                    // code calls onEnd.
                    if (returnCode == 10) {
                        SettingWifiSetModel.Response response = (SettingWifiSetModel.Response) requestModel;
                        if ("1".equals(response.getRetWlansetresult().getWlansetresult())) {
                            listener.onSelect(response.getRetWlansetresult().getRebootTimeout());
                            UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_MODIFY_SUCCESS");
                            // Returning here skips hideLoading and the fail event. On success the
                            // indicator therefore stays shown after onSelect receives the reboot
                            // timeout.
                            return;
                        } else {
                            if (response.getRetWlansetresult().getErrorCode() == 101) {
                                listener.onLevelChange(R.string.wifi_not_support_chinese);
                            } else {
                                listener.onLevelChange(R.string.wifi_set_fail);
                            }
                        }
                    } else if (returnCode == 11) {
                        listener.onLevelChange(R.string.wifi_set_fail);
                    } else {
                        listener.onEnd();
                    }
                    view.hideLoading();
                    UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_MODIFY_FAIL");
                });
    }

    /**
     * Variant for the wifi24 band only: validateWifiBand checks state, name and password without
     * per-band narrowing, and the four-argument parameter builder sends only wifi24 fields. Result
     * handling matches saveWifiSettings, except that the indicator is also hidden on success.
     */
    public void saveWifi24Settings(String wifi24State, String wifi24Name, String wifi24Password, boolean saveToRemote) {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        if (wifiInfo == null) {
            return;
        }

        int failTip = NetworkSettingsValidator.validateWifiBand(wifi24State, wifi24Name, wifi24Password);
        if (failTip == -1) {

        } else {
            listener.onModeChange(failTip);
            return;
        }

        if (!saveToRemote) {
            // Example: wifi24State "OFF" gives wifi24_close_tip, and "ON" gives
            // reboot_waiting_restore.
            int tipResId = "OFF".equals(wifi24State) ? R.string.wifi24_close_tip : R.string.reboot_waiting_restore;
            listener.onNumberChange(tipResId);
            return;
        }

        if (phyTrackingEnabled) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_START");

        }
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_MODIFY_START");
        view.showLoading(R.string.saving);
        boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.setWlan(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("wirelesssetup.asp", SettingWifiSetModel
                                .getRequestParamsString(isEncrypt, wifi24State, wifi24Name, wifi24Password)),
                (returnCode, requestModel) -> {
                    if (returnCode == 10) {
                        SettingWifiSetModel.Response response = (SettingWifiSetModel.Response) requestModel;
                        view.hideLoading();
                        if ("1".equals(response.getRetWlansetresult().getWlansetresult())) {
                            listener.onSelect(response.getRetWlansetresult().getRebootTimeout());
                            UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_MODIFY_SUCCESS");
                            return;
                        } else {
                            if (response.getRetWlansetresult().getErrorCode() == 101) {
                                listener.onLevelChange(R.string.wifi_not_support_chinese);
                            } else {
                                listener.onLevelChange(R.string.wifi_set_fail);
                            }
                        }
                    } else if (returnCode == 11) {
                        listener.onLevelChange(R.string.wifi_set_fail);
                        view.hideLoading();
                    } else {
                        listener.onEnd();
                        view.hideLoading();
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_MODIFY_FAIL");
                });
    }

    /**
     * The new password is validated before the login status is checked, so an invalid password is
     * reported through onStatusChange even with no login cached. With no login status, the method
     * returns without a callback.
     */
    public void changeAdminPassword(String newPassword) {
        int failTip = NetworkSettingsValidator.validatePassword(newPassword);
        if (failTip == -1) {
        } else {
            listener.onStatusChange(failTip);
            return;
        }
        LoginStatusModel.ResponseBean loginStatus = RouterSession.getInstance().getLoginStatus();
        if (loginStatus == null) {
            return;
        }
        view.showLoading(R.string.loading);
        // Unlike most requests here, missing wifi info defaults to the unencrypted format.
        boolean isEncrypt = RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        String adminName = loginStatus.getUSERNAME();
        // The stored password is Base64. It is decoded here to send as the old password, and on
        // success the new one is encoded back the same way; both conversions use the platform
        // default charset.
        String oldPassword = new String(Base64Codec.decode(loginStatus.getPASSWORD()));

        RouterSettingRequests.setRouteAdmin(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("routeradminsetup.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("routeradminsetup.asp", SettingRouterAdminSetModel
                                .getRequestParamsString(isEncrypt, adminName, newPassword, oldPassword)),
                (returnCode, requestModel) -> {
                    view.hideLoading();

                    if (returnCode == 10) {
                        SettingRouterAdminSetModel.Response response = (SettingRouterAdminSetModel.Response) requestModel;
                        // Reads the session's login status again rather than the captured one. An
                        // empty or all-zero MAC is replaced by the router info's MAC when router
                        // info is cached, and the chosen MAC keys the saved credentials.
                        String mac = RouterSession.getInstance().getLoginStatus().getMAC();
                        if ((TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac))
                                && RouterSession.getInstance().getRouterInfo() != null) {
                            mac = RouterSession.getInstance().getRouterInfo().getMAC();
                        }
                        if ("1".equals(response.getRetRouteAdminSetupresult().getRouteAdminSetupresult())) {
                            AppPreferences.getInstance().saveAdminCredentials(mac, adminName, newPassword);
                            AppPreferences.getInstance().setAdminPasswordSet(mac, true);
                            // Updating the cached password means a later change in this session
                            // sends the new value as the old password.
                            loginStatus.setPASSWORD(Base64Codec.encode(newPassword.getBytes()));
                            listener.onOpen();
                            return;
                        }
                    }
                    // Reached for a rejected result and for every return code other than 10.
                    listener.onPaused();
                });
    }

    /**
     * With saveToRemote false, only the wifi fields are validated (both bands treated as ON), and
     * onNumberChange or onModeChange reports the result. With true, the request is sent without
     * validation in this call. No analytics events are logged.
     */
    public void saveQuickStart(String operationMode, String channel, String type, String networkMode,
                               String encryption, String password, String scopeId, String transmitPower, String ap,
                               String ssid_bl, String ssid24, String pwd24, String ssid5, String pwd5, boolean saveToRemote) {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        if (wifiInfo == null) {
            return;
        }

        boolean support5g = wifiInfo.isSupport5G();
        boolean shouldCompareWifiConfig = false; //对比2个wifi的参数

        if (!saveToRemote) {
            int failTip;
            // Dual-band validation runs when 5G is supported and either smart connect is not "ON"
            // or isNotSupportSmartConnSet is false. Otherwise only ssid24 and pwd24 are validated,
            // and on 5G hardware shouldCompareWifiConfig becomes true. Example: 5G support, smart
            // connect "ON" and isNotSupportSmartConnSet true take the single-band path.
            if (support5g && (!"ON".equals(wifiInfo.getSmartConn()) || !wifiInfo.isNotSupportSmartConnSet())) { //双wifi
                failTip = NetworkSettingsValidator.validateWifiSettings(false, Status.ON.getStatus(), ssid24, pwd24,
                        Status.ON.getStatus(), ssid5, pwd5);
            } else {//单wifi
                failTip = NetworkSettingsValidator.validateWifiBand(Status.ON.getStatus(), ssid24, pwd24);
                shouldCompareWifiConfig = support5g;
            }

            if (failTip == -1) {
                listener.onNumberChange(R.string.reboot_waiting_restore);
            } else {
                // Narrowing applies only with 5G support. The name branch ignores
                // shouldCompareWifiConfig, while the password branch uses it. Example: with both
                // passwords empty, the dual-band path yields wifi_pwd_empty_24 and the single-band
                // path yields wifi_pwd_is_null.
                if (support5g && failTip == R.string.wifi_name_is_null) {
                    if (TextUtils.isEmpty(ssid24) && TextUtils.isEmpty(ssid5)) {
                        failTip = R.string.wifi_name_is_null;
                    } else if (TextUtils.isEmpty(ssid24)) {
                        failTip = R.string.wifi_name_empty_24;
                    } else if (TextUtils.isEmpty(ssid5)) {
                        failTip = R.string.wifi_name_empty_5;
                    }
                }
                if (support5g && failTip == R.string.wifi_pwd_is_null) {
                    if (shouldCompareWifiConfig && TextUtils.isEmpty(pwd24) && TextUtils.isEmpty(pwd5)) {
                        failTip = R.string.wifi_pwd_is_null;
                    } else if (TextUtils.isEmpty(pwd24)) {
                        failTip = R.string.wifi_pwd_empty_24;
                    } else if (TextUtils.isEmpty(pwd5)) {
                        failTip = R.string.wifi_pwd_empty_5;
                    }
                }
                listener.onModeChange(failTip);
            }
        } else {
            view.showLoading(R.string.saving);
            boolean isEncrypt = wifiInfo.isSupportEncryption();
            // With 5G support all fields are sent, with smartConn taken from wifi info when
            // isNotSupportSmartConnSet is true and "OFF" otherwise. Without 5G support, ssid5,
            // pwd5 and smartConn are passed as null.
            RouterSettingRequests.setQuickStart(isEncrypt,
                    RouterSession.getInstance().buildRequestUrl("QuickStart.asp"),
                    support5g ? RouterSession.getInstance().wrapRemoteParams("QuickStart.asp",
                            SettingGuideSetModel.getRequestParamsString(isEncrypt, operationMode, channel, type,
                                    networkMode, encryption, password, scopeId, transmitPower, ap, ssid_bl, ssid24, pwd24,
                                    ssid5, pwd5, wifiInfo.isNotSupportSmartConnSet() ? wifiInfo.getSmartConn() : "OFF")) :
                            RouterSession.getInstance().wrapRemoteParams("QuickStart.asp",
                                    SettingGuideSetModel.getRequestParamsString(isEncrypt, operationMode, channel, type,
                                            networkMode, encryption, password, scopeId, transmitPower, ap, ssid_bl, ssid24, pwd24,
                                            null, null, null)),
                    (returnCode, requestModel) -> {

                        if (returnCode == 10) {
                            SettingGuideSetModel.Response response = (SettingGuideSetModel.Response) requestModel;
                            if ("1".equals(response.getRetQuickStartresult().getQuickStart())) {
                                // onSelect gets -1 rather than a reboot timeout, and the indicator
                                // is not hidden on this path.
                                listener.onSelect(-1);

                            } else {
                                if (response.getRetQuickStartresult().getErrorCode() == 101) {
                                    listener.onLevelChange(R.string.wifi_not_support_chinese);
                                } else {
                                    listener.onLevelChange(R.string.wifi_set_fail);
                                }
                                view.hideLoading();
                            }

                        } else if (returnCode == 11) {
                            listener.onLevelChange(R.string.wifi_set_fail);
                            view.hideLoading();
                        } else {
                            listener.onEnd();
                            view.hideLoading();
                        }
                    });
        }
    }

    /**
     * 扩展器配置
     */
    public void extendWifi(NetworkSettingView networkView,
                           String parentWifiSsid, String ssidPassword, String encryption, String channel, String txBandWidth, String mode, String power, String countryCode, String hidePassword, String beaconInterval, String extendSsid, String extendPassword, String extendEncryption) {
        // Sends the parent network and extension settings to extendWifi.asp; encryption defaults
        // to false when no wifi info is cached. After the indicator is hidden, error code 0 calls
        // onRefresh and a nonzero code passes the router's error message to onSsidChanged. A
        // missing result, or any return code other than 10, passes a fixed retry message instead.
        view.showLoading(R.string.setting);
        final boolean isEncrypt = RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportEncryption() ? true : false;
        WifiStatusRequest.getRootApExtendStatus(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("extendWifi.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("extendWifi.asp", RootApExtendStatusModel.getRequestParamsString(
                                isEncrypt,
                                parentWifiSsid, ssidPassword, encryption, channel, txBandWidth, mode, power, countryCode,
                                hidePassword, beaconInterval, extendSsid, extendPassword, extendEncryption)),
                (returnCode, requestModel) -> {
                    view.hideLoading();
                    if (returnCode == 10) {
                        RootApExtendStatusModel.Response response = (RootApExtendStatusModel.Response) requestModel;
                        if (response.getRetWifiExtendResult() == null) {
                            networkView.onSsidChanged("请求失败，请重试");
                        } else if (response.getRetWifiExtendResult().getErrCode() == 0) {
                            networkView.onRefresh();
                        } else {
                            networkView.onSsidChanged(response.getRetWifiExtendResult().getErrMsg());
                        }
                    } else {
                        networkView.onSsidChanged("请求失败，请重试");
                    }
                });
    }

    /**
     * 检查扩展器配置状态
     *
     */
    public void checkExtendStatus(NetworkSettingView networkView) {
        // Maps the router's extend status onto fixed codes: status 0 or 2 gives
        // onChannelChanged(11), and 1 gives onChannelChanged(12). Any other status gives
        // onModeChanged(13), and a missing status object or a return code other than 10 gives
        // onModeChanged(14).
        view.showLoading(R.string.checking);
        final boolean isEncrypt = RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportEncryption() ? true : false;
        WifiStatusRequest.getExtendStatus(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("extendWifiStatus.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("extendWifiStatus.asp", ExtendStatusGetModel.getRequestParamsString(isEncrypt)),
                (returnCode, requestModel) -> {
                    if (returnCode == 10) {
                        ExtendStatusGetModel.Response response = (ExtendStatusGetModel.Response) requestModel;
                        if (response.getRetExtendStatusInfo() == null) {
                            networkView.onModeChanged(14);
                        } else {
                            if (response.getRetExtendStatusInfo().getExtendStatus() == 0 || response.getRetExtendStatusInfo().getExtendStatus() == 2) {
                                networkView.onChannelChanged(11);
                            } else if (response.getRetExtendStatusInfo().getExtendStatus() == 1) {
                                networkView.onChannelChanged(12);
                            } else {
                                networkView.onModeChanged(13);
                            }
                        }
                    } else {
                        networkView.onModeChanged(14);
                    }
                });
    }
}
