/*
 * Reads and sets the wireless channel. When url equals ServiceUrls.deviceCommandUrl, params go
 * through executePostCommand; any other url gets a GET with params as the query. Both routes pass
 * the same response key and model type, and the encrypted flag is forwarded unchanged. HTTP
 * failure and timeout become NetCode_Fail and NetCode_Timeout with null data.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.WirelessChannelGetModel;
import com.quarinor.zlapp.models.router.WirelessChannelSetModel;
import com.quarinor.zlapp.utils.HttpUtils;

public class WirelessChannelApi extends NetHelper {
    /**
     * Decodes with key "retWlessChInfo" into WirelessChannelGetModel.Response on both routes. url
     * must be non-null, because url.equals runs before any request.
     */
    public static void getWirelessChannelInfo(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, encrypted, "retWlessChInfo",
                    new TypeToken<WirelessChannelGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    doSuccessInfo(responseBody, encrypted, "retWlessChInfo",
                            new TypeToken<WirelessChannelGetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String responseBody) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Uses the same routing as getWirelessChannelInfo with key "retWlessChresult" and
     * WirelessChannelSetModel.Response. Changing the key or model in only one branch would make
     * the two transports hand callers different result types.
     */
    public static void setWirelessChannel(final boolean encrypted, String url, String params,
            final ResultCallback callback) {

        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, encrypted, "retWlessChresult",
                    new TypeToken<WirelessChannelSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    doSuccessInfo(responseBody, encrypted, "retWlessChresult",
                            new TypeToken<WirelessChannelSetModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String responseBody) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }
}
