/*
 * Reads and changes the router's Wi-Fi power level through the WIFIPower.asp endpoint and reports
 * to TimerActionCallback. Each call computes one encryption flag from RouterSession's Wi-Fi info,
 * true when none is cached, for both the request and its parameters, and hides the spinner as soon
 * as the reply arrives.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.WifiPowerGetModel;
import com.quarinor.zlapp.models.router.WifiPowerSetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TimerActionCallback;

public class WifiPowerPresenter {
    private LoadingView loadingView;
    private TimerActionCallback powerView;

    public WifiPowerPresenter(LoadingView loadingView, TimerActionCallback powerView) {
        this.loadingView = loadingView;
        this.powerView = powerView;
    }

    /**
     * On success the view gets the power count, the current level and the reboot-enable value in a
     * single onRange call.
     */
    public void loadWifiPower() {
        loadingView.showLoading(R.string.loading);
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        RouterSettingRequests.getWifiPower(flag,
                RouterSession.getInstance().buildRequestUrl("WIFIPower.asp"),
                RouterSession.getInstance().wrapRemoteParams("WIFIPower.asp", WifiPowerGetModel.getRequestParamsString(flag)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        loadingView.hideLoading();
                        if (retCode == NetHelper.NetCode_OK) {
                            WifiPowerGetModel.Response response = (WifiPowerGetModel.Response) obj;
                            if (response != null) {
                                WifiPowerGetModel.ResponseBean powerBean = response.getRetWIFIPowerInfo();
                                // Only the response is null-checked here. The bean's getters are
                                // called on whatever getRetWIFIPowerInfo returns.
                                powerView.onRange(powerBean.getWIFIPowerNum(),
                                        powerBean.getWIFIPowerLevel(),
                                        powerBean.getRebootEnable());
                            } else
                                powerView.onLoadFailed();
                        } else if (retCode == NetHelper.NetCode_Fail) {
                            // A failed call and a null response both give onLoadFailed. Any other
                            // return code, such as a timeout, gives onEnd instead.
                            powerView.onLoadFailed();
                        } else {
                            powerView.onEnd();
                        }
                    }
                });
    }

    /**
     * powerLevel is sent as it is. The reply is mapped to onSelect, onFinish or onStopped,
     * depending on the result and the return code.
     */
    public void setWifiPower( String powerLevel) {
        loadingView.showLoading(R.string.loading);
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        RouterSettingRequests.setWifiPower(flag,
                RouterSession.getInstance().buildRequestUrl("WIFIPower.asp"),
                RouterSession.getInstance().wrapRemoteParams("WIFIPower.asp", WifiPowerSetModel.getRequestParamsString(flag, powerLevel)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        loadingView.hideLoading();
                        if (retCode == NetHelper.NetCode_OK) {
                            WifiPowerSetModel.Response response = (WifiPowerSetModel.Response) obj;
                            if (response != null) {
                                WifiPowerSetModel.ResponseBean powerBean = response.getRetWIFIPowerResult();
                                // A result of 1 passes the router's wait timeout to onSelect, so
                                // the view knows how long to wait. A null bean or any other result
                                // gives onFinish, and a null response gives no callback.
                                if (powerBean != null && 1 == powerBean.getWIFIPowerResult()) {
                                    powerView.onSelect(powerBean.getWaitTimeout());
                                } else {
                                    powerView.onFinish();
                                }
                            }
                        } else if (retCode == NetHelper.NetCode_Fail) {
                            powerView.onFinish();
                        } else {
                            // A failed call gives onFinish, as a rejected setting does. Other
                            // return codes give onStopped.
                            powerView.onStopped();
                        }
                    }
                });
    }
}
