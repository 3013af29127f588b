/*
 * Two independent cloud calls used when binding an account. getWxUserInfo sends a WeChat code and
 * parses the reply as UserInfoForWxBean. bindUserAccount posts nothing but the access token and
 * parses a BaseBean. Each call puts the token both in the JSON body and in the auth argument, then
 * forwards the parsed wrapper through ResponseDispatcher. The class keeps no fields, so nothing
 * here ties the two calls together or checks which one runs first.
 */
package com.quarinor.zlapp.models.sharedwifi;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.UserInfoForWxBean;
import com.quarinor.zlapp.callback.ResponseDispatcher;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 共享 绑定
 */

public class SharedConfirmBindingModel {

    /**
     * wechatCode goes into the body as given, under the key code; this method does no null or
     * empty check.
     */
    public void getWxUserInfo(String wechatCode, final ResponseListener callback) {
        Map<String, String> request = new HashMap<>(2);
        request.put("code", wechatCode);
        request.put("token", AppPreferences.getInstance().getAccessToken());
        // only the parameter names are logged, the code and token values stay out of the log
        Log.e("====", "https://api.example/sharedwifi/v1/app/get_wx_user_info"
                + "request : "+ request.keySet().toString());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/get_wx_user_info",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is parsed into ResultsFromBackground<UserInfoForWxBean>; the
                        // anonymous TypeToken keeps that nested type available at runtime.
                        ResultsFromBackground<UserInfoForWxBean> inputResponse =
                                JsonUtils2.fromJson(response,
                                        new TypeToken<ResultsFromBackground
                                                <UserInfoForWxBean>>() {
                                        });
                        ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        // Timeouts report with the flag set to true, and request errors with
                        // false.
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }

    // 绑定用户
    public void bindUserAccount(final ResponseListener callback) {
        // The body holds only the token; no other field is sent.
        Map<String, String> request = new HashMap<>(1);
        request.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/bind_user_account",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is parsed into ResultsFromBackground<BaseBean>, the same reply
                        // type that updateSharedParas uses.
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
                        // This uses the same failure split as getWxUserInfo: false for errors and
                        // true for timeouts.
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }

}
