/*
 * Fetches data from the connected router and hands it to a SatRouterListCallback, with a
 * LoadingView shown during each request. Both methods choose whether to encrypt from the session's
 * wifi info. They build the URL and parameters from RouterSession using the same page name, and
 * hide the loading message on any result. One method stores the router's system info in the shared
 * RouterSession. The other passes the list of satellite routers to the view.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.net.SatRouterRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SatRouterListCallback;

public class RouterListPresenter {
    private SatRouterListCallback view;
    private LoadingView loadingView;

    public RouterListPresenter(SatRouterListCallback singleCallback, LoadingView loadingView) {
        view = singleCallback;
        this.loadingView = loadingView;
    }

    /**
     * Does nothing unless the session is ready: no loading message is shown and no callback is
     * made.
     */
    public void loadRouterSettings() {
        if (RouterSession.getInstance().isReady()) {
            loadingView.showLoading(R.string.loading);
            final boolean encrypt;
            // No wifi info means encrypt is true. Wifi info that reports no encryption support
            // gives false. loadSatRouterList uses the same rule.
            if (RouterSession.getInstance().getWifiInfo() == null) {
                encrypt = true;
            } else {
                encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            }

            // The URL and the wrapped parameters use the same page name, and the parameter string
            // is built for the chosen encrypt value so it matches the request.
            RouterSettingRequests.getSysInfo(encrypt,
                    RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                    RouterSession.getInstance().wrapParams("parameterlist.asp",
                            SettingRouterInfoGetModel.getRequestParamsString(encrypt)), new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int code, Object object) {
                            // The loading message is hidden before the code is checked, so it goes
                            // away on failures too.
                            loadingView.hideLoading();
                            if (code == NetHelper.NetCode_OK) {
                                SettingRouterInfoGetModel.Response responseModel = (SettingRouterInfoGetModel.Response) object;
                                // The system info is stored in RouterSession before the view is
                                // told. An OK reply without system info hides the loading message
                                // but does not notify the view.
                                if (responseModel.getRetSysInfo() != null) {
                                    RouterSession.getInstance().setRouterInfo(responseModel.getRetSysInfo());
                                    view.onLoading();
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Unlike loadRouterSettings, this does not check whether the session is ready; it always shows
     * loading and sends the request.
     */
    public void loadSatRouterList() {
        loadingView.showLoading(R.string.loading);
        final boolean encrypt;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            encrypt = true;
        } else {
            encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }

        SatRouterRequests.getSatRouterList(encrypt, RouterSession.getInstance().buildRequestUrl("SonRouterReListGet.asp"),
                RouterSession.getInstance().wrapParams("SonRouterReListGet.asp",
                        SatRouterListModel.getRequestParamsString(encrypt)), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object object) {
                        loadingView.hideLoading();
                        if (code == NetHelper.NetCode_OK) {
                            SatRouterListModel.Response responseModel = (SatRouterListModel.Response) object;
                            // The list taken from the reply's RetReListInfo goes to the view; any
                            // code other than OK is reported as onEmpty.
                            view.onRoutersLoaded(responseModel.getRetReListInfo().getReList());
                        } else {
                            view.onEmpty();
                        }
                    }
                });
    }
}
