package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.GetLightModel;
import com.quarinor.zlapp.models.router.SetLightModel;
import com.quarinor.zlapp.net.LightNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ChannelView;
import com.quarinor.zlapp.presenter.view.LoadingView;

/**
 * Orchestrates operations for indicator light control. <p> This presenter centralizes:
 * <ul>
 * <li>Light status retrieval and update through {@link LightNet}</li>
 * <li>Request URL and parameter building via {@link RouterSession}</li>
 * <li>Operation result feedback through {@link ChannelView}</li>
 * <li>Progress indication via {@link LoadingView}</li>
 * </ul>
 *
 */
public class LightPresenter {

    private LoadingView view;
    private ChannelView callback;

    /**
     * Constructs presenter with dependency injection for UI components.
     *
     * @param view Progress indicator controller
     * @param callback Result handler for operations
     */
    public LightPresenter(LoadingView view, ChannelView callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * Fetches current light status from router hardware. Provides visual feedback through loading
     * indicator.
     */
    public void loadLightState() {
        view.showLoading(R.string.loading);
        // isCluster is true when no WiFi info is cached; otherwise it follows isSupportEncryption.
        // It selects the request and parameter format.
        boolean isCluster;
        if (null == RouterSession.getInstance().getWifiInfo()) {
            isCluster = true;
        } else {
            isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        LightNet.getLightOnOff(isCluster,
                RouterSession.getInstance().buildRequestUrl("lightOnOff.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "lightOnOff.asp", GetLightModel.getRequestParamsString(isCluster)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int code, Object result) {
                        // The cast runs only for code 10 with a non-null result. Every other
                        // outcome falls back to onInit, and loading is hidden on both paths.
                        if (code == NetHelper.NetCode_OK && null != result) {
                            GetLightModel.Response response = (GetLightModel.Response) result;
                            callback.onChannelSelected(response.getRetlightOnOffInfo().getLightOnOff());
                        } else {
                            callback.onInit();
                        }
                        view.hideLoading();
                    }
                });
    }

    /**
     * Sends light state command to router hardware. Provides visual feedback through loading
     * indicator.
     *
     * @param status Desired light state
     */
    public void setLight(final int status) {
        view.showLoading(R.string.loading);
        // Same isCluster rule as loadLightState: true unless cached WiFi info says otherwise.
        boolean isCluster;
        if (null == RouterSession.getInstance().getWifiInfo()) {
            isCluster = true;
        } else {
            isCluster = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        LightNet.setLightOnOff(isCluster,
                RouterSession.getInstance().buildRequestUrl("lightOnOff.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "lightOnOff.asp", SetLightModel.getRequestParamsString(status, isCluster)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int code, Object result) {
                        // The requested status is passed back on both paths. On success it goes
                        // alongside the router's result; on failure it is the only value given to
                        // onLevelChanged.
                        if (code == NetHelper.NetCode_OK && null != result) {
                            SetLightModel.Response response = (SetLightModel.Response) result;
                            callback.onRangeChanged(response.getRetlightOnOffResult().getLightOnOffResult(),
                                    status);
                        } else {
                            callback.onLevelChanged(status);
                        }
                        view.hideLoading();
                    }
                });
    }
}
