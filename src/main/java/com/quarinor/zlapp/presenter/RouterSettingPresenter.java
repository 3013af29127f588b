package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SingleCallback;

public class RouterSettingPresenter {
    private SingleCallback view;
    private LoadingView loadingView;

    public RouterSettingPresenter(SingleCallback singleCallback, LoadingView loadingView2) {
        view = singleCallback;
        loadingView = loadingView2;
    }

    /**
     * Does nothing at all, not even show the loading view, unless the router session is ready.
     */
    public void loadRouterSettings() {
        if (RouterSession.getInstance().isReady()) {
            loadingView.showLoading(R.string.loading);
            final boolean encrypt;
            // With no Wi-Fi info yet, encryption is assumed. Otherwise the flag follows what the
            // Wi-Fi info reports, and the same value picks both the request params and the
            // getSysInfo mode.
            if (RouterSession.getInstance().getWifiInfo() == null) {
                encrypt = true;
            } else {
                encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            }

            RouterSettingRequests.getSysInfo(encrypt,
                    RouterSession.getInstance().buildRequestUrl("parameterlist.asp"), RouterSession.getInstance().wrapParams("parameterlist.asp", SettingRouterInfoGetModel.getRequestParamsString(encrypt)), new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int code, Object object) {
                            loadingView.hideLoading();
                            // Only code 10 with system info present updates the session and calls
                            // onDone. Any other result just hides the loading view.
                            if (code == 10) {
                                SettingRouterInfoGetModel.Response responseModel = (SettingRouterInfoGetModel.Response) object;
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
