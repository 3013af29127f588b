/*
 * Static wrappers for one-key router commands, firmware version checks and the device-online
 * report setting. Most methods compare url with ServiceUrls.deviceCommandUrl, using
 * executePostCommand on a match and HttpUtils.getUrlWithQuery otherwise, then hand a received body
 * to doSuccessInfo with a response key and a TypeToken. checkVersion and upgradeFirmware skip that
 * comparison and always issue a GET, doing the decrypt, key check and Gson parse inline. Errors
 * reach the caller as NetCode_Fail or NetCode_Timeout with a null payload; openPorts also sends a
 * numeric report to AppLogReporter on its GET failures.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.DeviceOnlineReportGettingModel;
import com.quarinor.zlapp.models.router.DeviceOnlineReportSettingModel;
import com.quarinor.zlapp.models.router.OneKeyOpenPortModel;
import com.quarinor.zlapp.models.router.OneKeyRebootModel;
import com.quarinor.zlapp.models.router.OneKeyResetModel;
import com.quarinor.zlapp.models.router.OneKeySendVersionCheckCommandModel;
import com.quarinor.zlapp.models.router.OneKeySignalEnhancementModel;
import com.quarinor.zlapp.models.router.OneKeyUpgradeModel;
import com.quarinor.zlapp.utils.CryptoUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * Inherits NetHelper's static helpers and NetCode constants; no instance state.
 */
public class RouterApi extends NetHelper {

    /**
     * Expects key retWIFISignalEnhancementSetResult and parses into
     * OneKeySignalEnhancementModel.Response; url must be non-null because url.equals is called on
     * it.
     */
    public static void setSignalEnhancement(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retWIFISignalEnhancementSetResult", new TypeToken<OneKeySignalEnhancementModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retWIFISignalEnhancementSetResult", new TypeToken<OneKeySignalEnhancementModel.Response>() {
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
     * Expects key retRebootresult and parses into OneKeyRebootModel.Response.
     */
    public static void reboot(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retRebootresult", new TypeToken<OneKeyRebootModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retRebootresult", new TypeToken<OneKeyRebootModel.Response>() {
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
     * Expects key retRestoreresult and parses into OneKeyResetModel.Response.
     */
    public static void resetToDefault(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retRestoreresult", new TypeToken<OneKeyResetModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retRestoreresult", new TypeToken<OneKeyResetModel.Response>() {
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
     * Expects key retOpenPortsresult; the only method here whose GET error handlers also call
     * AppLogReporter.
     */
    public static void openPorts(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retOpenPortsresult", new TypeToken<OneKeyOpenPortModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retOpenPortsresult", new TypeToken<OneKeyOpenPortModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
                    // Code 121 is sent with a null second argument before the callback runs; only
                    // the GET branch reports, the POST branch relies on executePostCommand alone.
                    AppLogReporter.reportLog(121, null);
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    // Timeout reports code 123 rather than 121, so the two cases stay
                    // distinguishable in the reports.
                    AppLogReporter.reportLog(123, null);
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * No deviceCommandUrl branch: every call is a GET to url, and the body is handled inline
     * rather than through doSuccessInfo.
     */
    public static void checkVersion(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String resultString) {
                // A null body short-circuits to NetCode_Fail before any decryption is attempted.
                if (resultString == null) callbackOnMainThread(callback, NetCode_Fail, null);
                else {
                    if (isJsonBase64Encrypt) {
                        // Decryption runs only when the flag is true, and resultString is
                        // reassigned so the key check and parse see the decrypted text.
                        resultString = CryptoUtils.decrypt(resultString, "YOUR_DECRYPT_KEY");
                    }
                    // isJsonLegal must accept the text with key retUpdateCheckinfo before parsing;
                    // otherwise the caller gets NetCode_Fail.
                    if (isJsonLegal(resultString, "retUpdateCheckinfo")) {
                        OneKeySendVersionCheckCommandModel.Response response = GsonUtils.fromJson(resultString, new TypeToken<OneKeySendVersionCheckCommandModel.Response>() {
                        });
                        // Three outcomes: a body that passes the check and parses yields
                        // NetCode_OK with the model, a null parse result yields NetCode_Fail, and
                        // a rejected body also yields NetCode_Fail.
                        if (response == null) callbackOnMainThread(callback, NetCode_Fail, null);
                        else callbackOnMainThread(callback, NetCode_OK, response);
                    } else callbackOnMainThread(callback, NetCode_Fail, null);
                }
            }

            @Override
            public void onFail(String msg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                // Timeout is reported separately from failure, with a null payload.
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Mirrors checkVersion: GET only, inline handling, with key retUpDateFirmwareresult and
     * OneKeyUpgradeModel.Response.
     */
    public static void upgradeFirmware(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String resultString) {
                if (resultString == null) callbackOnMainThread(callback, NetCode_Fail, null);
                else {
                    if (isJsonBase64Encrypt) {
                        // Same fixed key as checkVersion; with the flag false the raw body is
                        // checked as is.
                        resultString = CryptoUtils.decrypt(resultString, "YOUR_DECRYPT_KEY");
                    }
                    // The key is matched exactly as spelled, including its capitalization.
                    if (isJsonLegal(resultString, "retUpDateFirmwareresult")) {
                        OneKeyUpgradeModel.Response response = GsonUtils.fromJson(resultString, new TypeToken<OneKeyUpgradeModel.Response>() {
                        });
                        // A null parse result becomes NetCode_Fail; otherwise the parsed model is
                        // delivered with NetCode_OK.
                        if (response == null) callbackOnMainThread(callback, NetCode_Fail, null);
                        else callbackOnMainThread(callback, NetCode_OK, response);
                    } else callbackOnMainThread(callback, NetCode_Fail, null);
                }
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

    /**
     * 获取设备上线提示状态
     *
     * @param isBase64Encrypt base64编码
     * @param url             url
     * @param param           请求内容
     * @param callback        回调
     */
    public static void getDeviceOnlineReport(boolean isBase64Encrypt, String url, String param, ResultCallback callback) {
        // Takes its request text as param rather than query; expects key retReportresult and
        // parses into DeviceOnlineReportGettingModel.Response.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, param, isBase64Encrypt, "retReportresult", new TypeToken<DeviceOnlineReportGettingModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, param, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isBase64Encrypt, "retReportresult", new TypeToken<DeviceOnlineReportGettingModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
                    // Error text is discarded; only NetCode_Fail and null reach the caller.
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
     * 设置设备上线提示状态
     *
     * @param isBase64Encrypt base64编码
     * @param url             url
     * @param param           请求内容
     * @param callback        回调
     */
    public static void setDeviceOnlineReport(boolean isBase64Encrypt, String url, String param, ResultCallback callback) {
        // Expects key retSetReportresult and parses into DeviceOnlineReportSettingModel.Response;
        // url must be non-null for url.equals.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, param, isBase64Encrypt, "retSetReportresult", new TypeToken<DeviceOnlineReportSettingModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, param, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isBase64Encrypt, "retSetReportresult", new TypeToken<DeviceOnlineReportSettingModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    // Timeout maps to NetCode_Timeout with a null payload, like the rest of this
                    // class.
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }
}
