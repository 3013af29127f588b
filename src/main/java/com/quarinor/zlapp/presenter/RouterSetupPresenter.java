/*
 * Drives router first-time setup and admin password resets against the router's .asp endpoints,
 * reporting through a ToggleCallback. resetAdminPassword validates and sends a new password,
 * taking the username and decoded old password from the session login status. applySetupWizard
 * runs a chain: fetch login status, set the admin account, then either the full QuickStart request
 * or only the network type request. On success, credentials and a password-set flag are stored in
 * AppPreferences under the router MAC, taken from the session login status with the cached router
 * info as fallback. onOn and onCancelled mark success, onOff and onConfirm failure, and onSelected
 * carries a validation error.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingGuideSetModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeSetModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminGetModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminSetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ToggleCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;

public class RouterSetupPresenter {
    private LoadingView view;
    private ToggleCallback callback;

    public RouterSetupPresenter(LoadingView view, ToggleCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * A validator result other than -1 goes to onSelected and nothing is sent. Without a session
     * login status there is no username or old password to send, so it ends at once with onOff.
     */
    public void resetAdminPassword(final String password) {
        int error = NetworkSettingsValidator.validateLoginPassword(password);
        if (error != -1) {
            callback.onSelected(error);
        } else {
            final LoginStatusModel.ResponseBean mLoginStatus = RouterSession.getInstance().getLoginStatus();
            if (mLoginStatus == null) {
                callback.onOff();
            } else {
                view.showLoading(R.string.loading);
                // Here encryption defaults to false when no Wi-Fi info is cached, unlike the other
                // requests in these presenters, which default to true.
                boolean useEncryption = RouterSession.getInstance().getWifiInfo() == null ? false
                        : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
                final String username = mLoginStatus.getUSERNAME();
                // The session holds the password Base64-encoded, so it is decoded to plain text
                // before being sent as the old password.
                final String oldPassword = new String(Base64Codec.decode(mLoginStatus.getPASSWORD()));
                RouterSettingRequests.setRouteAdmin(useEncryption,
                        RouterSession.getInstance().buildRequestUrl("routeradminsetup.asp"),
                        RouterSession.getInstance().wrapRemoteParams("routeradminsetup.asp",
                                SettingRouterAdminSetModel.getRequestParamsString(useEncryption, username, password, oldPassword)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, Object result) {
                                view.hideLoading();
                                if (resultCode == NetHelper.NetCode_OK) {
                                    SettingRouterAdminSetModel.Response response = (SettingRouterAdminSetModel.Response) result;
                                    // The login-status MAC is preferred; the cached router info
                                    // MAC is used when it is empty or all zeros.
                                    String mac = RouterSession.getInstance().getLoginStatus().getMAC();
                                    if ((TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) && RouterSession.getInstance().getRouterInfo() != null) {
                                        mac = RouterSession.getInstance().getRouterInfo().getMAC();
                                    }
                                    // On a "1" result both the credentials and the password-set
                                    // flag are saved, and the captured login-status object gets
                                    // the new encoded password so later comparisons use it.
                                    if ("1".equals(response.getRetRouteAdminSetupresult().getRouteAdminSetupresult())) {
                                        AppPreferences.getInstance().saveAdminCredentials(mac, username, password);
                                        AppPreferences.getInstance().setAdminPasswordSet(mac, true);
                                        mLoginStatus.setPASSWORD(Base64Codec.encode(password.getBytes()));
                                        callback.onOn();
                                    } else {
                                        callback.onOff();
                                    }
                                } else {
                                    callback.onOff();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Does nothing unless the session is ready, and expects Wi-Fi info to be cached since its
     * encryption and 5G flags are read directly. The spinner stays up across the whole chain and
     * is hidden only on a failure or in the final step.
     */
    public void applySetupWizard(final String username, final String password, final String networkType, final String lanIp, final String lanMask,
            final String wanType, final String wanIp, final String wanMask, final String wanGateway, final String wanDnsMaster,
            final String wanDnsSlave, final String pppoeAccount, final String pppoePassword,
            final String wifiName, final String wifiPassword, final String wifiName5g, final String wifiPassword5g) {
        if (RouterSession.getInstance().isReady()) {
            view.showLoading(R.string.restoring);
            final SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
            final boolean useEncryption = wifiInfo.isSupportEncryption();
            LoginApi.getLoginStatus(useEncryption,
                    RouterSession.getInstance().buildRequestUrl("alreadylogin.asp"),
                    RouterSession.getInstance().wrapRemoteParams("alreadylogin.asp",
                            SettingRouterAdminGetModel.getRequestParamsString(useEncryption)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            // Starts from "admin" and is replaced by the decoded router password
                            // only when the result code is 10 and a password is present; the admin
                            // setup request is sent in every case, including after a failed status
                            // fetch.
                            String oldPassword = "admin";
                            if (resultCode == 10) {
                                LoginStatusModel.Response response = (LoginStatusModel.Response) result;
                                if (response != null && response.getRetLoginstatus().getPASSWORD() != null) {
                                    oldPassword = new String(Base64Codec.decode(response.getRetLoginstatus().getPASSWORD()));
                                }
                            }

                            // 设置管理员信息
                            RouterSettingRequests.setRouteAdmin(useEncryption,
                                    RouterSession.getInstance().buildRequestUrl("routeradminsetup.asp"),
                                    RouterSession.getInstance().wrapRemoteParams("routeradminsetup.asp",
                                            SettingRouterAdminSetModel.getRequestParamsString(useEncryption, username, password, oldPassword)),
                                    new NetHelper.ResultCallback() {
                                        @Override
                                        public void onResult(int resultCode, Object result) {
                                            if (resultCode == NetHelper.NetCode_OK) {
                                                SettingRouterAdminSetModel.Response response = (SettingRouterAdminSetModel.Response) result;
                                                // Credentials are saved only when the session has a
                                                // login status, using the same MAC fallback as
                                                // resetAdminPassword.
                                                if ("1".equals(response.getRetRouteAdminSetupresult().getRouteAdminSetupresult())) {
                                                    if (RouterSession.getInstance().getLoginStatus() != null) {
                                                        String mac = RouterSession.getInstance().getLoginStatus().getMAC();
                                                        if ((TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) && RouterSession.getInstance().getRouterInfo() != null) {
                                                            mac = RouterSession.getInstance().getRouterInfo().getMAC();
                                                        }
                                                        AppPreferences.getInstance().saveAdminCredentials(mac, username, password);
                                                    }
                                                    // QuickStart is chosen when wifiName is given and,
                                                    // on 5G-capable routers, wifiName5g too; otherwise
                                                    // only the network type is set, dropping the PPPoE
                                                    // password and Wi-Fi fields. Example: wifiName
                                                    // "home", wifiName5g empty, router without 5G gives
                                                    // QuickStart; the same input on a 5G router gives
                                                    // network type only.
                                                    if (!(TextUtils.isEmpty(wifiName) || (TextUtils.isEmpty(wifiName5g) && wifiInfo.isSupport5G()))) {
                                                        applyQuickStart(networkType, lanIp, lanMask, wanType,
                                                                wanIp, wanMask, wanGateway, wanDnsMaster, wanDnsSlave, pppoeAccount, pppoePassword,
                                                                wifiName, wifiPassword, wifiName5g, wifiPassword5g);
                                                    } else {
                                                        applyNetworkType(networkType, lanIp, lanMask, wanType,
                                                                wanIp, wanMask, wanGateway, wanDnsMaster, wanDnsSlave, pppoeAccount);
                                                    }
                                                } else {
                                                    // A rejected admin setup or a failed request ends
                                                    // the chain here, so the spinner must be hidden in
                                                    // this step.
                                                    view.hideLoading();
                                                    callback.onConfirm();
                                                }
                                            } else {
                                                view.hideLoading();
                                                callback.onConfirm();
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Step 2 when the Wi-Fi names are incomplete. On a "1" result the password-set flag is stored
     * under the MAC, with a null login status going straight to the router info MAC; other results
     * end in onConfirm.
     */
    private void applyNetworkType(String networkType, String lanIp, String lanMask, String wanType, String wanIp, String wanMask,
            String wanGateway, String wanDnsMaster, String wanDnsSlave, String pppoeAccount) {
        // 2. 设置网络信息
        boolean useEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.setNetworkType(useEncryption, RouterSession.getInstance().buildRequestUrl("networktype.asp"),
                RouterSession.getInstance().wrapRemoteParams("networktype.asp",
                        SettingNetworkTypeSetModel.getRequestParamsString(useEncryption, networkType, lanIp, lanMask, wanType,
                                wanIp, wanMask, wanGateway, wanDnsMaster, wanDnsSlave, pppoeAccount)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object result) {
                        view.hideLoading();
                        if (resultCode == NetHelper.NetCode_OK) {
                            SettingNetworkTypeSetModel.Response response = (SettingNetworkTypeSetModel.Response) result;
                            if ("1".equals(response.getRetNetworkTyperesult().getNetworkTyperesult())) {
                                LoginStatusModel.ResponseBean loginStatus = RouterSession.getInstance().getLoginStatus();
                                String mac = loginStatus == null ? null : loginStatus.getMAC();
                                if ((TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) && RouterSession.getInstance().getRouterInfo() != null) {
                                    mac = RouterSession.getInstance().getRouterInfo().getMAC();
                                }
                                AppPreferences.getInstance().setAdminPasswordSet(mac, true);
                                callback.onCancelled();
                            } else {
                                callback.onConfirm();
                            }
                        } else {
                            callback.onConfirm();
                        }
                    }
                });
    }

    /**
     * Step 2 when the Wi-Fi names are complete: network, PPPoE and Wi-Fi fields go in one request,
     * and the reply is handled like applyNetworkType's except that the QuickStart result field is
     * read.
     */
    private void applyQuickStart(String networkType, String lanIp, String lanMask, String wanType, String wanIp, String wanMask,
            String wanGateway, String wanDnsMaster, String wanDnsSlave, String pppoeAccount, String pppoePassword,
            String wifiName, String wifiPassword, String wifiName5g, String wifiPassword5g) {
        // 2.设置向导
        boolean useEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.setQuickStart(useEncryption, RouterSession.getInstance().buildRequestUrl("QuickStart.asp"),
                RouterSession.getInstance().wrapRemoteParams("QuickStart.asp",
                        SettingGuideSetModel.getRequestParamsString(useEncryption, networkType, lanIp, lanMask, wanType,
                                wanIp, wanMask, wanGateway, wanDnsMaster, wanDnsSlave, pppoeAccount, pppoePassword,
                                wifiName, wifiPassword, wifiName5g, wifiPassword5g)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object result) {
                        view.hideLoading();
                        if (resultCode == NetHelper.NetCode_OK) {
                            SettingGuideSetModel.Response response = (SettingGuideSetModel.Response) result;
                            if ("1".equals(response.getRetQuickStartresult().getQuickStart())) {
                                LoginStatusModel.ResponseBean loginStatus = RouterSession.getInstance().getLoginStatus();
                                String mac = loginStatus == null ? null : loginStatus.getMAC();
                                if ((TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) && RouterSession.getInstance().getRouterInfo() != null) {
                                    mac = RouterSession.getInstance().getRouterInfo().getMAC();
                                }
                                AppPreferences.getInstance().setAdminPasswordSet(mac, true);
                                callback.onCancelled();
                            } else {
                                callback.onConfirm();
                            }
                        } else {
                            callback.onConfirm();
                        }
                    }
                });
    }
}
