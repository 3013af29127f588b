/*
 * Runs the router health checks, one static method per check, each sending caller-built args to a
 * caller-given URL and handing a typed result to a NetHelper.ResultCallback. Each method picks its
 * transport by comparing the URL with ServiceUrls.deviceCommandUrl. That URL goes through
 * executePostCommand. Any other URL goes out as a GET with args as its query, and the raw body is
 * handed to doSuccessInfo. Both paths get the same response key and TypeToken, so a check yields
 * the same model type either way. Failures and timeouts reach the callback through
 * callbackOnMainThread with null data and NetCode_Fail or NetCode_Timeout.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.ExaminationAdminPwdCheckModel;
import com.quarinor.zlapp.models.router.ExaminationInternetCheckModel;
import com.quarinor.zlapp.models.router.ExaminationSecurityStatusModel;
import com.quarinor.zlapp.models.router.ExaminationTimeSynchronizationModel;
import com.quarinor.zlapp.models.router.ExaminationWanLinkCheckModel;
import com.quarinor.zlapp.models.router.ExaminationWifiCheckModel;
import com.quarinor.zlapp.models.router.ExaminationWifiPwdCheckModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * Exam Net
 */
public class ExaminationNet extends NetHelper {

    /**
     * check WAN link
     */
    public static void checkWanLink(final boolean encrypted, String url, String args,
                                    final NetHelper.ResultCallback callback) {
        // url is dereferenced here, so a null url throws before any request is made. The test is
        // exact string equality, so a command URL with an extra query or a trailing slash takes
        // the GET branch instead.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            // The empty anonymous TypeToken subclass keeps the generic Response type at runtime
            // for Gson. Keep the key "retWanLinkCheckinfo" identical to the one passed to
            // doSuccessInfo below, so both branches parse against the same key and type.
            executePostCommand(url, args, encrypted, "retWanLinkCheckinfo",
                    new TypeToken<ExaminationWanLinkCheckModel.Response>() {
                    }, callback);
        } else {
            // For any other URL, args become the query of a GET. Every outcome below goes back to
            // the caller through callbackOnMainThread rather than directly.
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    // This handler does not call back on success itself. doSuccessInfo receives
                    // the raw body, the encrypted flag, the key and the type, and it reports the
                    // result.
                    doSuccessInfo(res, encrypted, "retWanLinkCheckinfo",
                            new TypeToken<ExaminationWanLinkCheckModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String jsonData) {
                    // The failure body is dropped, so the caller only sees NetCode_Fail with null
                    // data.
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    // Timeout is reported apart from failure, so callers can tell NetCode_Timeout
                    // from NetCode_Fail. Data is null in both cases.
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * check Router Password
     */
    public static void checkRouterPassword(final boolean encrypted, String url, String args,
                                           final NetHelper.ResultCallback callback) {
        // Same dispatch as checkWanLink; only the key "retRouterPasswordCheckinfo" and the
        // admin-password model differ.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retRouterPasswordCheckinfo",
                    new TypeToken<ExaminationAdminPwdCheckModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    // The GET path parses with the same key and type as the POST path above.
                    doSuccessInfo(res, encrypted, "retRouterPasswordCheckinfo",
                            new TypeToken<ExaminationAdminPwdCheckModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String jsonData) {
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
     * Check Ntp Status
     */
    public static void checkNtpStatus(final boolean encrypted, String url, String args,
                                      final NetHelper.ResultCallback callback) {
        // The NTP sync check uses the key "retNtpSynStatus" with the time synchronization model,
        // in both branches.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retNtpSynStatus",
                    new TypeToken<ExaminationTimeSynchronizationModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retNtpSynStatus",
                            new TypeToken<ExaminationTimeSynchronizationModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String jsonData) {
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
     * check Security Status
     */
    public static void checkSecurityStatus(final boolean encrypted, String url, String args,
                                           final NetHelper.ResultCallback callback) {
        // The security status key is "retSecurityStatusInfo". It ends in Info, not Checkinfo as
        // most checks here do, so a key copied from a neighbouring check would not match.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retSecurityStatusInfo",
                    new TypeToken<ExaminationSecurityStatusModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    // Same key and type as the POST branch, so either transport yields an
                    // ExaminationSecurityStatusModel.Response.
                    doSuccessInfo(res, encrypted, "retSecurityStatusInfo",
                            new TypeToken<ExaminationSecurityStatusModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String jsonData) {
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
     * check Wifi Password
     */
    public static void checkWifiPassword(final boolean encrypted, String url, String args,
                                         final NetHelper.ResultCallback callback) {
        // The Wi-Fi password check uses "retWifiPasswordCheckinfo" with the Wi-Fi password model.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retWifiPasswordCheckinfo",
                    new TypeToken<ExaminationWifiPwdCheckModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retWifiPasswordCheckinfo",
                            new TypeToken<ExaminationWifiPwdCheckModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String jsonData) {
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
     * check Internet
     */
    public static void checkInternet(final boolean encrypted, String url, String args,
                                     final NetHelper.ResultCallback callback) {
        // The internet reachability check uses "retInternetCheckinfo" with the internet check
        // model.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retInternetCheckinfo",
                    new TypeToken<ExaminationInternetCheckModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retInternetCheckinfo",
                            new TypeToken<ExaminationInternetCheckModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String jsonData) {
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
     * check WIFI
     */
    public static void checkWifi(final boolean encrypted, String url, String args,
                                 final NetHelper.ResultCallback callback) {
        // The Wi-Fi check's key is spelled "retWIFICheckinfo" with WIFI in upper case. The key is
        // passed verbatim to both helpers, so keep its exact case.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retWIFICheckinfo",
                    new TypeToken<ExaminationWifiCheckModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retWIFICheckinfo",
                            new TypeToken<ExaminationWifiCheckModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String jsonData) {
                    // As in every check here, onFail ignores jsonData and sends NetCode_Fail with
                    // null.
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
