/*
 * Reads and changes the guest network settings, choosing the transport by URL. The device command
 * URL goes through NetHelper's executePostCommand; any other URL is sent with
 * HttpUtils.getUrlWithQuery. In both cases the body is parsed into the same response model under
 * the same response key, so callers get the same result whichever route is used.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.VistorNetworkGetModel;
import com.quarinor.zlapp.models.router.VistorNetworkSetModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * 访客相关接口
 */
public class GuestNetworkApi extends NetHelper {

    /**
     * 获取访客网络信息
     *
     * @param decrypt  返回数据是否解密
     * @param url      请求 URL
     * @param params   请求参数
     * @param callback 回调
     */
    public static void requestGuestNetworkInfo(final boolean decrypt, String url, String params,
                                               final ResultCallback callback) {
        // Only an exact string match with ServiceUrls.deviceCommandUrl takes the command route;
        // every other URL falls through to the query request below.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, decrypt, "retGuestNetworkInfo",
                    new TypeToken<VistorNetworkGetModel.Response>() {
                    }, callback
            );
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // doSuccessInfo gets the raw body, the decrypt flag, the key
                    // "retGuestNetworkInfo" and the target type, which match the command branch
                    // above.
                    doSuccessInfo(result, decrypt, "retGuestNetworkInfo",
                            new TypeToken<VistorNetworkGetModel.Response>() {
                            }, callback
                    );
                }

                @Override
                public void onFail(String errorInfo) {
                    // The error text is dropped; the caller only sees NetCode_Fail with null data.
                    // A timeout is reported separately as NetCode_Timeout.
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
     * 设置访客网络
     *
     * @param decrypt  返回数据是否解密
     * @param url      请求 URL
     * @param params   请求参数
     * @param callback 回调
     */
    public static void requestGuestNetworkSet(final boolean decrypt, String url, String params,
                                              final ResultCallback callback) {
        // Same split as the read request, but it parses into VistorNetworkSetModel.Response under
        // the key "retGuestNetworkresult".
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, params, decrypt, "retGuestNetworkresult",
                    new TypeToken<VistorNetworkSetModel.Response>() {
                    }, callback
            );
        } else {
            HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, decrypt, "retGuestNetworkresult",
                            new TypeToken<VistorNetworkSetModel.Response>() {
                            }, callback
                    );
                }

                @Override
                public void onFail(String errorInfo) {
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
