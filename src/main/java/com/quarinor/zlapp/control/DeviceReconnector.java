/*
 * Makes one login-status request to the router and tells the callback whether a status came back;
 * it keeps no state, so each connect call is independent of the last.
 */
package com.quarinor.zlapp.control;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.control.callback.ReconnectCallback;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;

/**
 * One attempt to reach the device again after a reboot: the router's login status
 * (alreadylogin.asp) is asked for, and an answer with a status body counts as connected.
 */
public class DeviceReconnector {

    public void connect(final ReconnectCallback callback) {
        // Encryption is assumed on while no Wi-Fi info is known; otherwise the stored router's
        // capability decides, and the same flag shapes both the request parameters and how the
        // reply is read.
        boolean encrypt = RouterSession.getInstance().getWifiInfo() == null
                || RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        String apiName = "alreadylogin.asp";
        LoginApi.getLoginStatus(encrypt, RouterSession.getInstance().buildRequestUrl(apiName),
                RouterSession.getInstance().wrapRemoteParams(apiName,
                        LoginStatusModel.getRequestParamsString(encrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object object) {
                        // Only an OK result code is cast to a response; any other code leaves it
                        // null and ends in failure.
                        LoginStatusModel.Response response = resultCode == NetHelper.NetCode_OK
                                ? (LoginStatusModel.Response) object : null;
                        // A reply with no login-status value counts as failure even when the
                        // request itself succeeded.
                        if (response != null && response.getRetLoginstatus() != null) {
                            callback.onConnectSuccess();
                        } else {
                            callback.onConnectFailure();
                        }
                    }
                });
    }
}
