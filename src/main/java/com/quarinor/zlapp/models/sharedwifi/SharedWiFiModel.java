/*
 * Shared Wi-Fi operations gathered in one lazily created singleton. Three cloud reads post the
 * last managed router MAC and the access token, a fourth posts the MAC from RouterSession, and all
 * four parse replies into ResultsFromBackground of a bean. Two router calls on sharedWiFi.asp read
 * the shared parameters or set the enable switch. Each is either relayed through
 * ServiceUrls.deviceCommandUrl or queried directly, depending on the URL that RouterSession
 * builds. Every method reports its outcome through ResponseDispatcher to the ResponseListener it
 * was given.
 */
package com.quarinor.zlapp.models.sharedwifi;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedEndTimeBean;
import com.quarinor.zlapp.beans.SharedWiFiBean;
import com.quarinor.zlapp.beans.SharedWiFiEarningsBean;
import com.quarinor.zlapp.beans.SharedWiFiParamsFromRouterBean;
import com.quarinor.zlapp.beans.SharedWifiStatusBean;
import com.quarinor.zlapp.callback.RequestUrlBuilder;
import com.quarinor.zlapp.callback.ResponseDispatcher;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.cloudv1.CloudV1CommandRemoteDevice;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享开关的接口和 获取分享参数的接口
 */

public class SharedWiFiModel extends NetHelper {
    /**
     * The single shared instance, created on the first getInstance call; the class declares no
     * other fields, so callers share no request state through it.
     */
    private static SharedWiFiModel instance;

    /**
     * The constructor is private so that instances come only from getInstance.
     */
    private SharedWiFiModel() {
        super();
    }

    /**
     * 获取单例
     *
     * @return SharedWiFiModel
     */
    public static SharedWiFiModel getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, keeps two threads that both saw null from each creating a model.
        if (null == instance) {
            synchronized (SharedWiFiModel.class) {
                if (null == instance) {
                    instance = new SharedWiFiModel();
                }
            }
        }
        return instance;
    }

    /**
     * 获取云端共享参数
     */
    public void getSharedWiFiPara(final ResponseListener callback) {
        // The router MAC comes from the last managed router saved in AppPreferences, not from
        // RouterSession, so this read works from stored state alone.
        Map<String, String> request = new HashMap<>(2);
        request.put("router_mac", AppPreferences.getInstance().getLastManageRouterMac());
        request.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/get_sharedwifi_para",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is parsed into ResultsFromBackground<SharedWiFiBean>; the
                        // anonymous TypeToken keeps the nested bean type at runtime.
                        ResultsFromBackground<SharedWiFiBean> share = JsonUtils2.fromJson(response,
                                new TypeToken<ResultsFromBackground<SharedWiFiBean>>() {
                                });
                        ResponseDispatcher.dispatchSuccess(share, callback);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        // Timeouts pass true and request errors pass false; every method in this
                        // class follows that split.
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                }
        );
    }

    /**
     * 获取共享收益
     */
    public void getSharedWiFiEarnings(final ResponseListener callback) {
        // The body is the same as in getSharedWiFiPara, the last managed router MAC plus the
        // token, but it goes to the income endpoint.
        Map<String, String> request = new HashMap<>(2);
        request.put("router_mac", AppPreferences.getInstance().getLastManageRouterMac());
        request.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/get_sharedwifi_income",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is parsed into ResultsFromBackground<SharedWiFiEarningsBean>
                        // before dispatch.
                        ResultsFromBackground<SharedWiFiEarningsBean> shareEarnings =
                                JsonUtils2.fromJson(response,
                                        new TypeToken
                                                <ResultsFromBackground<SharedWiFiEarningsBean>>() {
                                        });
                        // The wrapper is forwarded unchanged; the listener receives the whole
                        // wrapper, not just the bean.
                        ResponseDispatcher.dispatchSuccess(shareEarnings, callback);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }

    /**
     * 从路由器获取共享参数，本地直接请求，云端模式经设备命令接口转发
     */
    public void getSharedWiFiParaFromRouter(final ResponseListener callback) {
        // isSecure falls back to true when RouterSession has no Wi-Fi info, so buildUrl still gets
        // its secure mode.
        boolean isSecure;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            isSecure = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        } else {
            isSecure = true;
        }
        // This URL chooses the transport: a value equal to ServiceUrls.deviceCommandUrl means the
        // command is relayed through the cloud, and any other value is the router address, queried
        // directly.
        String url =
                RouterSession.getInstance().buildRequestUrl("sharedWiFi.asp");
        Map<String, String> requestParam = new HashMap<>(1);
        requestParam.put("action", "get");
        String toSecurityRequestParam = RequestUrlBuilder.buildUrl(isSecure, requestParam);
        // One wrapped string feeds both branches, either as the relay body via the inherited
        // getParams or as the query passed to getUrlWithQuery.
        String toSecurityUrl =
                RouterSession.getInstance().wrapRemoteParams("sharedWiFi.asp",
                        toSecurityRequestParam);
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            HttpUtils.requestWithAuth(HttpUtils.METHOD_POST,
                    ServiceUrls.deviceCommandUrl,
                    getParams(toSecurityUrl),
                    AppPreferences.getInstance().getAccessToken(),
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // On the relay path the listener gets a
                            // CloudV1CommandRemoteDevice.Response, not a
                            // SharedWiFiParamsFromRouterBean, so listeners must handle both types.
                            CloudV1CommandRemoteDevice.Response inputResponse =
                                    JsonUtils2.fromJson(response, new TypeToken<
                                            CloudV1CommandRemoteDevice.Response>() {
                                    });
                            ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ResponseDispatcher.dispatchFailure(callback, false);
                        }

                        @Override
                        public void onTimeout() {
                            ResponseDispatcher.dispatchFailure(callback, true);
                        }
                    });
        } else {
            // getUrlWithQuery is given the built router URL and the wrapped parameters; no auth
            // token is passed on this path.
            HttpUtils.getUrlWithQuery(url, toSecurityUrl,
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Direct replies carry no ResultsFromBackground wrapper and are parsed
                            // straight into the bean.
                            SharedWiFiParamsFromRouterBean inputResponse =
                                    JsonUtils2.fromJson(response,
                                            new TypeToken<SharedWiFiParamsFromRouterBean>() {
                                            });
                            ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ResponseDispatcher.dispatchFailure(callback, false);
                        }

                        @Override
                        public void onTimeout() {
                            ResponseDispatcher.dispatchFailure(callback, true);
                        }
                    });
        }
    }

    /**
     * 设置分享开关
     */
    public void setSharedWiFiEnable(int enable, int scheduleClose,
                                    final ResponseListener callback) {
        boolean isSecure;
        // Unlike the other router calls, this method fills the map before deciding encryption; the
        // order is harmless because buildUrl reads the map only afterwards.
        Map<String, String> request = new HashMap<>(3);
        request.put("action", "set");
        // Both ints go as decimal strings, so enable 1 and scheduleClose 0 give "1" and "0"; this
        // method does no range check.
        request.put("scheduleClose", String.valueOf(scheduleClose));
        request.put("enable", String.valueOf(enable));

        if (RouterSession.getInstance().getWifiInfo() != null) {
            isSecure = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        } else {
            // When the session has no Wi-Fi info, encryption is assumed, as in the other router
            // calls.
            isSecure = true;
        }
        String url = RouterSession.getInstance().buildRequestUrl("sharedWiFi.asp");
        // buildUrl runs inline here, producing the same kind of wrapped string that the other
        // router methods first store in a local.
        String toSecurityUrl = RouterSession.getInstance().wrapRemoteParams(
                "sharedWiFi.asp", RequestUrlBuilder.buildUrl(isSecure, request));
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            HttpUtils.requestWithAuth(HttpUtils.METHOD_POST,
                    ServiceUrls.deviceCommandUrl,
                    getParams(toSecurityUrl),
                    AppPreferences.getInstance().getAccessToken(),
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Relay replies arrive as the cloud command response type, just as for
                            // the get call.
                            CloudV1CommandRemoteDevice.Response inputResponse =
                                    JsonUtils2.fromJson(response, new TypeToken<
                                            CloudV1CommandRemoteDevice.Response>() {
                                    });
                            ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ResponseDispatcher.dispatchFailure(callback, false);
                        }

                        @Override
                        public void onTimeout() {
                            ResponseDispatcher.dispatchFailure(callback, true);
                        }
                    });
        } else {
            // The direct path again sends no auth token, only the router URL and the wrapped
            // parameters.
            HttpUtils.getUrlWithQuery(url, toSecurityUrl,
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // A direct set reply is parsed with the same
                            // SharedWiFiParamsFromRouterBean as getSharedWiFiParaFromRouter, so
                            // one handler can read both.
                            SharedWiFiParamsFromRouterBean inputResponse =
                                    JsonUtils2.fromJson(response,
                                            new TypeToken<SharedWiFiParamsFromRouterBean>() {
                                            });
                            ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ResponseDispatcher.dispatchFailure(callback, false);
                        }

                        @Override
                        public void onTimeout() {
                            ResponseDispatcher.dispatchFailure(callback, true);
                        }
                    });
        }
    }

    /**
     * Posts the last managed router MAC and the token to the guest final online end time endpoint,
     * and hands back ResultsFromBackground<SharedEndTimeBean>.
     */
    public void getFinalEndTime(final ResponseListener callback) {
        Map<String, String> request = new HashMap<>(2);
        request.put("router_mac", AppPreferences.getInstance().getLastManageRouterMac());
        request.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/guest_final_online_end_time",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("获取剩余时长", "getEndTimeSuccess: " + response);
                        // The anonymous TypeToken subclass keeps SharedEndTimeBean inside the
                        // wrapper at runtime.
                        ResultsFromBackground<SharedEndTimeBean> endTimeMsg =
                                JsonUtils2.fromJson(response,
                                        new TypeToken<
                                                ResultsFromBackground
                                                        <SharedEndTimeBean>>() {
                                        });
                        // The parsed wrapper is forwarded unchanged; this method adds no checks of
                        // its own on the reply.
                        ResponseDispatcher.dispatchSuccess(endTimeMsg, callback);

                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }

    /**
     * Unlike the other cloud reads, this one takes the MAC from the live RouterSession rather than
     * AppPreferences, and the body has no token; the token is still sent as the auth argument.
     */
    public void getSharedWifiRemainingTime(final ResponseListener callback) {
        Map<String, String> request = new HashMap<>(1);
        request.put("router_mac", RouterSession.getInstance().getRouterMac());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/guest_online_status",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is parsed into ResultsFromBackground<SharedWifiStatusBean> and
                        // forwarded unchanged.
                        ResultsFromBackground<SharedWifiStatusBean> inputResponse =
                                JsonUtils2.fromJson(response,
                                        new TypeToken
                                                <ResultsFromBackground<SharedWifiStatusBean>>() {
                                        });
                        ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }
}
