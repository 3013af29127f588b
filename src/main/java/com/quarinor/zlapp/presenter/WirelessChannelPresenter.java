/*
 * Loads and saves the router's wireless channel settings through the wirelesschannelsetup.asp
 * endpoint. Results go to GenericResultCallback, tagged with request code 1 for the load and 2 for
 * the save. Both requests take their encryption flag from RouterSession's Wi-Fi info, true when
 * none is cached. The save also logs named events through UMengUtils: one before sending, and one
 * success or failure event for each reply.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.WirelessChannelGetModel;
import com.quarinor.zlapp.models.router.WirelessChannelSetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.WirelessChannelApi;
import com.quarinor.zlapp.presenter.view.GenericResultCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.LinkedHashMap;

public class WirelessChannelPresenter{
    private LoadingView loadingView;
    private GenericResultCallback channelView;

    public WirelessChannelPresenter(LoadingView loadingView, GenericResultCallback channelView) {
        this.loadingView = loadingView;
        this.channelView = channelView;
    }

    /**
     * The load does no parsing of its own. On success the raw response goes to the view, with -1
     * as the third argument because there is no timeout to report.
     */
    public void loadWirelessChannel() {
        loadingView.showLoading(R.string.loading);
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        WirelessChannelApi.getWirelessChannelInfo(
                flag,
                RouterSession.getInstance().buildRequestUrl("wirelesschannelsetup.asp"),
                RouterSession.getInstance().wrapRemoteParams("wirelesschannelsetup.asp", WirelessChannelGetModel.getRequestParamsString(flag)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        loadingView.hideLoading();
                        if (retCode == NetHelper.NetCode_OK) {
                            WirelessChannelGetModel.Response gResponse = (WirelessChannelGetModel.Response) obj;
                            // The response is forwarded even when it is null, so the view must
                            // check it.
                            channelView.notifyResult(1, gResponse, -1);
                        } else if (retCode == NetHelper.NetCode_Fail) {
                            loadingView.hideLoading();
                            // A failed call is reported as notifyError with "fail". Any other
                            // non-OK code is reported as notifyFailure with "timeout", both under
                            // request code 1.
                            channelView.notifyError(1, "fail");
                        } else {
                            loadingView.hideLoading();
                            channelView.notifyFailure(1, "timeout");
                        }
                    }
                });
    }

    /**
     * params is sent as an ordered map to WirelessChannelSetModel, which builds the request string
     * from it. The confirm event is logged before the spinner appears.
     */
    public void setWirelessChannel(LinkedHashMap<String,String> params) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "CHANNEL_SET_CONFIRM");
        loadingView.showLoading(R.string.saving_success);
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        WirelessChannelApi.setWirelessChannel(
                flag,
                RouterSession.getInstance().buildRequestUrl("wirelesschannelsetup.asp"),
                RouterSession.getInstance().wrapRemoteParams("wirelesschannelsetup.asp", WirelessChannelSetModel.getRequestParamsString(flag, params)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errCode, Object obj) {
                        loadingView.hideLoading();
                        if (errCode == NetHelper.NetCode_OK) {
                            WirelessChannelSetModel.Response sResponse = (WirelessChannelSetModel.Response)obj;
                            // A result of 1 reports "ok" with the router's reboot timeout, then
                            // logs the success event. Any other result, a failed call or another
                            // code reports an error under code 2 and logs the failure event.
                            if (1 == sResponse.getRetWlessChresult().getWlessChresult()) {
                                channelView.notifyResult(2, "ok", sResponse.getRetWlessChresult().getRebootTimeout());
                                UMengUtils.logEvent(ZLApplication.getInstance(), "CHANNEL_SET_SEND_SUCCESS");
                            } else {
                                channelView.notifyError(2, "fail");
                                UMengUtils.logEvent(ZLApplication.getInstance(), "CHANNEL_SET_SEND_FAIL");
                            }
                        } else if (errCode == NetHelper.NetCode_Fail) {
                            channelView.notifyError(2, "fail");
                            UMengUtils.logEvent(ZLApplication.getInstance(), "CHANNEL_SET_SEND_FAIL");
                        } else {
                            channelView.notifyFailure(2, "timeout");
                            UMengUtils.logEvent(ZLApplication.getInstance(), "CHANNEL_SET_SEND_FAIL");
                        }
                    }
                });
    }

}
