/*
 * Sends one-shot maintenance commands to the router (reboot, restore to defaults and an update
 * check) as asynchronous requests built from the RouterSession singleton's URL and parameter
 * wrappers. Reboot and reset show a loading indicator and hide it when the callback fires. They
 * turn the router's answer into a TimerCallback call, logging a start event before the request and
 * a success or failure event after it. The wifi info cached in RouterSession decides whether
 * request parameters are built in the encrypted format.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.OneKeyRebootModel;
import com.quarinor.zlapp.models.router.OneKeyResetModel;
import com.quarinor.zlapp.models.router.OneKeySendVersionCheckCommandModel;
import com.quarinor.zlapp.net.RouterApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TimerCallback;
import com.quarinor.zlapp.utils.UMengUtils;

public class RouterMaintenancePresenter {

    private static final String TAG = "SettingsPresenter";
    public LoadingView view;
    private TimerCallback listener;

    public RouterMaintenancePresenter(LoadingView view, TimerCallback listener) {
        this.view = view;
        this.listener = listener;
    }

    public void reboot() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "REBOOT_START_CONFIRM");
        view.showLoading(R.string.loading);
        // With no wifi info cached yet, the request defaults to the encrypted format. The same
        // flag goes to both RouterApi and the parameter builder, so the two agree.
        boolean isEncrypt = RouterSession.getInstance().getWifiInfo() == null ? true
                : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        // The same page name is given to buildRequestUrl and wrapRemoteParams; the request and its
        // parameters are built for one page.
        RouterApi.reboot(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("reboot.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("reboot.asp", OneKeyRebootModel.getRequestParamsString(isEncrypt)),
                (returnCode, requestModel) -> {
                    // The indicator is hidden before any listener call, so it comes down on every
                    // outcome.
                    view.hideLoading();
                    // Only return code 10 has its model cast to OneKeyRebootModel.Response and
                    // read; the reboot result string must equal "1" for the success branch.
                    if (returnCode == 10) {
                        OneKeyRebootModel.Response response = (OneKeyRebootModel.Response) requestModel;
                        if ("1".equals(response.getRetRebootresult().getRebootresult())) {
                            // success
                            listener.onTick(response.getRetRebootresult().getRebootTimeout());
                            // The router's timeout is handed to onTick first, and the return below
                            // keeps the send-fail event from also being logged.
                            UMengUtils.logEvent(ZLApplication.getInstance(), "REBOOT_START_SEND_SUCCESS");
                            return;
                        } else {
                            // fail
                            listener.onRebootFailed();
                        }
                    } else if (returnCode == 11) {
                        // A router rejection and return code 11 both go to onRebootFailed; any other code
                        // goes to onReset.
                        listener.onRebootFailed();
                        // fail
                    } else {
                        listener.onReset();
                    }
                    // Reached by every path except the accepted one, including a rejected result
                    // and unknown return codes.
                    UMengUtils.logEvent(ZLApplication.getInstance(), "REBOOT_START_SEND_FAIL");
                });
    }

    /**
     * Same flow as reboot, but against loaddefault.asp. It reads the restore result instead and
     * logs RESET_* events; only the accepted path skips the send-fail event.
     */
    public void resetToDefault() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "RESET_START_CONFIRM");
        view.showLoading(R.string.loading);
        boolean isEncrypt = RouterSession.getInstance().getWifiInfo() == null ? true
                : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterApi.resetToDefault(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("loaddefault.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("loaddefault.asp", OneKeyResetModel.getRequestParamsString(isEncrypt)),
                (returnCode, requestModel) -> {
                    view.hideLoading();
                    if (returnCode == 10) {
                        OneKeyResetModel.Response response = (OneKeyResetModel.Response) requestModel;
                        // A result of "1" passes the reboot timeout to onTimeElapsed. A rejection
                        // and return code 11 go to onDone, and other codes go to
                        // onStopped.
                        if ("1".equals(response.getRetRestoreresult().getRestoreresult())) {
                            listener.onTimeElapsed(response.getRetRestoreresult().getRebootTimeout());
                            UMengUtils.logEvent(ZLApplication.getInstance(), "RESET_START_SEND_SUCCESS");
                            return;
                        } else {
                            listener.onDone();
                        }
                    } else if (returnCode == 11) {
                        listener.onDone();
                    } else {
                        listener.onStopped();
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance(), "RESET_START_SEND_FAIL");
                });
    }

    /**
     * Sends the update-check command without a loading indicator or any listener call. The
     * response is cast and read only when the return code is 10, and isEncrypt falls back to true
     * as in the other commands.
     */
    public void checkUpdate() {
        boolean isEncrypt = RouterSession.getInstance().getWifiInfo() == null ? true
                : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterApi.checkVersion(isEncrypt,
                RouterSession.getInstance().buildRequestUrl("UpdateCheck.asp"),
                RouterSession.getInstance().wrapRemoteParams("UpdateCheck.asp",
                        OneKeySendVersionCheckCommandModel.getRequestParamsString(isEncrypt)),
                (returnCode, requestModel) -> {
                    if (returnCode == 10) {
                        OneKeySendVersionCheckCommandModel.Response response = (OneKeySendVersionCheckCommandModel.Response) requestModel;
                        if ("1".equals(response.getRetUpdateCheckinfo().getUpdateCheck())) {
                            //路由器正在检查器版本更新
                        } else {
                            //路由器无法进行版本更新检测
                        }
                    }
                });
    }
}
