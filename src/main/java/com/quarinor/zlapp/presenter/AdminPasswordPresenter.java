/*
 * Changes the router admin password in two network round trips. changePassword validates the
 * input, fetches the current login status from alreadylogin.asp and compares Base64-encoded
 * passwords against it; saveCredentials then hands off to applyAdminSetup, which posts
 * routeradminsetup.asp. Outcomes reach the UI through the LoadingView spinner and the
 * CountdownCallback: onTick carries a validation or mismatch message, onStopped follows a
 * NetCode_Fail result or a rejected setup, onFinish any other result code, and onSuccess a
 * confirmed change. Shared state lives in the RouterSession singleton, whose login status is
 * replaced on each fetch and given the new encoded password on success. In remote mode the old
 * password comes from the router, not from the user.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminGetModel;
import com.quarinor.zlapp.models.router.SettingRouterAdminSetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.CountdownCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.UMengUtils;

public class AdminPasswordPresenter {
    private LoadingView view;
    private CountdownCallback callback;
    /**
     * Set only through enablePhysicalAdmin and never cleared on this instance; when true,
     * changePassword logs an extra start event.
     */
    private boolean physicalAdmin = false;

    public AdminPasswordPresenter(LoadingView view, CountdownCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    public void enablePhysicalAdmin() {
        this.physicalAdmin = true;
    }

    /**
     * Remote mode validates only the new password, because the old one is later taken from the
     * router; local mode validates both. A validator result of -1 means no error, and any other
     * value is passed to onTick, the same channel that carries the R.string messages below.
     */
    public void changePassword(final String oldPassword, final String newPassword) {
        final boolean remote = RouterSession.getInstance().isRemoteMode();
        int error = remote
            ? NetworkSettingsValidator.validatePassword(newPassword)
            : NetworkSettingsValidator.validateChangePassword(oldPassword, newPassword);
        if (error != -1) {
            callback.onTick(error);
        } else {
            view.showLoading(R.string.updating);
            if (physicalAdmin) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_ADMIN_MODIFY_START");
            }
            // 1. 获取管理员登录信息
            boolean useEncryption = RouterSession.getInstance().getWifiInfo() == null ? true
                    : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            // Step 1. Encryption defaults to true when no Wi-Fi info has been cached yet, and the
            // same flag is passed both to LoginApi and to the parameter builder so the two agree.
            LoginApi.getLoginStatus(useEncryption,
                    RouterSession.getInstance().buildRequestUrl("alreadylogin.asp"),
                    RouterSession.getInstance().wrapRemoteParams("alreadylogin.asp",
                            SettingRouterAdminGetModel.getRequestParamsString(useEncryption)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            if (resultCode == NetHelper.NetCode_OK) {
                                LoginStatusModel.Response response = (LoginStatusModel.Response) result;
                                // The fetched login status replaces the session's copy, so the
                                // comparisons below read the router's current password rather than
                                // an older cached one.
                                RouterSession.getInstance()
                                        .setLoginStatus(response.getRetLoginstatus());
                                // In remote mode the user typed no old password. A new password
                                // that encodes to the stored Base64 value is rejected as
                                // unchanged; otherwise the stored value is decoded and sent as the
                                // old password. Example: new password "abc" encodes to "YWJj"; if
                                // the session holds "YWJj", onTick(admin_pwd_not_same) fires and
                                // no setup request is sent.
                                if (remote && response != null) {
                                    String b64NewPassword = Base64Codec.encode(newPassword.getBytes());
                                    String b64LoginStatus = RouterSession.getInstance().getLoginStatus().getPASSWORD();
                                    if (b64NewPassword.equals(b64LoginStatus)) {
                                        view.hideLoading();
                                        callback.onTick(R.string.admin_pwd_not_same);
                                    } else {
                                        String realOldPassword = new String(
                                                Base64Codec.decode(response.getRetLoginstatus().getPASSWORD()));
                                        saveCredentials(realOldPassword, newPassword);
                                    }
                                } else {
                                    // Local mode checks the typed old password by encoding it and
                                    // comparing with the router's Base64 value, so nothing is
                                    // decoded here; a mismatch stops before any setup request and
                                    // logs a failure event.
                                    String b64OldPassword = Base64Codec.encode(oldPassword.getBytes());
                                    String b64LoginStatus = RouterSession.getInstance().getLoginStatus().getPASSWORD();
                                    if (b64OldPassword.equals(b64LoginStatus)) {
                                        saveCredentials(oldPassword, newPassword);
                                    } else {
                                        view.hideLoading();
                                        callback.onTick(R.string.old_pwd_error);
                                        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMM_MODIFY_FAIL_SPWERROR");
                                    }
                                }
                            } else if (resultCode == NetHelper.NetCode_Fail) {
                                view.hideLoading();
                                callback.onStopped();
                            } else {
                                view.hideLoading();
                                callback.onFinish();
                            }
                        }
                    });
        }
    }

    /**
     * Shows the saving message and reads the username from the session login status, which the
     * preceding fetch has just refreshed; it relies on setLoginStatus having run first.
     */
    private void saveCredentials(String oldPassword, final String newPassword) {
        view.showLoading(R.string.saving);
        String username = RouterSession.getInstance().getLoginStatus().getUSERNAME();
        applyAdminSetup(username, oldPassword, newPassword);
    }

    /**
     * Step 2, public so a caller that already knows username and old password can skip the
     * login-status check. The spinner is hidden before any outcome is reported.
     */
    public void applyAdminSetup(final String username, final String oldPassword, final String newPassword) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMM_MODIFY_START");
        boolean useEncryption = RouterSession.getInstance().getWifiInfo() == null ? true
                : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        // 2. 设置管理员信息
        RouterSettingRequests.setRouteAdmin(useEncryption,
                RouterSession.getInstance().buildRequestUrl("routeradminsetup.asp"),
                RouterSession.getInstance().wrapRemoteParams("routeradminsetup.asp",
                        SettingRouterAdminSetModel.getRequestParamsString(useEncryption, username, newPassword, oldPassword)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object result) {
                        view.hideLoading();
                        if (resultCode == NetHelper.NetCode_OK) {
                            SettingRouterAdminSetModel.Response response = (SettingRouterAdminSetModel.Response) result;
                            // Only a result string of exactly "1" counts as success; any other
                            // value goes to onStopped.
                            if ("1".equals(response.getRetRouteAdminSetupresult().getRouteAdminSetupresult())) {
                                // Credentials are stored keyed by MAC. The session MAC is
                                // preferred, with the cached router info MAC used when the session
                                // one is empty or all zeros; if neither gives a non-empty value
                                // the local save is skipped although the router change succeeded.
                                String mac = RouterSession.getInstance().getRouterMac();
                                SettingRouterInfoGetModel.ResponseBean routerInfoGetModel = RouterSession.getInstance().getRouterInfo();
                                // 没有有效 MAC 时改用路由信息里的 MAC
                                if (mac.isEmpty() || "00:00:00:00:00:00".equals(mac)) {
                                    if (routerInfoGetModel != null) {
                                        mac = routerInfoGetModel.getMAC();
                                    }
                                }
                                if (!TextUtils.isEmpty(mac)) {
                                    AppPreferences.getInstance().saveAdminCredentials(mac, username, newPassword);
                                }
                                // Keeping the session password Base64-encoded matches the form
                                // changePassword compares against, so a second change in the same
                                // session checks the new value.
                                RouterSession.getInstance().getLoginStatus().setPASSWORD(Base64Codec.encode(newPassword.getBytes()));
                                callback.onSuccess();
                                UMengUtils.logEvent(ZLApplication.getInstance(), "ADMM_MODIFY_SUCCESS");
                                // Returns early so the general failure event below is logged only
                                // on failure paths.
                                return;
                            } else {
                                callback.onStopped();
                            }
                        } else if (resultCode == NetHelper.NetCode_Fail) {
                            callback.onStopped();
                        } else {
                            callback.onFinish();
                            UMengUtils.logEvent(ZLApplication.getInstance(), "ADMM_MODIFY_FAIL_NOCALLBACK");
                        }
                        // Reached by every non-success branch, so each failure logs this general
                        // event in addition to any specific one.
                        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMM_MODIFY_FAIL");
                    }
                });
    }
}
