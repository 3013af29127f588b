/*
 * Requests several app-server endpoints and turns each JSON reply into a model object for the
 * caller, adapting an HttpUtils.ResultCallback into the caller's NetHelper ResultCallback. Every
 * method maps the three HttpUtils outcomes the same way. On success, a body that is null or fails
 * isJsonLegal gives NetCode_Fail; otherwise GsonUtils parses it, a non-null model is delivered
 * with NetCode_OK and a null one gives NetCode_Fail. HTTP failure gives NetCode_Fail with the body
 * dropped, and a timeout gives NetCode_Timeout, each through exactly one callbackOnMainThread
 * call. The static methods keep no shared state; they differ only in HTTP method, authentication
 * arguments, where url and params come from, and the target model type.
 */
package com.quarinor.zlapp.net;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.bussiness.BusinessSharedWiFiEnableModel;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.quarinor.zlapp.models.bussiness.HiddenModuleInfoModel;
import com.quarinor.zlapp.models.bussiness.QuarinorArticleModel;
import com.quarinor.zlapp.models.bussiness.PopupListGetModel;
import com.quarinor.zlapp.models.discovery.DiscoveryModel;
import com.quarinor.zlapp.models.scores.DevInfo;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.HttpUtils;

import java.util.Map;

public class BusinessApi extends NetHelper {
    private static final String TAG = BusinessApi.class.getSimpleName();

    /**
     * Sends a query request to the caller-supplied url with params as the query string and parses
     * the reply as BussinessBannerListGetModel.Response. Before the request, url and params are
     * written to FileLogger joined by a colon, so url "X" with params "a=1" is logged as "X:a=1".
     */
    public static void getBanners(String url, String params, final ResultCallback callback) {
        FileLogger.verbose("banner info", url + ":" + params);
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // The null test runs first, so isJsonLegal is never handed a null body. Either
                // case ends the call with NetCode_Fail and no data, and no parsing is attempted.
                if (responseBody == null || !isJsonLegal(responseBody)) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                    return;
                }

                // The trailing braces create an anonymous TypeToken subclass so Gson can read the
                // full target type at runtime. A null result is reported below as NetCode_Fail
                // rather than passed on as data.
                BussinessBannerListGetModel.Response data =
                        GsonUtils.fromJson(responseBody, new TypeToken<BussinessBannerListGetModel.Response>() {
                        });
                if (data != null) {
                    callbackOnMainThread(callback, NetCode_OK, data);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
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
     * Follows the same flow as getBanners against a caller-supplied url, but skips the FileLogger
     * call and parses into PopupListGetModel.Response.
     */
    public static void getPopupList(String url, String params, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                if (responseBody == null || !isJsonLegal(responseBody)) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                    return;
                }

                PopupListGetModel.Response data =
                        GsonUtils.fromJson(responseBody,
                                new TypeToken<PopupListGetModel.Response>() {
                                });
                if (data != null) {
                    // Logs the parsed popup list at debug level before the model is handed to the
                    // caller, so this runs only on the NetCode_OK path.
                    Log.d("popup:", data.getPopupsList().toString());
                    callbackOnMainThread(callback, NetCode_OK, data);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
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
     * Checks for an update against a fixed endpoint. The query comes from
     * BussinessCheckUpdateModel.getRequestParamsString(), so the caller provides only the
     * callback.
     */
    public static void checkUpdate(final ResultCallback callback) {
        String params = BussinessCheckUpdateModel.getRequestParamsString();
        // This logged URL repeats the base passed on the next line. Changing the endpoint means
        // editing both strings, or the log will show a request that was never sent.
        Log.d(TAG, "checkupdate request: https://app-server.example/Service/App/checkupdate?" + params);
        HttpUtils.getUrlWithQuery("https://app-server.example/Service/App/checkupdate",
                params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        // The raw response is logged before validation, so rejected bodies also
                        // appear in the log.
                        Log.d(TAG, "checkupdate response: " + responseBody);
                        if (responseBody == null || !isJsonLegal(responseBody)) {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                            return;
                        }
                        BussinessCheckUpdateModel.Response data =
                                GsonUtils.fromJson(responseBody,
                                        new TypeToken<BussinessCheckUpdateModel.Response>() {
                                        });
                        if (data != null) {
                            callbackOnMainThread(callback, NetCode_OK, data);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        }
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
     * Sends a POST with a JSON body built from the params map of BusinessSharedWiFiEnableModel to
     * the URL that model supplies. The access token is read from AppPreferences at call time, so a
     * token stored later is used by later calls. The two literal "DEVINFO" strings are passed to
     * HttpUtils as given.
     */
    public static void getSharedWiFiInfo(final ResultCallback callback) {
        Map<String, String> params = BusinessSharedWiFiEnableModel.getRequestParamsString();
        String url = BusinessSharedWiFiEnableModel.getRequestUrl();
        HttpUtils.requestWithBodyType(HttpUtils.METHOD_POST, url, params, AppPreferences.getInstance()
                .getAccessToken(), "DEVINFO", "DEVINFO", HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        // Logged ahead of the legality check, so malformed replies are visible
                        // when debugging.
                        Log.d(TAG, "sharedWiFi Business Response: " + responseBody);
                        if (responseBody == null || !isJsonLegal(responseBody)) {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                            return;
                        }
                        BusinessSharedWiFiEnableModel.Response data =
                                GsonUtils.fromJson(responseBody,
                                        new TypeToken<BusinessSharedWiFiEnableModel.Response>() {
                                        });
                        if (data != null) {
                            callbackOnMainThread(callback, NetCode_OK, data);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        }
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
     * Sends a GET with authorization to a fixed discovery endpoint. The params map is built from
     * "V" plus the app's version name, so a version name of "4.1.0" is passed as "V4.1.0". Unlike
     * the other calls here, the reply is parsed straight into DiscoveryModel instead of a nested
     * Response type.
     */
    public static void getDiscoveryModule(final ResultCallback callback) {
        Map<String, String> params = DiscoveryModel.getRequestParamsString("V"
                + AppInfoUtils.getVersionName(ZLApplication.getInstance()));
        // Passes "DevInfo" as both string arguments, while getHiddenModuleInfo passes
        // DevInfo.getDevInfo() as the second one.
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_GET, "https://app-server.example/Service/Module/discoveryModuleInfo", params,
                AppPreferences.getInstance().getAccessToken(), "DevInfo", "DevInfo", new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        Log.d(TAG, "getDiscoveryModuleData Response: " + responseBody);
                        if (responseBody == null || !isJsonLegal(responseBody)) {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                            return;
                        }
                        DiscoveryModel data =
                                GsonUtils.fromJson(responseBody,
                                        new TypeToken<DiscoveryModel>() {
                                        });
                        if (data != null) {
                            callbackOnMainThread(callback, NetCode_OK, data);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        }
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
     * Sends a GET with no params (null) to a fixed endpoint. The second string argument comes from
     * DevInfo.getDevInfo(), evaluated on each call, and the access token is read from
     * AppPreferences at the same moment.
     */
    public static void getHiddenModuleInfo(final ResultCallback callback) {
        String url = "https://app-server.example/Service/Module/hiddenModuleInfo";
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_GET, url, null,
                AppPreferences.getInstance().getAccessToken(), "DevInfo",
                DevInfo.getDevInfo(), new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        if (responseBody == null || !isJsonLegal(responseBody)) {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                            return;
                        }
                        // A non-null model goes to the caller unchanged; nothing here inspects its
                        // contents.
                        HiddenModuleInfoModel.Response hiddenModuleInfo =
                                GsonUtils.fromJson(responseBody, new TypeToken<HiddenModuleInfoModel.Response>() {
                        });
                        if (hiddenModuleInfo != null) {
                            callbackOnMainThread(callback, NetCode_OK, hiddenModuleInfo);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        }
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
     * Sends a GET with caller-supplied params through requestWithAuth. The fourth argument is
     * null, whereas the other authenticated calls here pass the token read from AppPreferences.
     */
    public static void getArticleResult(Map<String, String> params, final ResultCallback callback) {
        String url = "https://app-server.example/Service/Article/articleResult";
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String responseBody) {
                if (responseBody == null || !isJsonLegal(responseBody)) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                    return;
                }
                // The target type is QuarinorArticleModel.ResponseBean, not a Response class.
                QuarinorArticleModel.ResponseBean response =
                        GsonUtils.fromJson(responseBody, new TypeToken<QuarinorArticleModel.ResponseBean>() {
                        });
                if (response != null) {
                    callbackOnMainThread(callback, NetCode_OK, response);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
            }

            // Maps failure and timeout exactly as the other endpoints do, so callers can share one
            // result handler across all these methods.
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
