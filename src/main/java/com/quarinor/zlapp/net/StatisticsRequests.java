/*
 * Posts form parameters to a URL chosen by the caller through HttpUtils.postFormShortTimeout,
 * either to fetch statistics or to report them. getStatistics turns each outcome into one
 * callbackOnMainThread call: NetCode_OK with a parsed StatisticsResponseModel.Response,
 * NetCode_Fail with null, or NetCode_Timeout with null. reportStatistics sends the same kind of
 * request and ignores every outcome.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.models.cloud.StatisticsResponseModel;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.HttpUtils;

import java.util.Map;

public class StatisticsRequests extends NetHelper {
    public static void getStatistics(String url, Map<String, String> params,
            final ResultCallback callback) {
        HttpUtils.postFormShortTimeout(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // A null body, or one that isJsonLegal rejects, skips parsing and falls through to
                // the failure callback below.
                if (response != null && isJsonLegal(response)) {
                    StatisticsResponseModel.Response model = GsonUtils.fromJson(response,
                            new TypeToken<StatisticsResponseModel.Response>() {
                            });
                    // A null model is treated the same as an unparseable body.
                    if (model != null) {
                        callbackOnMainThread(callback, NetCode_OK, model);
                        // Without this return, the failure callback below would also fire after a
                        // success.
                        return;
                    }
                }
                // Reached when the body is null, fails isJsonLegal, or yields a null model.
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String error) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                // Timeout stays separate from failure, so callers can tell the two apart.
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    // The response is ignored; the callback is never invoked.
    public static void reportStatistics(String url, Map<String, String> params,
            final ResultCallback callback) {
        // The same short-timeout form post as getStatistics, but all three overrides are empty, so
        // the caller cannot tell whether the report was delivered.
        HttpUtils.postFormShortTimeout(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(String error) {
            }

            @Override
            public void onTimeout() {
            }
        });
    }
}
