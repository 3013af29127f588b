/*
 * Sends device parameters and log data to two fixed statistics endpoints through
 * StatisticsRequests. reportAppData is a static upload whose reply is ignored, while reportLog is
 * an instance call that reports its outcome to a StartEndCallback.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.StatisticsRequests;
import com.quarinor.zlapp.presenter.view.StartEndCallback;
import com.quarinor.zlapp.models.cloud.StatisticsResponseModel;
import com.quarinor.zlapp.utils.StatsParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads app usage statistics and log data.
 */

public class AppDataReporter {

    /**
     * Uploads only when the session is remote-access only or isBind is true; ClientListLoader
     * passes true right after it stores fresh router info.
     */
    public static void reportAppData(boolean isBind) {
        if (RouterSession.getInstance().isRemoteAccessOnly() || isBind) {
            org.json.JSONObject params = StatsParams.buildDeviceParams(isBind);
            Map<String, String> requestMap = new HashMap<>();
            // A null JSON from StatsParams means nothing is sent; otherwise the whole JSON text
            // goes under the single key content.
            if (params != null) {
                requestMap.put("content", params.toString());
                StatisticsRequests.reportStatistics("https://applog.example/index.php?/wifi/appdata",
                        requestMap, new NetHelper.ResultCallback() {
                            // The reply is ignored, so a failed upload is neither reported nor
                            // retried.
                            @Override
                            public void onResult(int resultCode, Object result) {
                            }
                        });
            }
        }
    }

    /**
     * The map is sent as given; onStart signals success and onEnd every other outcome, so one of
     * them runs for each reply.
     */
    public void reportLog(Map<String, String> content, final StartEndCallback callback) {
        StatisticsRequests.getStatistics("https://logcollect.example/appdatacollection/log", content,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object result) {
                        if (resultCode == NetHelper.NetCode_OK) {
                            StatisticsResponseModel.Response response =
                                    (StatisticsResponseModel.Response) result;
                            // Success needs both an OK network code and an error of 0; a non-OK
                            // code skips the cast and falls through to onEnd.
                            if (response.getError() == 0) {
                                callback.onStart();
                                return;
                            }
                        }
                        callback.onEnd();

                    }
                });

    }
}
