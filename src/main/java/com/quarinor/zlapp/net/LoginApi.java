/*
 * Static request wrappers for login-related queries, each picking a transport by comparing url
 * with ServiceUrls.deviceCommandUrl: on a match the query goes through executePostCommand,
 * otherwise through an HttpUtils GET helper. On the GET path a received body is handed to
 * doSuccessInfo with the encryption flag, the expected top-level key such as retLoginstatus, and a
 * Gson TypeToken for the response model. Failure and timeout become NetCode_Fail or
 * NetCode_Timeout with a null payload via callbackOnMainThread. The class holds no state of its
 * own, so calls are independent and may overlap. The three login-status variants differ only in
 * which GET helper they use and whether they log the start.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.LoginFirstModel;
import com.quarinor.zlapp.models.router.LoginModel;
import com.quarinor.zlapp.models.router.LoginPermissionModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * Extends NetHelper only to reach its static helpers and NetCode constants unqualified; nothing is
 * instantiated.
 */
public class LoginApi extends NetHelper {

    /**
     * The response is checked against key retDevicestatus and parsed as
     * LoginPermissionModel.Response. url must be non-null, since url.equals on null throws
     * NullPointerException before any request is made.
     */
    public static void getLoginPermission(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        // An exact string match: a URL differing from deviceCommandUrl in any character, a
        // trailing slash included, takes the GET branch instead.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            // The empty-bodied anonymous TypeToken subclass keeps the generic response type
            // available at runtime for Gson; the GET branch builds the same token, and the two
            // must stay in step.
            executePostCommand(url, query, isJsonBase64Encrypt, "retDevicestatus", new TypeToken<LoginPermissionModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retDevicestatus", new TypeToken<LoginPermissionModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
                    // errorString is dropped, so callers see only NetCode_Fail and a null payload
                    // and cannot tell failure causes apart.
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    // Timeout gets its own code, letting callers treat it differently from a plain
                    // failure.
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Key retLoginstatus and LoginStatusModel.Response are shared with getLoginStatusAlt and
     * getLoginStatusDirect, so a change to that response shape affects all three.
     */
    public static void getLoginStatus(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        // Logged before branching, so both the POST and GET paths pass url and query, unmasked, to
        // FileLogger.verbose under the remoteData tag.
        FileLogger.verbose("remoteData", "start:::" + url + ":::" + query);
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retLoginstatus", new TypeToken<LoginStatusModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retLoginstatus", new TypeToken<LoginStatusModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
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
     * @param isJsonBase64Encrypt 是否加密
     * @param url                 url
     * @param query               query
     * @param callback            callback
     */
    public static void getLoginStatusAlt(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        // Same start log as getLoginStatus; only the GET helper below differs.
        FileLogger.verbose("remoteData", "start:::" + url + ":::" + query);
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retLoginstatus", new TypeToken<LoginStatusModel.Response>() {
            }, callback);
        } else {
            // getWithQueryNoLog replaces getUrlWithQuery; key, model, decryption flag and result
            // codes match getLoginStatus.
            HttpUtils.getWithQueryNoLog(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retLoginstatus", new TypeToken<LoginStatusModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String msg) {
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
     * @param isBase64Encrypt Base64编码
     * @param url             url
     * @param query           查询内容
     * @param callback        回调
     */
    public static void getLoginStatusDirect(boolean isBase64Encrypt, String url, String query, NetHelper.ResultCallback callback) {
        // Unlike the other two status variants, nothing is logged before sending; the flag is
        // named isBase64Encrypt but is passed where the others pass isJsonBase64Encrypt.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isBase64Encrypt, "retLoginstatus", new TypeToken<LoginStatusModel.Response>() {
            }, callback);
        } else {
            // getWithQueryShortTimeout is the only difference on this branch, so onTimeout may
            // fire sooner than for the other variants.
            HttpUtils.getWithQueryShortTimeout(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isBase64Encrypt, "retLoginstatus", new TypeToken<LoginStatusModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String msg) {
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
     * Expects key retLoginresult and parses into LoginModel.Response.
     */
    public static void getLoginResult(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retLoginresult", new TypeToken<LoginModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retLoginresult", new TypeToken<LoginModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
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
     * Expects key retFirstLogininfo and parses into LoginFirstModel.Response.
     */
    public static void getFirstLoginInfo(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retFirstLogininfo", new TypeToken<LoginFirstModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retFirstLogininfo", new TypeToken<LoginFirstModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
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
