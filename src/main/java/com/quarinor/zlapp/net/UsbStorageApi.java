/*
 * Requests USB storage information, mount results and operation results from the router, and
 * passes each parsed model to a ResultCallback through callbackOnMainThread. All three methods use
 * the same GET-with-query request and the same success pipeline: optionally decrypt the body,
 * check that it is valid JSON, parse it with Gson into the target type, and report NetCode_OK. Any
 * break in that chain reports NetCode_Fail with null data, and a timeout reports NetCode_Timeout.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.CryptoUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 *  Usb 存储设备相关接口
 */
public class UsbStorageApi extends NetHelper {

    /**
     * 请求存储信息
     *
     * @param decrypt  返回数据是否解密
     * @param url      请求 URL
     * @param params   请求参数
     * @param callback 回调
     */
    public static void requestStorageInfo(final boolean decrypt, String url, String params,
                                          final ResultCallback callback) {
        // A null body, JSON that isn't valid, or a null parse result all fall through to the
        // single NetCode_Fail call at the end of onSuccess.
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    if (decrypt) {
                        // Decryption runs before the JSON check, so when decrypt is true the check
                        // and the parse see the decrypted text, not the raw body.
                        result = CryptoUtils.decrypt(result, "YOUR_DECRYPT_KEY");
                    }
                    if (isJsonLegal(result)) {
                        // The anonymous TypeToken subclass carries the generic target type into
                        // GsonUtils.fromJson.
                        UsbStorageGetModel.ResponseBean responseBean = GsonUtils.fromJson(result,
                                new TypeToken<UsbStorageGetModel.ResponseBean>() {
                                });
                        if (responseBean != null) {
                            callbackOnMainThread(callback, NetCode_OK, responseBean);
                            // This return stops the method from also reaching the failure callback
                            // below, so the callback fires exactly once per response.
                            return;
                        }
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorInfo) {
                // The error text is not passed on; the caller only gets the code and null data.
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * 请求挂载结果
     *
     * @param decrypt  返回数据是否解密
     * @param url      请求 URL
     * @param params   请求参数
     * @param callback 回调
     */
    public static void requestOpenResult(final boolean decrypt, final String url, String params,
                                         final ResultCallback callback) {
        // Same pipeline as requestStorageInfo, but the body is parsed into
        // UsbStorageGetModel.OpenResult.
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    if (decrypt) {
                        result = CryptoUtils.decrypt(result, "YOUR_DECRYPT_KEY");
                    }
                    if (isJsonLegal(result)) {
                        UsbStorageGetModel.OpenResult openResult = GsonUtils.fromJson(result,
                                new TypeToken<UsbStorageGetModel.OpenResult>() {
                                });
                        if (openResult != null) {
                            // Success is reported only when Gson returned a non-null object. An
                            // empty JSON body would already have failed at isJsonLegal or in the
                            // parse.
                            callbackOnMainThread(callback, NetCode_OK, openResult);
                            return;
                        }
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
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

    /**
     * 请求操作结果
     *
     * @param decrypt  返回数据是否解密
     * @param url      请求 URL
     * @param params   请求参数
     * @param callback 回调
     */
    public static void requestResult(final boolean decrypt, String url, String params,
                                     final ResultCallback callback) {
        // Same pipeline again, with UsbStorageGetModel.Result as the target type. The local is
        // named resultObj because result already holds the response text.
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    if (decrypt) {
                        result = CryptoUtils.decrypt(result, "YOUR_DECRYPT_KEY");
                    }
                    if (isJsonLegal(result)) {
                        UsbStorageGetModel.Result resultObj = GsonUtils.fromJson(result,
                                new TypeToken<UsbStorageGetModel.Result>() {
                                });
                        if (resultObj != null) {
                            callbackOnMainThread(callback, NetCode_OK, resultObj);
                            return;
                        }
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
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
