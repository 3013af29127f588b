/*
 * Posts an Alipay account to the cloud API and reports the result to a ResponseListener. The JSON
 * body holds the account under alipay_account plus the access token, and the token also goes as
 * the auth argument. The reply is parsed into ResultsFromBackground<InputAliPayBean> before
 * ResponseDispatcher hands it on.
 */
package com.quarinor.zlapp.models.sharedwifi;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.InputAliPayBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.callback.ResponseDispatcher;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交支付宝账号
 */
public class InputAliPayAccountModel {

    public void commitAliPayAccount(String aliPayAccount, final ResponseListener callback) {
        Map<String, String> request = new HashMap<>(2);
        request.put("alipay_account", aliPayAccount);
        request.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/with_draws_alipay",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The anonymous TypeToken subclass keeps the full generic type at runtime,
                        // so the nested InputAliPayBean is parsed rather than lost to erasure.
                        ResultsFromBackground<InputAliPayBean> inputResponse =
                                JsonUtils2.fromJson(response,
                                        new TypeToken<ResultsFromBackground<InputAliPayBean>>() {
                                        });
                        ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        // Timeouts pass true and request errors pass false; that flag is the only
                        // difference between the two failure paths.
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }
}
