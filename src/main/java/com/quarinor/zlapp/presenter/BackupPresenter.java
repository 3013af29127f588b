/*
 * Collects a router's current Wi-Fi, admin login and WAN settings into one BackupObj and saves it
 * in AppPreferences under a key built from the router's MAC. startBackup copies the Wi-Fi fields
 * from the RouterSession and asks the router for its login status; on success it calls
 * fetchNetworkType, which fetches the network type settings and completes the object. Both steps
 * share the backupInfo field. Every failure or unready session ends in the callback's onQuit,
 * while onPaused is sent only after the save.
 */
package com.quarinor.zlapp.presenter;

import android.os.Handler;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.custom.BackupObj;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SettingsView;
import com.quarinor.zlapp.presenter.view.TwoStepCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.UMengUtils;

public class BackupPresenter {
    private LoadingView view;

    private TwoStepCallback callback;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * presenter; the delayed result in fetchNetworkType runs there.
     */
    private Handler handler;

    /**
     * Filled in across two router replies. Each startBackup replaces it with a new object, so the
     * second step writes into the latest one.
     */
    private BackupObj backupInfo;

    public BackupPresenter(LoadingView view, TwoStepCallback callback) {
        this.view = view;
        this.callback = callback;
        this.handler = new Handler();
    }

    /**
     * For the old settings screen: a saved backup is its onBackupSuccess, any failure its
     * onBackupFail.
     */
    public BackupPresenter(LoadingView view, final SettingsView settingsView) {
        this(view, new TwoStepCallback() {
            @Override
            public void onPaused() {
                settingsView.onBackupSuccess();
            }

            @Override
            public void onQuit() {
                settingsView.onBackupFail();
            }
        });
    }

    /**
     * When the session is not ready, nothing is sent to the router: it reports onQuit and a
     * failure event without showing the loading view. Otherwise the loading view stays up until
     * fetchNetworkType finishes or the login-status step fails.
     */
    public void startBackup() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_START");
        if (RouterSession.getInstance().isReady()) {
            view.showLoading(R.string.backuping);
            backupInfo = new BackupObj();
            SettingWifiInfoGetModel.ResponseBean info = RouterSession.getInstance().getWifiInfo();
            backupInfo.setSmartConn(info.getSmartConn());
            backupInfo.setSsid(info.getSSID());
            backupInfo.setPassword(info.getPassword_24G());
            backupInfo.setStatus(info.getSTATUS());
            backupInfo.setSsid5g(info.getSSID_5G());
            backupInfo.setPassword5g(info.getPassword_5G());
            backupInfo.setStatus5g(info.getSTATUS_5G());
            // The same encryption flag goes to both the parameter builder and LoginApi, so both
            // see the router's setting.
            boolean isSupportEncryption = info.isSupportEncryption();
            String loginStatusApiName = "alreadylogin.asp";
            String loginStatusUrl = RouterSession.getInstance().buildRequestUrl(loginStatusApiName);
            String loginStatusRequest = RouterSession.getInstance().wrapRemoteParams(loginStatusApiName,
                    LoginStatusModel.getRequestParamsString(isSupportEncryption));
            LoginApi.getLoginStatus(isSupportEncryption, loginStatusUrl, loginStatusRequest, new NetHelper.ResultCallback() {
                @Override
                public void onResult(int resultCode, Object object) {
                    if (resultCode == NetHelper.NetCode_OK) {
                        LoginStatusModel.Response response = (LoginStatusModel.Response) object;
                        // A reply without a login-status part counts as a failure, the same as a
                        // network error.
                        if (response == null || response.getRetLoginstatus() == null) {
                            callback.onQuit();
                            view.hideLoading();
                        } else {
                            // The admin credentials come from the login-status reply, not from the
                            // session.
                            backupInfo.setAdminName(response.getRetLoginstatus().getUSERNAME());
                            backupInfo.setAdminPwd(response.getRetLoginstatus().getPASSWORD());
                            fetchNetworkType();
                        }
                    } else {
                        callback.onQuit();
                        view.hideLoading();
                    }
                }
            });
        } else {
            callback.onQuit();
            UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_FAIL");
        }
    }

    /**
     * Checks the session again because it runs after an asynchronous reply, and rereads the
     * encryption flag from the current Wi-Fi info.
     */
    private void fetchNetworkType() {
        if (RouterSession.getInstance().isReady()) {

            boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            String settingNetworkTypeGetApiName = "networktype.asp";
            String settingNetworkTypeUrl = RouterSession.getInstance().buildRequestUrl(settingNetworkTypeGetApiName);
            String networkTypeGetRequest = RouterSession.getInstance().wrapRemoteParams(settingNetworkTypeGetApiName,
                    SettingNetworkTypeGetModel.getRequestParamsString(isSupportEncryption));
            RouterSettingRequests.getNetworkType(isSupportEncryption, settingNetworkTypeUrl, networkTypeGetRequest,
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(final int resultCode, final Object object) {
                            // Every outcome, success or not, is handled 500 ms later on the
                            // handler's thread, where the loading view is hidden before the result
                            // is reported.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.hideLoading();
                                    if (resultCode == NetHelper.NetCode_OK) {
                                        SettingNetworkTypeGetModel.Response response =
                                                (SettingNetworkTypeGetModel.Response) object;
                                        // Missing network-type info is treated as a failure, and
                                        // nothing is saved.
                                        if (response == null || response.getRetNetworkTypeInfo() == null) {
                                            callback.onQuit();
                                        } else {
                                            backupInfo.setNetworkType(response.getRetNetworkTypeInfo().getNetworkType());
                                            backupInfo.setSpecialPPPOE(response.getRetNetworkTypeInfo().getSpecialPPPOE());
                                            backupInfo.setPPPOEUsername(response.getRetNetworkTypeInfo().getPPPOEUsername());
                                            backupInfo.setPPPOEPassword(response.getRetNetworkTypeInfo().getPPPOEPassword());
                                            backupInfo.setWanIp(response.getRetNetworkTypeInfo().getWanIp());
                                            backupInfo.setWanSubnetMask(response.getRetNetworkTypeInfo().getWanSubnetMask());
                                            backupInfo.setWanGateWay(response.getRetNetworkTypeInfo().getWanGateWay());
                                            backupInfo.setWanDns1(response.getRetNetworkTypeInfo().getWanDns1());
                                            backupInfo.setWanDns2(response.getRetNetworkTypeInfo().getWanDns2());
                                            // The key is "backup_info." followed by the MAC from
                                            // the session's login status, so each router gets its
                                            // own key and a later backup of the same router reuses
                                            // it.
                                            String backUpKey = String.format("%s.%s",
                                                    "backup_info",
                                                    RouterSession.getInstance().getLoginStatus().getMAC());
                                            AppPreferences.getInstance().putObject(backUpKey, backupInfo);
                                            // onPaused is the success signal and is sent only
                                            // after the object is saved.
                                            callback.onPaused();
                                        }
                                    } else {
                                        callback.onQuit();
                                    }
                                }
                            }, 500L);
                        }
                    });
        } else {
            callback.onQuit();
        }
    }
}
