/*
 * Sends three kinds of status queries to a Wi-Fi device over HTTP GET and hands each result to a
 * NetHelper ResultCallback. The methods differ only in the response model. A success body goes to
 * doSuccessInfo with a TypeToken naming that model, while failures and timeouts are delivered
 * through callbackOnMainThread with a null payload.
 */
package com.quarinor.zlapp.manager;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.models.wifi.ExtendStatusGetModel;
import com.quarinor.zlapp.models.wifi.QueryOperationModeModel;
import com.quarinor.zlapp.models.wifi.RootApExtendStatusModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.utils.HttpUtils;

public class WifiStatusRequest extends NetHelper {
    /**
     * 获取re状态
     */
    public static void getRootApExtendStatus(final boolean isLocal, String url, String params, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The empty anonymous subclass keeps the generic type at runtime, so the body can
                // be parsed into RootApExtendStatusModel.Response; isLocal is passed on to that
                // parsing step.
                doSuccessInfo(response, isLocal, new TypeToken<RootApExtendStatusModel.Response>() {
                }, callback);
            }

            @Override
            public void onFail(String response) {
                // The failure body is discarded; callers see only NetCode_Fail and null.
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                // Timeouts get their own code, so callers can tell them apart from other failures.
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * 获取re信息
     */
    public static void getExtendStatus(final boolean isLocal, String url, String params, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Same pattern as above, parsed as ExtendStatusGetModel.Response.
                doSuccessInfo(response, isLocal, new TypeToken<ExtendStatusGetModel.Response>() {
                }, callback);
            }

            @Override
            public void onFail(String response) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * 获取工作模式
     */
    public static void getOperationMode(final boolean isLocal, String url, String params, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Same pattern again, parsed as QueryOperationModeModel.Response.
                doSuccessInfo(response, isLocal, new TypeToken<QueryOperationModeModel.Response>() {
                }, callback);
            }

            @Override
            public void onFail(String response) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }
}
