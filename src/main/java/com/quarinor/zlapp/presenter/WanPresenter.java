package com.quarinor.zlapp.presenter;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.NetWorkType;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingGuideSetModel;
import com.quarinor.zlapp.models.router.SettingNetworkConnectModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeAutoGetModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeSetModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminGetModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminSetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.NetworkSettingCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.Objects;

/**
 * Presenter for WAN connection configuration management. <p> This presenter handles wide area
 * network (WAN) settings operations. It validates user inputs, orchestrates router communication
 * through HTTP requests, manages network type retrieval and persistence, auto-detection
 * functionality and connection toggling.
 * </p> <p> Key responsibilities: </p>
 * <ul>
 * <li>Validate WAN configuration parameters</li>
 * <li>Fetch current network type settings from router</li>
 * <li>Persist updated network configurations</li>
 * <li>Auto-detect WAN network type</li>
 * <li>Toggle WAN connection state</li>
 * <li>Manage loading indicators and callbacks</li>
 * </ul>
 *
 */
public class WanPresenter {

    private Context context;
    private NetworkSettingCallback callback;
    private LoadingView view;

    /**
     * Constructs a WAN presenter with required dependencies.
     *
     * @param context Context used for analytics event logging
     * @param view Loading view for progress indication
     * @param callback Network setting operation callback
     */
    public WanPresenter(Context context, LoadingView view, NetworkSettingCallback callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    /**
     * Retrieves current network type settings from the router. <p> Sends an HTTP request to
     * {@code /networktype.asp} to fetch the current WAN configuration.
     * </p>
     *
     * @param showLoading Whether to show loading indicator during request
     */
    public void fetchNetworkType(final boolean showLoading) {
        if (showLoading) {
            view.showLoading(R.string.checking_please_wait);
        }
        // isCluster is true when no WiFi info is cached; otherwise it follows isSupportEncryption.
        // Every request in this class passes it to both the request call and the parameter
        // builder.
        boolean isCluster;
        if (null == RouterSession.getInstance().getWifiInfo()) {
            isCluster = true;
        } else {
            isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        RouterSettingRequests.getNetworkType(isCluster,
                RouterSession.getInstance().buildRequestUrl("networktype.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "networktype.asp", SettingNetworkTypeGetModel.getRequestParamsString(isCluster)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result) {
                        if (showLoading) {
                            view.hideLoading();

                        }
                        // On code 10 the router's user connection flag is stored before the
                        // callback runs. connectWan reads that stored flag and sends nothing
                        // unless it equals 1, so this fetch must have succeeded first.
                        if (code == NetHelper.NetCode_OK) {
                            SettingNetworkTypeGetModel.Response response = (SettingNetworkTypeGetModel.Response) result;
                            AppPreferences.getInstance().setUserConn(response.getRetNetworkTypeInfo().getUserConn());
                            callback.onSettingLoaded(response.getRetNetworkTypeInfo());
                        } else if (code == NetHelper.NetCode_Fail) {
                            // Code 11 and all other non-10 codes go to separate callbacks; neither
                            // touches the stored flag.
                            callback.onPaused();
                        } else {
                            callback.onQueryDone();
                        }
                    }
                });
    }

    /**
     * Auto-detects the WAN network type. <p> Sends an HTTP request to {@code /WanDetection.asp} to
     * detect the connection type.
     * </p>
     */
    public void detectWan() {
        view.showLoading(R.string.checking_please_wait);
        boolean isCluster;
        if (null == RouterSession.getInstance().getWifiInfo()) {
            isCluster = true;
        } else {
            isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        RouterSettingRequests.getWanDetection(isCluster,
                RouterSession.getInstance().buildRequestUrl("WanDetection.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "WanDetection.asp", SettingNetworkTypeAutoGetModel.getRequestParamsString(isCluster)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result) {
                        // Loading is hidden before branching, so every outcome clears it.
                        view.hideLoading();
                        if (code == NetHelper.NetCode_OK) {
                            SettingNetworkTypeAutoGetModel.Response response = (SettingNetworkTypeAutoGetModel.Response) result;
                            // The second argument is true only when WanUnlink is exactly "0"; any
                            // other value, including null, gives false.
                            callback.onSwitchChanged(response.getRetWanDetectioninfo().getNetworkType(),
                                    "0".equals(response.getRetWanDetectioninfo().getWanUnlink()));
                        } else if (code == NetHelper.NetCode_Fail) {
                            callback.onDismiss();
                        } else {
                            callback.onOpen();
                        }
                    }
                });
    }

    /**
     * Validates and saves WAN settings to the router. <p> Performs client-side validation before
     * sending the configuration to {@code /networktype.asp}.
     * </p>
     *
     * @param networkType Network type
     * @param ip IP address for static configuration
     * @param mask Subnet mask for static configuration
     * @param gateway Gateway address for static configuration
     * @param primaryDns Primary DNS server address
     * @param secondDns Secondary DNS server address
     * @param account PPPoE username
     * @param password PPPoE password
     * @param mtu Maximum transmission unit size
     * @param mac Optional custom MAC address
     * @param needSave Whether to persist settings to router (vs. local validation only)
     */
    public void saveWanSettings(final String networkType, final String ip, final String mask, final String gateway,
            final String primaryDns, final String secondDns, final String account, final String password,
            final String mtu, final String mac, final boolean needSave) {
        // Validation runs before needSave is looked at, so invalid input is reported even on a
        // validation-only call. -1 means no error.
        int errorType = NetworkSettingsValidator.validateWanSettings(networkType,mask,
                primaryDns,secondDns,account,password,
                mtu,mac);
        if (errorType != -1) {
            callback.onNumberChanged(errorType);
        } else if (!needSave) {
            // Valid input with needSave false only yields the reboot tip message id; nothing is
            // sent to the router.
            callback.onOpenIndex(R.string.wifi_power_reboot_tip);
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WAN_MODIFY_START");
            view.showLoading(R.string.saving);
            boolean isCluster;
            if (null == RouterSession.getInstance().getWifiInfo()) {
                isCluster = true;
            } else {
                isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            }
            RouterSettingRequests.setNetworkType(isCluster,
                    RouterSession.getInstance().buildRequestUrl("networktype.asp"),
                    RouterSession.getInstance().wrapRemoteParams("networktype.asp",
                            SettingNetworkTypeSetModel.getRequestParamsString(
                                    isCluster, networkType, ip, mask, gateway, primaryDns, secondDns, account,
                                    password, mtu, mac)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int code, Object result) {
                            // Every branch hides loading before its callback. A NetworkTyperesult
                            // of "1" passes the router's reboot timeout to onLevelChanged. A
                            // rejection and code 11 both call onRetry, and any other code calls
                            // onStop11.
                            if (code == NetHelper.NetCode_OK) {
                                SettingNetworkTypeSetModel.Response response = (SettingNetworkTypeSetModel.Response) result;
                                if ("1".equals(response.getRetNetworkTyperesult().getNetworkTyperesult())) {
                                    view.hideLoading();
                                    callback.onLevelChanged(response.getRetNetworkTyperesult().getRebootTimeout());
                                } else {
                                    view.hideLoading();
                                    callback.onRetry();
                                }
                            } else if (code == NetHelper.NetCode_Fail) {
                                view.hideLoading();
                                callback.onRetry();
                            } else {
                                view.hideLoading();
                                callback.onStopped();
                            }
                        }
                    });
        }
    }

    /**
     * Handles WAN connection toggle logic with analytics tracking.
     *
     * @param status Connection action sent to the router (1 = connect, 2 = disconnect)
     * @param connType Connection type (DHCP/PPPoE)
     */
    public void connectWan(final int status, final String connType) {
        // The whole request is skipped unless the flag stored by fetchNetworkType equals 1.
        if (1 == AppPreferences.getInstance().getUserConn()) {
            view.showLoading(R.string.checking_please_wait);
            if ((status == 1 && NetWorkType.DHCP.getName().equals(connType)) || (status == 1 && NetWorkType.PPPOE.getName().equals(connType)) || status != 2 || !NetWorkType.DHCP.getName().equals(connType)) {
                // No action for these cases
            }
            // isCluster starts true and is replaced only when WiFi info is cached.
            boolean isCluster = true;
            if (null != RouterSession.getInstance().getWifiInfo()) {
                isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            }
            RouterSettingRequests.setNetworkConnect(isCluster,
                    RouterSession.getInstance().buildRequestUrl("networktype.asp"),
                    RouterSession.getInstance().wrapRemoteParams(
                            "networktype.asp", SettingNetworkConnectModel.getRequestParamsString(isCluster, status)),
                    new NetHelper.ResultCallback() {
                        @Override
                        @RequiresApi(api = 19)
                        public void onResult(int code, Object result) {
                            // Objects.equals treats a null result field as failure instead of
                            // throwing. It needs API 19, which is why this method carries the
                            // annotation.
                            SettingNetworkConnectModel.Response response = (SettingNetworkConnectModel.Response) result;
                            if (code == NetHelper.NetCode_OK && Objects.equals(response.getResponseBean().getNetworkTyperesult(), "1")) {
                                // Success events depend on connType alone: DHCP logs
                                // WAN_DISCONNECT_SUCCESS and PPPoE logs WAN_CONNECT_SUCCESS. Any
                                // other type logs nothing.
                                callback.onTimeout();
                                if (NetWorkType.DHCP.getName().equals(connType)) {
                                    UMengUtils.logEvent(context, "WAN_DISCONNECT_SUCCESS");
                                } else if (NetWorkType.PPPOE.getName().equals(connType)) {
                                    UMengUtils.logEvent(context, "WAN_CONNECT_SUCCESS");
                                }
                            } else {
                                // Failure events depend on status (1 logs connect fail, 2 logs
                                // disconnect fail) and are logged only for DHCP or PPPoE. Loading
                                // is hidden and onUpdate fires regardless.
                                if (NetWorkType.DHCP.getName().equals(connType) || NetWorkType.PPPOE.getName().equals(connType)) {

                                    if (status == 1) {
                                        UMengUtils.logEvent(context, "WAN_CONNECT_FAIL");
                                    } else if (status == 2) {
                                        UMengUtils.logEvent(context, "WAN_DISCONNECT_FAIL");
                                    }
                                }
                                view.hideLoading();
                                callback.onUpdate();
                            }
                        }
                    });
        }
    }

    /**
     * Applies quick start configuration to the router.
     *
     * <p>
     * Sends the quick start settings including WAN and WiFi configuration to the router. Marks the
     * admin password as set for the router on successful configuration.
     * </p>
     *
     * @param networkType Network type
     * @param ip IP address
     * @param mask Subnet mask
     * @param gateway Gateway address
     * @param primaryDns Primary DNS server
     * @param secondDns Secondary DNS server
     * @param account PPPoE account name
     * @param password PPPoE password
     * @param mtu MTU value
     * @param mac Custom MAC address
     * @param wifiSsid 2.4GHz WiFi SSID
     * @param wifi5gSsid 5GHz WiFi SSID
     * @param wifiPassword 2.4GHz WiFi password
     * @param wifi5gPassword 5GHz WiFi password
     * @param wifiCtry WiFi country code
     */
    private void applyQuickStart(final String networkType, final String ip, final String mask,
            final String gateway, final String primaryDns, final String secondDns, final String account,
            final String password, final String mtu, final String mac, final String wifiSsid,
            final String wifi5gSsid, final String wifiPassword, final String wifi5gPassword,
            final String wifiCtry) {
        // Only restoreAdminAndNetwork calls this, after admin setup has succeeded; the loading
        // shown there is hidden here on every outcome.
        boolean isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.setQuickStart(isCluster,
                RouterSession.getInstance().buildRequestUrl("QuickStart.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "QuickStart.asp",
                        SettingGuideSetModel.getRequestParamsString(
                                isCluster, networkType, ip, mask, gateway,
                                primaryDns, secondDns, account, password, mtu, mac, wifiSsid,
                                wifi5gSsid, wifiPassword, wifi5gPassword, wifiCtry)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result) {
                        view.hideLoading();
                        if (code == NetHelper.NetCode_OK) {
                            SettingGuideSetModel.Response response = (SettingGuideSetModel.Response) result;
                            final String quickStartResult = response.getRetQuickStartresult().getQuickStart();
                            // Only "1" counts as success; any other value and any non-10 code both
                            // end in onSaved.
                            if ("1".equals(quickStartResult)) {
                                // Resolve the router MAC, falling back to the router info when missing
                                String currentMAC = RouterSession.getInstance().getLoginStatus() != null ? RouterSession.getInstance().getLoginStatus().getMAC() : null;
                                // An empty or all-zero MAC from the login status is replaced by
                                // the router info MAC when router info is cached. The resolved MAC
                                // keys the stored flag, so it must match the key used by
                                // saveAdminCredentials.
                                if (TextUtils.isEmpty(currentMAC) || "00:00:00:00:00:00".equals(currentMAC)) {
                                    if (RouterSession.getInstance().getRouterInfo() != null) {
                                        currentMAC = RouterSession.getInstance().getRouterInfo().getMAC();
                                    }
                                }
                                // The flag is stored before onLoading, so the callback already
                                // sees it set.
                                AppPreferences.getInstance().setAdminPasswordSet(currentMAC, true);
                                callback.onLoading();
                            } else {
                                callback.onSaved();
                            }
                        } else {
                            callback.onSaved();
                        }
                    }
                });
    }

    /**
     * Saves network type settings to the router.
     *
     * <p>
     * Sends the WAN configuration to the router without WiFi settings.
     * </p>
     *
     * @param networkType Network type
     * @param ip IP address
     * @param mask Subnet mask
     * @param gateway Gateway address
     * @param primaryDns Primary DNS server
     * @param secondDns Secondary DNS server
     * @param account PPPoE account name
     * @param password PPPoE password
     * @param mtu MTU value
     * @param mac Custom MAC address
     */
    private void saveNetworkTypeSettings(final String networkType, final String ip, final String mask,
            final String gateway, final String primaryDns, final String secondDns, final String account,
            final String password, final String mtu, final String mac) {
        // Same outcome handling as applyQuickStart, but the request carries WAN settings only and
        // goes to networktype.asp.
        boolean isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.setNetworkType(isCluster,
                RouterSession.getInstance().buildRequestUrl("networktype.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "networktype.asp",
                        SettingNetworkTypeSetModel.getRequestParamsString(
                                isCluster, networkType, ip, mask, gateway,
                                primaryDns, secondDns, account, password, mtu, mac)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result) {
                        // Loading is hidden before branching; a rejection and a non-10 code both
                        // end in onSaved.
                        view.hideLoading();
                        if (code == NetHelper.NetCode_OK) {
                            SettingNetworkTypeSetModel.Response response = (SettingNetworkTypeSetModel.Response) result;
                            final String networkTypeResult = response.getRetNetworkTyperesult()
                                    .getNetworkTyperesult();
                            if ("1".equals(networkTypeResult)) {
                                // Resolve the router MAC, falling back to the router info when missing
                                String currentMAC = RouterSession.getInstance().getLoginStatus() != null ? RouterSession.getInstance().getLoginStatus().getMAC() : null;
                                // Same MAC resolution as applyQuickStart, so both paths mark the
                                // same router.
                                if (TextUtils.isEmpty(currentMAC) || "00:00:00:00:00:00".equals(currentMAC)) {
                                    if (RouterSession.getInstance().getRouterInfo() != null) {
                                        currentMAC = RouterSession.getInstance().getRouterInfo().getMAC();
                                    }
                                }
                                AppPreferences.getInstance().setAdminPasswordSet(currentMAC, true);
                                callback.onLoading();
                            } else {
                                callback.onSaved();
                            }
                        } else {
                            callback.onSaved();
                        }
                    }
                });
    }

    /**
     * Restores admin password and network configuration.
     *
     * <p>
     * Reads the current admin password, updates the admin credentials, then applies the network
     * settings, together with the WiFi settings when they are given.
     * </p>
     *
     * @param userName New admin username
     * @param adminPassword New admin password
     * @param networkType Network type
     * @param ip IP address
     * @param mask Subnet mask
     * @param gateway Gateway address
     * @param primaryDns Primary DNS server
     * @param secondDns Secondary DNS server
     * @param account PPPoE account name
     * @param password PPPoE password
     * @param mtu MTU value
     * @param mac Custom MAC address
     * @param wifiSsid 2.4GHz WiFi SSID
     * @param wifi5gSsid 5GHz WiFi SSID
     * @param wifiPassword 2.4GHz WiFi password
     * @param wifi5gPassword 5GHz WiFi password
     * @param wifiCtry WiFi country code
     */
    public void restoreAdminAndNetwork(final String userName, final String adminPassword, final String networkType,
            final String ip, final String mask,
            final String gateway, final String primaryDns, final String secondDns, final String account,
            final String password, final String mtu, final String mac, final String wifiSsid,
            final String wifi5gSsid, final String wifiPassword, final String wifi5gPassword, final String wifiCtry) {
        // Get the current admin password first
        view.showLoading(R.string.restoring);
        // This bean supplies isCluster here and is read again after admin setup to decide between
        // QuickStart.asp and networktype.asp.
        SettingWifiInfoGetModel.ResponseBean wifiInfoBean = RouterSession.getInstance().getWifiInfo();
        boolean isCluster = wifiInfoBean.isSupportEncryption();
        LoginApi.getLoginStatus(isCluster,
                RouterSession.getInstance().buildRequestUrl("alreadylogin.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "alreadylogin.asp",
                        SettingRouterAdminGetModel.getRequestParamsString(isCluster)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result) {
                        // "admin" is sent as the old password whenever the status read fails or
                        // returns no password. A returned password is Base64-decoded first.
                        String oldAdminPassword = "admin";
                        if (code == 10) {
                            LoginStatusModel.Response response = (LoginStatusModel.Response) result;
                            if (response != null && response.getRetLoginstatus().getPASSWORD() != null) {
                                oldAdminPassword = new String(
                                        Base64Codec.decode(response.getRetLoginstatus().getPASSWORD()));
                            }
                        }
                        // Call routeradminsetup.asp to update admin password
                        String loginUrl = RouterSession.getInstance()
                                .buildRequestUrl("routeradminsetup.asp");
                        // Admin setup always runs, even after a failed status read; the old
                        // password travels with the new user name and password.
                        String params = RouterSession.getInstance().wrapRemoteParams(
                                "routeradminsetup.asp",
                                SettingRouterAdminSetModel.getRequestParamsString(
                                        isCluster, userName, adminPassword,
                                        oldAdminPassword));
                        RouterSettingRequests.setRouteAdmin(isCluster, loginUrl, params,
                                new NetHelper.ResultCallback() {
                                    @Override
                                    public void onResult(int code, Object result) {
                                        if (code == NetHelper.NetCode_OK) {
                                            SettingRouterAdminSetModel.Response response = (SettingRouterAdminSetModel.Response) result;
                                            final String routeAdminSetupResult = response
                                                    .getRetRouteAdminSetupresult().getRouteAdminSetupresult();
                                            // On "1" the credentials are stored, then the next
                                            // request is chosen. QuickStart.asp is used when a 5G
                                            // SSID is given and either a 5G password is given or
                                            // the router lacks 5G; otherwise networktype.asp is
                                            // used. For example, 5G SSID "home5", empty 5G
                                            // password and 5G support gives networktype.asp, so
                                            // the WiFi values are dropped. Loading stays visible
                                            // into that request, which hides it.
                                            if ("1".equals(routeAdminSetupResult)) {
                                                // Save the new admin credentials after successful submission
                                                if (RouterSession.getInstance().getLoginStatus() != null) {
                                                    String currentMAC = RouterSession.getInstance().getLoginStatus().getMAC();
                                                    if (TextUtils.isEmpty(currentMAC) || "00:00:00:00:00:00".equals(currentMAC)) {
                                                        if (RouterSession.getInstance().getRouterInfo() != null) {
                                                            currentMAC = RouterSession.getInstance().getRouterInfo().getMAC();
                                                        }
                                                    }
                                                    AppPreferences.getInstance().saveAdminCredentials(currentMAC, userName, adminPassword);
                                                }

                                                // Credentials saved successfully, decide which
                                                // method to use
                                                if (!TextUtils.isEmpty(wifi5gSsid)
                                                    && (!TextUtils.isEmpty(wifi5gPassword) || !wifiInfoBean.isSupport5G())) {
                                                    // WiFi settings given, use QuickStart.asp
                                                    applyQuickStart(networkType, ip, mask, gateway,
                                                            primaryDns, secondDns, account, password, mtu, mac, wifiSsid, wifi5gSsid,
                                                            wifiPassword, wifi5gPassword, wifiCtry);
                                                } else {
                                                    // Otherwise use networktype.asp
                                                    saveNetworkTypeSettings(networkType, ip, mask, gateway,
                                                            primaryDns, secondDns, account, password, mtu, mac);
                                                }
                                            } else {
                                                // A rejected admin setup and a non-10 code both end
                                                // the chain here with onSaved; no network settings
                                                // are sent.
                                                view.hideLoading();
                                                callback.onSaved();
                                            }
                                        } else {
                                            view.hideLoading();
                                            callback.onSaved();
                                        }
                                    }
                                });
                    }
                });
    }
}
