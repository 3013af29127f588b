/*
 * Fetches wallet data for the shared-WiFi account: total income for the last managed router, a
 * withdrawal pre-check, and the user's bind details. Each method builds a small parameter map and
 * POSTs it as JSON, with the access token both in the body and as the auth argument. It then
 * parses the reply with a Gson TypeToken into ResultsFromBackground of the matching bean and hands
 * it to ResponseDispatcher. All three read the token from the AppPreferences singleton at call
 * time, so the token must be stored before any call; the model itself keeps no state.
 */
package com.quarinor.zlapp.models.sharedwifi;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.TotalAccountBean;
import com.quarinor.zlapp.beans.UserInfoForWxBean;
import com.quarinor.zlapp.beans.WithdrawalBean;
import com.quarinor.zlapp.callback.ResponseDispatcher;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

public class WalletModel {
    /**
     * 获取路由器所有账单收入
     */
    public void getMoneyAccount(final ResponseListener callback) {
        Map<String, String> params = new HashMap<>(2);
        // The router MAC is read from preferences at call time, so the income returned is for
        // whichever router was last managed, not one chosen by the caller.
        params.put("router_mac", AppPreferences.getInstance().getLastManageRouterMac());
        params.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST, "https://sharedwifi.example/sharedwifi/v1/app/get_sharedwifi_income_all", params,
                AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        // The anonymous TypeToken subclass keeps the full generic type
                        // ResultsFromBackground<TotalAccountBean> at runtime, which a plain class
                        // literal would lose.
                        TypeToken<ResultsFromBackground<TotalAccountBean>> typeToken = new TypeToken<ResultsFromBackground<TotalAccountBean>>() {
                        };
                        ResultsFromBackground<TotalAccountBean> resultsFromBackground = JsonUtils2.fromJson(msg,
                                typeToken);
                        ResponseDispatcher.dispatchSuccess(resultsFromBackground, callback);

                    }

                    @Override
                    public void onFail(String msg) {
                        // Failures pass false and timeouts pass true, so listeners can tell the
                        // two apart; every method here splits them the same way.
                        ResponseDispatcher.dispatchFailure(callback, false);

                    }

                    @Override
                    public void onTimeout() {
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }

    public void withdrawalVerify(final ResponseListener callback) {
        // Only the token is sent here; the reply is parsed as a WithdrawalBean.
        Map<String, String> params = new HashMap<>(1);
        params.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST, "https://sharedwifi.example/sharedwifi/v1/app/with_draws_precheck_no7day_limit", params,
                AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        TypeToken<ResultsFromBackground<WithdrawalBean>> typeToken = new TypeToken<ResultsFromBackground<WithdrawalBean>>() {
                        };
                        ResultsFromBackground<WithdrawalBean> resultsFromBackground = JsonUtils2.fromJson(msg,
                                typeToken);
                        ResponseDispatcher.dispatchSuccess(resultsFromBackground, callback);
                    }

                    @Override
                    public void onFail(String msg) {
                        ResponseDispatcher.dispatchFailure(callback, false);

                    }

                    @Override
                    public void onTimeout() {
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }

    public void getUserBinMsg(final ResponseListener callback) {
        // As with the pre-check, the token is the only parameter; the reply is parsed as a
        // UserInfoForWxBean.
        Map<String, String> params = new HashMap<>(1);
        params.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST, "https://sharedwifi.example/sharedwifi/v1/app/get_user_bind_msg", params,
                AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        TypeToken<ResultsFromBackground<UserInfoForWxBean>> typeToken = new TypeToken<ResultsFromBackground<UserInfoForWxBean>>() {
                        };
                        ResultsFromBackground<UserInfoForWxBean> resultsFromBackground = JsonUtils2.fromJson(msg,
                                typeToken);
                        ResponseDispatcher.dispatchSuccess(resultsFromBackground, callback);
                    }

                    @Override
                    public void onFail(String msg) {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        ResponseDispatcher.dispatchFailure(callback, true);
                    }
                });
    }
}
