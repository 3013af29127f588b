/*
 * Writes shared Wi-Fi settings to the router through sharedWiFiConfig.asp with action=set:
 * saveSeekLimit sends a rate and saveNetworkName sends an SSID. Each method decides encryption
 * from RouterSession's Wi-Fi info, builds the parameters with RequestUrlBuilder and wraps them
 * with RouterSession. It then either posts the result to ServiceUrls.deviceCommandUrl or queries
 * the router URL directly. The listener receives a CloudV1CommandRemoteDevice.Response on the
 * relay path and a SharedRouterConfigBean on the direct path. The two methods differ only in the
 * parameter they add, so any change to the transport steps must be made in both.
 */
package com.quarinor.zlapp.models.sharedwifi;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.SharedRouterConfigBean;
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 共享wifi 设置 model
 * 本地直接请求路由器，云端模式经设备命令接口转发
 */

public class SharedSettingModel extends NetHelper {


    public SharedSettingModel() {
        super();
    }

    /**
     * rate is sent as its decimal string, so 512 becomes "512"; this method does no range check.
     */
    public void saveSeekLimit(int rate, final ResponseListener callback) {
        boolean isSecure;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            isSecure = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        } else {
            // When the session has no Wi-Fi info, encryption is assumed, so buildUrl receives
            // true.
            isSecure = true;
        }
        // Comparing this URL with ServiceUrls.deviceCommandUrl below selects the relay path; any
        // other value is used as the router's own address.
        String url = RouterSession.getInstance()
                .buildRequestUrl("sharedWiFiConfig.asp");
        Map<String, String> requestParam = new HashMap<>(2);
        requestParam.put("action", "set");
        requestParam.put("rate", String.valueOf(rate));
        String toSecurityRequestParam = RequestUrlBuilder.buildUrl(isSecure, requestParam);
        // Both branches use this one wrapped string: getParams builds the relay body from it, and
        // getUrlWithQuery receives it for the direct request.
        String toSecurityUrl =
                RouterSession.getInstance()
                        .wrapRemoteParams("sharedWiFiConfig.asp",
                                toSecurityRequestParam);
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            HttpUtils.requestWithAuth(HttpUtils.METHOD_POST,
                    ServiceUrls.deviceCommandUrl,
                    getParams(toSecurityUrl),
                    AppPreferences.getInstance().getAccessToken(),
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Relay replies come back as the cloud command response type, not as
                            // SharedRouterConfigBean.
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
            HttpUtils.getUrlWithQuery(url,
                    toSecurityUrl,
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Direct replies are parsed straight into SharedRouterConfigBean,
                            // without a ResultsFromBackground wrapper.
                            SharedRouterConfigBean inputResponse =
                                    JsonUtils2.fromJson(response,
                                            new TypeToken<SharedRouterConfigBean>() {
                                            });
                            ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ResponseDispatcher.dispatchFailure(callback, false);
                        }

                        @Override
                        public void onTimeout() {
                            // On both transports, timeouts pass true and errors pass false.
                            ResponseDispatcher.dispatchFailure(callback, true);
                        }
                    });
        }
    }

    public void saveNetworkName(String ssid, final ResponseListener callback) {
        // This uses the same encryption fallback as saveSeekLimit: true when RouterSession has no
        // Wi-Fi info.
        boolean isSecure;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            isSecure = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        } else {
            isSecure = true;
        }
        String url = RouterSession.getInstance()
                .buildRequestUrl("sharedWiFiConfig.asp");
        Map<String, String> requestParam = new HashMap<>(2);
        requestParam.put("action", "set");
        // The SSID is URL-encoded before RequestUrlBuilder sees it. URLEncoder uses form encoding,
        // so "My Wifi" becomes My+Wifi and & becomes %26, and a null ssid throws here.
        requestParam.put("ssid", URLEncoder.encode(ssid));
        String toSecurityRequestParam = RequestUrlBuilder.buildUrl(isSecure, requestParam);
        String toSecurityUrl =
                RouterSession.getInstance()
                        .wrapRemoteParams("sharedWiFiConfig.asp",
                                toSecurityRequestParam);
        // The transport choice matches saveSeekLimit: relay when the built URL equals
        // ServiceUrls.deviceCommandUrl, and a direct query otherwise.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            HttpUtils.requestWithAuth(HttpUtils.METHOD_POST,
                    ServiceUrls.deviceCommandUrl,
                    getParams(toSecurityUrl),
                    AppPreferences.getInstance().getAccessToken(),
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The relay path again yields a CloudV1CommandRemoteDevice.Response,
                            // so the listener must handle both reply types.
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
            HttpUtils.getUrlWithQuery(url,
                    toSecurityUrl,
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The set reply is parsed into the same SharedRouterConfigBean that
                            // saveSeekLimit uses, so one listener can read either.
                            SharedRouterConfigBean inputResponse =
                                    JsonUtils2.fromJson(response,
                                            new TypeToken<SharedRouterConfigBean>() {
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
}
