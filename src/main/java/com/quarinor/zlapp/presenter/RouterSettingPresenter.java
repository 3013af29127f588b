/*
 * Handles router settings for two kinds of screen, chosen by constructor. The first constructor
 * takes a SingleCallback and a LoadingView, and is used to load the router's system info into
 * RouterSession. The second takes a SettingsView and a NetworkStatusView, which also serves as the
 * loading view. It handles reboot and factory reset by passing them to a new
 * RouterMaintenancePresenter. That presenter's TimerCallback events are translated into
 * SettingsView results.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.NetworkStatusView;
import com.quarinor.zlapp.presenter.view.SettingsView;
import com.quarinor.zlapp.presenter.view.SingleCallback;
import com.quarinor.zlapp.presenter.view.TimerCallback;

public class RouterSettingPresenter {
    /**
     * Set only by the first constructor; loadRouterSettings reports success here.
     */
    private SingleCallback view;
    private LoadingView loadingView;
    /** The old settings screen's loading state, which it also shows and hides itself. */
    public NetworkStatusView networkStatusView;
    /**
     * Set only by the second constructor; the reboot and reset results go here.
     */
    private SettingsView settingsView;

    public RouterSettingPresenter(SingleCallback singleCallback, LoadingView loadingView) {
        view = singleCallback;
        this.loadingView = loadingView;
    }

    /**
     * For the old settings screen: reboot and factory reset, with results told to SettingsView.
     */
    public RouterSettingPresenter(SettingsView settingsView, NetworkStatusView networkStatusView) {
        this.settingsView = settingsView;
        this.networkStatusView = networkStatusView;
        // This assignment shows that NetworkStatusView is a LoadingView, so loadRouterSettings
        // shows and hides its message on the same object.
        loadingView = networkStatusView;
    }

    /**
     * The same reboot request as RouterMaintenancePresenter; success reconnects, a refusal fails
     * and no answer times out.
     */
    public void rebootRouter() {
        // Each call builds a fresh RouterMaintenancePresenter; this class keeps nothing between
        // calls.
        new RouterMaintenancePresenter(networkStatusView, maintenanceResults()).reboot();
    }

    /**
     * The same factory reset request as RouterMaintenancePresenter, told the same way as reboot.
     */
    public void resetRouter() {
        new RouterMaintenancePresenter(networkStatusView, maintenanceResults()).resetToDefault();
    }

    /**
     * Maps maintenance events to SettingsView calls: onTick becomes onRebootSuccess and
     * onTimeElapsed becomes onResetSuccess. Their elapsed and total values are dropped.
     */
    private TimerCallback maintenanceResults() {
        return new TimerCallback() {
            @Override
            public void onRebootFailed() {
                settingsView.onRequestFail();
            }

            @Override
            public void onTick(int elapsed) {
                settingsView.onRebootSuccess();
            }

            @Override
            public void onTimeElapsed(int total) {
                settingsView.onResetSuccess();
            }

            // onDone is reported as a failure, the same way as onRebootFailed.
            @Override
            public void onDone() {
                settingsView.onRequestFail();
            }

            @Override
            public void onReset() {
                // onReset and onStopped are both reported as a timeout.
                settingsView.onRequestTimeout();
            }

            @Override
            public void onStopped() {
                settingsView.onRequestTimeout();
            }
        };
    }

    /**
     * Same request and encryption rule as RouterListPresenter.loadRouterSettings; nothing is sent
     * when the session is not ready.
     */
    public void loadRouterSettings() {
        if (RouterSession.getInstance().isReady()) {
            loadingView.showLoading(R.string.loading);
            final boolean encrypt;
            if (RouterSession.getInstance().getWifiInfo() == null) {
                encrypt = true;
            } else {
                encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            }

            RouterSettingRequests.getSysInfo(encrypt,
                    RouterSession.getInstance().buildRequestUrl("parameterlist.asp"), RouterSession.getInstance().wrapParams("parameterlist.asp", SettingRouterInfoGetModel.getRequestParamsString(encrypt)), new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int code, Object object) {
                            // The loading message is hidden whatever the code, before the result
                            // is checked.
                            loadingView.hideLoading();
                            if (code == NetHelper.NetCode_OK) {
                                SettingRouterInfoGetModel.Response responseModel = (SettingRouterInfoGetModel.Response) object;
                                // The view's onDone runs only when the reply is OK and carries
                                // system info, after that info is stored in RouterSession.
                                if (responseModel.getRetSysInfo() != null) {
                                    RouterSession.getInstance().setRouterInfo(responseModel.getRetSysInfo());
                                    view.onDone();
                                }
                            }
                        }
                    });
        }
    }
}
