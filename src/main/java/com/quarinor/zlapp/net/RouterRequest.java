package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.OneKeyUpgradeModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * Sends one command to the router, directly (a GET with the query) or through the cloud when the
 * address is the remote command URL, and reports the parsed reply: code 10 with the response,
 * 11 on failure, 12 on timeout. The reply is the firmware-upgrade answer, the command this is
 * used for.
 */
public class RouterRequest extends NetHelper {

    public static void post(final boolean encrypt, String address, String params,
                            final callback.ResponseCallback responseCallback) {
        final ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                responseCallback.onResponse(code, data);
            }
        };
        final TypeToken<OneKeyUpgradeModel.Response> type = new TypeToken<OneKeyUpgradeModel.Response>() {
        };
        if (address.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(address, params, encrypt, OneKeyUpgradeModel.firstKey, type, resultCallback);
        } else {
            HttpUtils.getUrlWithQuery(address, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, encrypt, OneKeyUpgradeModel.firstKey, type, resultCallback);
                }

                @Override
                public void onFail(String errorMsg) {
                    callbackOnMainThread(resultCallback, 11, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(resultCallback, 12, null);
                }
            });
        }
    }
}
