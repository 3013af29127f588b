/*
 * Requests one page of income detail entries from the cloud API. The page number, a timestamp and
 * the access token go in a JSON body, and the token also serves as the auth argument. The reply is
 * parsed into ResultsFromBackground<LooseChangeBean> and passed to the listener through
 * ResponseDispatcher.
 */
package com.quarinor.zlapp.models.sharedwifi;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.LooseChangeBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.callback.ResponseDispatcher;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 零钱明细 model
 */

public class LooseChangeDetailModel {
    public void getIncomeDetail(int page, long timeStamp, final ResponseListener callback) {
        Map<String, String> request = new HashMap<>(3);
        request.put("token", AppPreferences.getInstance().getAccessToken());
        // Both numbers are sent as decimal strings; for example, page 3 and timeStamp 12345 become
        // "3" and "12345", and String.valueOf never uses exponent notation for a long.
        request.put("page", String.valueOf(page));
        request.put("timestamp", String.valueOf(timeStamp));
        HttpUtils.requestWithAuthType(HttpUtils.METHOD_POST,
                "https://api.example/sharedwifi/v1/app/income_detail",
                request, AppPreferences.getInstance().getAccessToken(),
                HttpUtils.BODY_JSON, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The TypeToken subclass keeps LooseChangeBean visible at runtime as the
                        // wrapper's type argument.
                        ResultsFromBackground<LooseChangeBean> inputResponse =
                                JsonUtils2.fromJson(response,
                                        new TypeToken<ResultsFromBackground
                                                <LooseChangeBean>>() {
                                        });
                        ResponseDispatcher.dispatchSuccess(inputResponse, callback);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        ResponseDispatcher.dispatchFailure(callback, false);
                    }
                });
    }
}
