/*
 * Loads the router list from the SonRouterReListGet.asp page and passes its ReList to a
 * SatRouterCallback. The LoadingView shows an indicator while the single request is in flight.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.SatRouterRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SatRouterCallback;

/**
 * 子路由列表业务逻辑
 *
 */

public class SatRouterListPresenter {

    private SatRouterCallback callback;

    private LoadingView view;

    /**
     * The view is used before the request is sent and the callback after it answers, so both must
     * be set for loadSatRouterList.
     */
    public SatRouterListPresenter(LoadingView view, SatRouterCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * 通过API获取子路由器列表
     */
    public void loadSatRouterList() {
        // The indicator is hidden first thing in the callback, on success and failure alike, so
        // each showLoading here is matched by one hideLoading.
        view.showLoading(R.string.loading);

        // Without stored wireless info, the request defaults to encrypted parameters.
        boolean needEncrypt;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            needEncrypt = true;
        } else {
            needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        SatRouterRequests.getSatRouterList(needEncrypt,
                RouterSession.getInstance().buildRequestUrl("SonRouterReListGet.asp"),
                RouterSession.getInstance().wrapRemoteParams("SonRouterReListGet.asp",
                        SatRouterListModel.getRequestParamsString(needEncrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        view.hideLoading();
                        // A non-OK code is reported by calling onLoading, with no data.
                        if (code == NetHelper.NetCode_OK) {
                            SatRouterListModel.Response data =
                                    (SatRouterListModel.Response) o;
                            callback.onRoutersLoaded(data.getRetReListInfo().getReList());
                        } else {
                            callback.onLoading();
                        }
                    }
                });
    }
}
