/*
 * Reads the router's shared Wi-Fi user data and pushes new shared Wi-Fi parameters to the cloud.
 * sharedHaveUsers sends action=get for sharedWiFiUserQuery.asp, either as a command relayed
 * through ServiceUrls.deviceCommandUrl or as a direct query, depending on the URL that
 * RouterSession builds. updateSharedParas packs the parameter list, the access token and the last
 * managed router MAC into one JSON string and posts it. Both methods report through a
 * ResponseListener, and the type that sharedHaveUsers hands over depends on which path was taken.
 */
package com.quarinor.zlapp.models.sharedwifi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedWiFiNameBean;
import com.quarinor.zlapp.beans.SharedWiFiParasBean;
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
import java.util.List;
import java.util.Map;

/**
 * 查询有多少用户model
 */
public class SharedHaveUsersModel extends NetHelper {

    public SharedHaveUsersModel() {
        super();
    }

    public void sharedHaveUsers(final ResponseListener callback) {
        // When RouterSession has no Wi-Fi info, isSecure falls back to true, so RequestUrlBuilder
        // still builds the parameters in its secure mode.
        boolean isSecure;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            isSecure = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        } else {
            isSecure = true;
        }
        // This URL picks the transport below: a value equal to ServiceUrls.deviceCommandUrl means
        // the command is relayed through the cloud, and any other value is queried directly.
        String url =
                RouterSession.getInstance().buildRequestUrl("sharedWiFiUserQuery.asp");
        Map<String, String> requestParam = new HashMap<>(1);
        requestParam.put("action", "get");
        String toSecurityRequestParam = RequestUrlBuilder.buildUrl(isSecure, requestParam);
        // Both branches use this same wrapped string: the cloud branch turns it into the POST body
        // with the inherited getParams, and the direct branch passes it to getUrlWithQuery.
        String toSecurityUrl =
                RouterSession.getInstance().wrapRemoteParams("sharedWiFiUserQuery.asp",
                        toSecurityRequestParam);
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            HttpUtils.requestWithAuth(HttpUtils.METHOD_POST,
                    ServiceUrls.deviceCommandUrl,
                    getParams(toSecurityUrl),
                    AppPreferences.getInstance().getAccessToken(),
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // On the relay path the listener receives a
                            // CloudV1CommandRemoteDevice.Response rather than a
                            // SharedWiFiNameBean, so listeners must handle both types.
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
            HttpUtils.getUrlWithQuery(url, toSecurityUrl,
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // A direct reply is parsed straight into SharedWiFiNameBean, with no
                            // ResultsFromBackground wrapper.
                            SharedWiFiNameBean inputResponse =
                                    JsonUtils2.fromJson(response,
                                            new TypeToken<SharedWiFiNameBean>() {
                                            });
                            ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ResponseDispatcher.dispatchFailure(callback, false);
                        }

                        @Override
                        public void onTimeout() {
                            // On both transports, timeouts pass true and request errors pass
                            // false.
                            ResponseDispatcher.dispatchFailure(callback, true);
                        }
                    });
        }
    }


    // 发送修改更新请求
    public void updateSharedParas(List<SharedWiFiParasBean> paras, final ResponseListener
            callback) {
        Map<String, String> request = new HashMap<>(1);
        // The token and MAC come from AppPreferences, so the update targets the last managed
        // router rather than whatever RouterSession currently holds.
        CloudUpdateSharedPara.Request requestBean = new CloudUpdateSharedPara.Request
                (AppPreferences.getInstance().getAccessToken(),
                        AppPreferences.getInstance().getLastManageRouterMac(),
                        paras
                );
        Gson gson = new Gson();
        // Default Gson writes field names as keys and drops null fields, for example
        // {"token":"t","router_mac":"m","userParas":[...]}; the whole object becomes the single
        // jsonKey value.
        request.put("jsonKey", gson.toJson(requestBean));
        // This call passes BODY_JSON_KEY where the other cloud calls in this package pass
        // BODY_JSON; keep it when copying the call.
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/update_sharedwifi_para",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON_KEY, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The cloud reply is parsed into ResultsFromBackground<BaseBean> and
                        // forwarded as is.
                        ResultsFromBackground<BaseBean> inputResponse =
                                JsonUtils2.fromJson(response,
                                        new TypeToken<ResultsFromBackground
                                                <BaseBean>>() {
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
