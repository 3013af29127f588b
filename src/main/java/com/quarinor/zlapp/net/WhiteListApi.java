/*
 * Runs five router whitelist operations, each sending a task string either as a cloud device
 * command or as an HTTP GET query. Which path is used depends on whether urlLine equals
 * ServiceUrls.deviceCommandUrl. Both paths end in NetHelper's doSuccessInfo or
 * callbackOnMainThread, so results arrive on the main thread as NetCode_OK with a parsed model,
 * NetCode_Fail or NetCode_Timeout. Each operation names the wrapper key its reply must hold as a
 * JSON object and the TypeToken of the model it parses into.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.WhiteListClearBlockModel;
import com.quarinor.zlapp.models.router.WhiteListEnableModel;
import com.quarinor.zlapp.models.router.WhiteListGetModel;
import com.quarinor.zlapp.models.router.WhiteListSetModel;
import com.quarinor.zlapp.models.router.WhiteListUpdateModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * 和白名单相关的接口
 */
public class WhiteListApi extends NetHelper {


    /**
     * On the device-command path only retWhiteListInfo is checked, while the HTTP path also checks
     * WhiteListGetModel.secondKey, so a reply whose second-level value is not an array passes one
     * path and fails the other.
     */
    public static void getWhiteList(final boolean needDecrypt, String urlLine, String task, final ResultCallback callback) {

        // Exact string match; a null urlLine throws NullPointerException before any request is
        // made.
        if (urlLine.equals(ServiceUrls.deviceCommandUrl)) {

            // The anonymous TypeToken subclass keeps the generic type WhiteListGetModel.Response
            // readable by Gson at runtime.
            executePostCommand(urlLine, task, needDecrypt, "retWhiteListInfo", new TypeToken<WhiteListGetModel.Response>() {
            }, callback);
        } else {
            // Any other urlLine is requested directly with task as the query, and the raw response
            // string goes to doSuccessInfo without Base64 decoding.
            HttpUtils.getUrlWithQuery(urlLine, task, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String response) {

                    doSuccessInfo(response, needDecrypt, "retWhiteListInfo", WhiteListGetModel.secondKey, new TypeToken<WhiteListGetModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String description) {
                    // The failure description is dropped; callers see only NetCode_Fail with null
                    // data.
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Both paths require retSetWhiteListResult to be a JSON object and parse into
     * WhiteListSetModel.Response.
     */
    public static void setWhiteList(final boolean needDecrypt, String urlLine, String task, final ResultCallback callback) {

        if (urlLine.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(urlLine, task, needDecrypt, "retSetWhiteListResult", new TypeToken<WhiteListSetModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(urlLine, task, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String response) {

                    // Uses the single-level doSuccessInfo, so a failed check hands the response
                    // text itself to the callback as data.
                    doSuccessInfo(response, needDecrypt, "retSetWhiteListResult", new TypeToken<WhiteListSetModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String description) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }


    /**
     * Both paths expect retWhiteListResult as an object and parse into
     * WhiteListEnableModel.Response.
     */
    public static void enableWhiteList(final boolean needDecrypt, String urlLine, String task, final ResultCallback callback) {

        if (urlLine.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(urlLine, task, needDecrypt, "retWhiteListResult", new TypeToken<WhiteListEnableModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(urlLine, task, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, needDecrypt, "retWhiteListResult", new TypeToken<WhiteListEnableModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String description) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Both paths expect retClearBlockListResult as an object and parse into
     * WhiteListClearBlockModel.Response.
     */
    public static void clearBlockList(final boolean needDecrypt, String urlLine, String task, final ResultCallback callback) {

        if (urlLine.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(urlLine, task, needDecrypt, "retClearBlockListResult", new TypeToken<WhiteListClearBlockModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(urlLine, task, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, needDecrypt, "retClearBlockListResult", new TypeToken<WhiteListClearBlockModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String description) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Both paths expect retOpWhiteListResult as an object and parse into
     * WhiteListUpdateModel.Response.
     */
    public static void updateWhiteList(final boolean needDecrypt, String urlLine, String task, final ResultCallback callback) {

        if (urlLine.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(urlLine, task, needDecrypt, "retOpWhiteListResult", new TypeToken<WhiteListUpdateModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(urlLine, task, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String response) {

                    doSuccessInfo(response, needDecrypt, "retOpWhiteListResult", new TypeToken<WhiteListUpdateModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String description) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }
}
