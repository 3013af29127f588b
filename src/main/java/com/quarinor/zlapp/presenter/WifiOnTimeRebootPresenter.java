/*
 * Reads and saves the router's timed Wi-Fi switch settings through the WIFITimeSwitch.asp endpoint
 * and reports the results to WifiRebootCallback. Both methods pick the encryption flag from
 * RouterSession's Wi-Fi info, falling back to true, and use it for the call and its parameters.
 * Unlike most presenters here, both callbacks branch on whether a response object exists rather
 * than on the return code.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.WifiOnTimeRebootGetModel;
import com.quarinor.zlapp.models.router.WifiOnTimeRebootSetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.WifiOnTimeRebootRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.WifiRebootCallback;

public class WifiOnTimeRebootPresenter {
    private LoadingView loadingView;
    private WifiRebootCallback rebootView;

    public WifiOnTimeRebootPresenter(LoadingView loadingView, WifiRebootCallback rebootView) {
        this.loadingView = loadingView;
        this.rebootView = rebootView;
    }

    /**
     * fakeFlag "0" shows the spinner, and any other value loads silently. In both cases fakeFlag
     * is also sent in the request parameters, and the callback always hides the spinner.
     */
    public void loadWifiOnTimeReboot( final String fakeFlag) {
        if ("0".equals(fakeFlag))
            loadingView.showLoading(R.string.loading);
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        WifiOnTimeRebootRequests.getWifiOnTimeReboot(
                flag,
                RouterSession.getInstance().buildRequestUrl("WIFITimeSwitch.asp"),
                RouterSession.getInstance().wrapRemoteParams("WIFITimeSwitch.asp", WifiOnTimeRebootGetModel.getRequestParamsString(flag, fakeFlag)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        loadingView.hideLoading();
                        // retCode is passed through in both branches, so the view decides success
                        // from it. A null response object yields a null bean rather than a
                        // separate error call.
                        if (obj != null) {
                            WifiOnTimeRebootGetModel.ResponseBean wBean = ((WifiOnTimeRebootGetModel.Response) obj).getRetWIFITimeSwitchInfo();
                            rebootView.onRebootLoaded(retCode, wBean);
                        } else {
                            rebootView.onRebootLoaded(retCode, null);
                        }
                    }
                });
    }

    /**
     * All settings are forwarded unchanged into WifiOnTimeRebootSetModel. The saving spinner shown
     * here is not hidden in the callback.
     */
    public void saveWifiOnTimeReboot( String wifiOnOff, int hours,String stime, String etime ,  String wifi5gOnOff, String wifi2gOnOff ) {
        loadingView.showLoading(R.string.saving);
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        WifiOnTimeRebootRequests.setWifiOnTimeReboot(
                flag,
                RouterSession.getInstance().buildRequestUrl("WIFITimeSwitch.asp"),
                RouterSession.getInstance().wrapRemoteParams("WIFITimeSwitch.asp",
                        WifiOnTimeRebootSetModel.getRequestParamsString(flag, wifiOnOff, hours, stime, etime, wifi5gOnOff, wifi2gOnOff)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        if (obj != null) {
                            WifiOnTimeRebootSetModel.Response wResponse = (WifiOnTimeRebootSetModel.Response) obj;
                            if (wResponse.getRetWIFITimeSwitchResult() != null) {
                                // Success is reported with the fixed code 10 instead of retCode.
                                // Every failure path forwards retCode with false; for example, a
                                // reply whose result is 0 gives onRebootToggled(retCode, false).
                                if (1 == wResponse.getRetWIFITimeSwitchResult().getWIFITimeSwitchResult()) {
                                    rebootView.onRebootToggled(10, true);
                                } else {
                                    rebootView.onRebootToggled(retCode, false);
                                }
                            } else {
                                rebootView.onRebootToggled(retCode, false);
                            }
                        } else {
                            rebootView.onRebootToggled(retCode, false);
                        }
                    }
                });
    }
}
