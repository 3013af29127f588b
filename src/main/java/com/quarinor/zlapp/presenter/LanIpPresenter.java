package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.router.SettingLanIPSetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SwitchCallback;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.UMengUtils;

/**
 * Manages LAN IP address configuration persistence. <p> This presenter centralizes:
 * <ul>
 * <li>Input validation delegation to {@link NetworkSettingsValidator}</li>
 * <li>Router API invocation via {@link RouterSettingRequests}</li>
 * <li>Analytics event logging through {@link UMengUtils}</li>
 * <li>Retrieving current LAN configuration from {@link RouterSession}</li>
 * </ul>
 *
 */
public class LanIpPresenter {

    private SwitchCallback callback;
    private LoadingView view;

    /**
     * Constructs presenter with dependency injection for loading views.
     *
     * @param view UI component providing loading states
     * @param callback Result handler for save operation
     */
    public LanIpPresenter(LoadingView view, SwitchCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * Validates the LAN IP address, or saves it to the router configuration when {@code save} is
     * true.
     *
     * @param ipAddress New IP address entered by user
     * @param save Triggers immediate save operation when true
     */
    public void setLanIp(String ipAddress, boolean save) {
        // With save false no request is sent; only validation runs. The current LAN IP is passed
        // so the new address can be checked against it. -1 means no error, and any other value
        // goes to onLevelChanged.
        if (!save) {
            int errorType = NetworkSettingsValidator.validateLanIp(ipAddress, getLanIp());
            if (errorType != -1) {
                this.callback.onLevelChange(errorType);
            } else {
                // Valid input only hands the reboot-waiting message id to the callback. Saving
                // needs a second call with save true.
                this.callback.onModeChange(R.string.reboot_waiting_restore);
            }
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "LAN_MODIFY_START");
            view.showLoading(R.string.saving);
            // isCluster defaults to true when no WiFi info is cached; otherwise it follows
            // isSupportEncryption. The same flag goes to both the request call and the parameter
            // builder, so the two always agree.
            boolean isCluster;
            if (null == RouterSession.getInstance().getWifiInfo()) {
                isCluster = true;
            } else {
                isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            }
            RouterSettingRequests.setLanIp(isCluster,
                    RouterSession.getInstance().buildRequestUrl("LANIP.asp"),
                    RouterSession.getInstance().wrapRemoteParams(
                            "LANIP.asp", SettingLanIPSetModel.getRequestParamsString(isCluster, ipAddress)),
                    new NetHelper.ResultCallback() {

                        @Override
                        public void onResult(int code, Object result) {
                            // Only code 10 carries a parsed response. A LANIPresult of "1" is the
                            // only path that returns early, so it is the only path that skips the
                            // fail event below. A rejection and code 11 both go to onStart, and
                            // any other code goes to onEnd.
                            if (code == NetHelper.NetCode_OK) {
                                SettingLanIPSetModel.Response response = (SettingLanIPSetModel.Response) result;
                                if ("1".equals(response.getRetLANIPresult().getLANIPresult())) {
                                    // onSelect receives the reboot timeout reported by the router.
                                    callback.onSelect(response.getRetLANIPresult().getRebootTimeout());
                                    view.hideLoading();
                                    UMengUtils.logEvent(ZLApplication.getInstance(), "LAN_MODIFY_SUCCESS");
                                    return;
                                } else {
                                    callback.onOn();
                                    view.hideLoading();
                                }
                            } else if (code == NetHelper.NetCode_Fail) {
                                callback.onOn();
                                view.hideLoading();
                            } else {
                                callback.onEnd();
                                view.hideLoading();
                            }
                            UMengUtils.logEvent(ZLApplication.getInstance(), "LAN_MODIFY_FAIL");
                        }
                    });
        }
    }

    /**
     * Retrieves currently cached LAN IP address from session.
     *
     * @return Active LAN IP string or empty string when unavailable
     */
    public String getLanIp() {
        // Without cached router info this yields an empty string, which is then what the validator
        // compares against.
        SettingRouterInfoGetModel.ResponseBean bean = RouterSession.getInstance().getRouterInfo();
        return bean != null ? bean.getLANIP() : "";
    }
}
