/*
 * Reads and writes the router's wifi on/off timer settings through two static calls that route
 * alike. When url equals ServiceUrls.deviceCommandUrl, the request goes to the inherited
 * executePostCommand with a result name and response type. Any other url is sent through
 * HttpUtils.getUrlWithQuery with params as the query, and a success body is handed to
 * doSuccessInfo. Failure and timeout report NetCode_Fail or NetCode_Timeout with null data through
 * callbackOnMainThread.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.WifiOnTimeRebootGetModel;
import com.quarinor.zlapp.models.router.WifiOnTimeRebootSetModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * WIFI开关定时
 */
public class WifiOnTimeRebootRequests extends NetHelper {
    /**
     * 获取路由器WIFI开关定时信息
     *
     * @param url         请求地址
     * @param forceUpdate 是否强制更新
     * @param params      参数
     * @param callback    回调
     */
    public static void getWifiOnTimeReboot(final boolean forceUpdate, final String url, final String params, final ResultCallback callback) {
        // url is compared with equals, so it must be non-null and match exactly to take the
        // command route.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, forceUpdate, "retWIFITimeSwitchInfo", new TypeToken<WifiOnTimeRebootGetModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseString) {
                    // The anonymous TypeToken subclass keeps the generic Response type at runtime
                    // so Gson can build that class from the body.
                    doSuccessInfo(responseString, forceUpdate, new TypeToken<WifiOnTimeRebootGetModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String cause) {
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
     * 配置路由器WIFI开关定时信息
     *
     * @param url         请求地址
     * @param forceUpdate 是否强制更新
     * @param params      参数
     * @param callback    回调
     */
    public static void setWifiOnTimeReboot(final boolean forceUpdate, final String url, final String params, final ResultCallback callback) {
        // Same routing as getWifiOnTimeReboot but with the set result name and model; the other
        // route also uses getUrlWithQuery.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, forceUpdate, "retWIFITimeSwitchResult", new TypeToken<WifiOnTimeRebootSetModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String responseString) {
                    doSuccessInfo(responseString, forceUpdate, new TypeToken<WifiOnTimeRebootSetModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String cause) {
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
