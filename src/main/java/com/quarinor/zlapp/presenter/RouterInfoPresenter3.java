/*
 * Loads router system info and then repeater (extend Wi-Fi) settings in sequence. loadRouterInfo
 * stores the parameterlist.asp result in RouterSession and, when present, chains into
 * loadExtendWifi, which passes the extendWifi.asp response to the ExtendWifiCallback only when its
 * error code is 0. Both calls do nothing unless the session reports ready, and failures only hide
 * the spinner.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.ExtendWifiGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.ExtendWifiCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;

public class RouterInfoPresenter3 {
    private ExtendWifiCallback extendView;
    private LoadingView view;

    public RouterInfoPresenter3(ExtendWifiCallback extendView, LoadingView view) {
        this.extendView = extendView;
        this.view = view;
    }

    /**
     * Step 1. The spinner is hidden before the chained call shows it again, so the view sees two
     * show/hide cycles when both requests run.
     */
    public void loadRouterInfo() {
        if (RouterSession.getInstance().isReady()) {
            view.showLoading(R.string.loading);
            boolean useEncryption = RouterSession.getInstance().getWifiInfo() == null ? true
                    : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            RouterSettingRequests.getSysInfo(useEncryption,
                    RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                    RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                            SettingRouterInfoGetModel.getRequestParamsString(useEncryption)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            view.hideLoading();
                            if (resultCode == NetHelper.NetCode_OK) {
                                SettingRouterInfoGetModel.Response response = (SettingRouterInfoGetModel.Response) result;
                                // Router info is cached and the second request sent only when
                                // present; presenters that fall back to the router info MAC read
                                // this cached object.
                                if (response.getRetSysInfo() != null) {
                                    RouterSession.getInstance().setRouterInfo(response.getRetSysInfo());
                                    loadExtendWifi();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Public, so it can also refresh the repeater settings alone without reloading router info.
     * Encryption defaults to true when no Wi-Fi info is cached.
     */
    public void loadExtendWifi() {
        if (RouterSession.getInstance().isReady()) {
            view.showLoading(R.string.loading);
            boolean useEncryption = RouterSession.getInstance().getWifiInfo() == null ? true
                    : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            // 2. 获取中继信息
            RouterSettingRequests.getExtendWifi(useEncryption,
                    RouterSession.getInstance().buildRequestUrl("extendWifi.asp"),
                    RouterSession.getInstance().wrapRemoteParams("extendWifi.asp",
                            ExtendWifiGetModel.getRequestParamsString(useEncryption)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            view.hideLoading();
                            if (resultCode == NetHelper.NetCode_OK) {
                                ExtendWifiGetModel.Response response = (ExtendWifiGetModel.Response) result;
                                // Only errCode 0 reaches the callback; any other code or network
                                // result leaves the view as it was once the spinner is hidden.
                                if (response.getErrCode() == 0) {
                                    extendView.onExtendWifiLoaded(response);
                                }
                            }
                        }
                    });
        }
    }
}
