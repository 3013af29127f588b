/*
 * Sends a withdrawal request for a given amount to the shared-WiFi service and reports the outcome
 * through a ResponseListener. The request body carries the amount and the stored access token, and
 * the same token is also passed as the auth argument. The server reply is parsed into a
 * ResultsFromBackground of BaseBean, then dispatched to the listener.
 */
package com.quarinor.zlapp.models.sharedwifi;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.callback.ResponseDispatcher;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

public class SharedWithdrawInputModel {

    public void withdrawToWx(Number money, final ResponseListener callback) {
        Map<String, String> params = new HashMap<>(2);
        // String.valueOf keeps the number's own form: Integer 5 sends "5", Double 5.0 sends "5.0",
        // and a null money sends "null".
        params.put("amount", String.valueOf(money));
        int bodyType = HttpUtils.BODY_JSON;
        params.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST, "https://sharedwifi.example/sharedwifi/v1/app/with_draws", params,
                AppPreferences.getInstance().getAccessToken(), bodyType,
                new HttpUtils.ResultCallback() {

                    @Override
                    public void onSuccess(String msg) {
                        TypeToken<ResultsFromBackground<BaseBean>> typeToken = new TypeToken<ResultsFromBackground<BaseBean>>() {
                        };
                        ResultsFromBackground<BaseBean> resultsFromBackground = JsonUtils2.fromJson(msg, typeToken);

                        ResponseDispatcher.dispatchSuccess(resultsFromBackground, callback);
                    }

                    @Override
                    public void onFail(String msg) {
                        // The false flag marks a plain failure; only onTimeout passes true.
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }
}
