/*
 * Reads and sets wireless-expansion settings and reads the AP list, each with a GET to the
 * caller's url and params as the query. None of the three methods checks
 * ServiceUrls.deviceCommandUrl, so every url takes the GET route. A successful body goes to the
 * doSuccessInfo overload that takes no key strings, only the encrypted flag, the model's TypeToken
 * and the callback.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.router.WirelessExapndSetModel;
import com.quarinor.zlapp.models.router.WirelessExpandModel;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.constants.ServiceUrls;

public class WirelessExpandApi extends NetHelper {
    /**
     * Decodes the reply into WirelessExpandModel.Response. Failure and timeout report null data
     * with NetCode_Fail or NetCode_Timeout.
     */
    public static void getWirelessExpand(final boolean encrypted, String url, String params,
            final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                doSuccessInfo(responseBody, encrypted, new TypeToken<WirelessExpandModel.Response>() {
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

    /**
     * Same flow as getWirelessExpand, but the result type is WirelessExapndSetModel.Response, and
     * that class name must be kept exactly as spelled.
     */
    public static void setWirelessExpand(final boolean encrypted, String url, String params,
            final ResultCallback callback) {

        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                doSuccessInfo(responseBody, encrypted, new TypeToken<WirelessExapndSetModel.Response>() {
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

    /**
     * Decodes into ApModel.Response. The encrypted flag is passed straight to doSuccessInfo and is
     * not read here.
     */
    public static void getApList(final boolean encrypted, String url, String params, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                doSuccessInfo(responseBody, encrypted, new TypeToken<ApModel.Response>() {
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
