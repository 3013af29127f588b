/*
 * Posts serial-number checks for a router or a disk to fixed endpoints and reports the outcome
 * through SnCheckCallback on the main thread. Each check parses a successful body into its model
 * type and passes it to onResult. A parse that yields null, a failed request or a timeout calls
 * onResultFlag instead, with true only for the timeout. Every method is static and shares one
 * main-looper handler.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.models.dailyGain.DiskSnCheckModel;
import com.quarinor.zlapp.models.dailyGain.RouterSnCheckModel;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.List;
import java.util.Map;

public class SnCheckManager {

    /**
     * Each URL joins a host and a path with %s%s, so the host carries no trailing slash and the
     * path starts with one.
     */
    public static final String ROUTER_SN_CHECK_URL = String
        .format("%s%s", "https://homedata.example", "/K3SN/check/K3Check");
    public static final String DISK_SN_CHECK_URL = String
        .format("%s%s", "https://homedata.example", "/JavaService/SN/checkSN");

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * check the router sn
     *
     * @param data the request body
     * @param accessToken accessToken
     * @param callback callback
     */
    public static void checkRouterSn(String data, String accessToken, final SnCheckCallback callback) {
        // The JSON body and access token are passed through as given, and the reply is decoded
        // into RouterSnCheckModel.Response.
        HttpUtils.postJsonWithAuth(ROUTER_SN_CHECK_URL, data, accessToken,
            new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String content) {
                RouterSnCheckModel.Response response = (RouterSnCheckModel.Response) JsonUtils2
                    .fromJson(content, new TypeToken<RouterSnCheckModel.Response>() {
                    });
                notifyResult(response, callback);
            }

            @Override
            public void onFail(String error) {
                notifyResultFlag(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyResultFlag(callback, true);
            }
        });
    }

    /**
     * check disk's sn
     *
     * @param reqMap request params
     * @param accept Accept
     * @param devInfo device info
     * @param callback callback
     */
    public static void checkDiskSn(Map<String, List<String>> reqMap, String accept, String devInfo,
        final SnCheckCallback callback) {
        // Sends reqMap with the name DevInfo paired with devInfo and a type argument of 1; the
        // reply is decoded into DiskSnCheckModel.Response.
        HttpUtils
            .postBodyByType(DISK_SN_CHECK_URL, reqMap, accept, "DevInfo",
                devInfo,
                1, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String json) {
                    DiskSnCheckModel.Response response = (DiskSnCheckModel.Response) JsonUtils2
                        .fromJson(json, new TypeToken<DiskSnCheckModel.Response>() {
                        });
                    notifyResult(response, callback);
                }

                @Override
                public void onFail(String error) {
                    notifyResultFlag(callback, false);
                }

                @Override
                public void onTimeout() {
                    notifyResultFlag(callback, true);
                }
            });
    }

    /**
     * isTimeout is true only for a timed-out request; false covers both failures and unparseable
     * replies.
     */
    private static void notifyResultFlag(final SnCheckCallback callback, final boolean isTimeout) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onResultFlag(isTimeout);
                }
            }
        });
    }

    /**
     * onResult receives a plain Object, so the callback must cast it to the model type of the
     * check it started. Both notify methods ignore a null callback.
     */
    private static void notifyResult(final Object result, final SnCheckCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    if(null != result) {
                        callback.onResult(result);
                    } else {
                        callback.onResultFlag(false);
                    }
                }
            }
        });
    }

    public interface SnCheckCallback {

        /**
         * check sn result
         *
         * @param responseBean the result
         */
        void onResult(Object responseBean);

        /**
         * return isTimeout flag
         *
         * @param isTimeout isTimeout flag
         */
        void onResultFlag(boolean isTimeout);
    }
}
