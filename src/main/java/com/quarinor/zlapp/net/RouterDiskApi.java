/*
 * Reads or sets router disk formatting, reads disk information, reads or sets a daily-gain switch,
 * and reads the XingYun connection status, with each request sent one of two ways depending on the
 * target address. When the address equals ServiceUrls.deviceCommandUrl, the inherited
 * executePostCommand handles the whole exchange; otherwise the encrypted parameter goes out as a
 * GET query and the reply body is passed to the inherited doSuccessInfo. Both paths receive the
 * same result key, TypeToken and isCheckResultCode flag, which keeps each response model paired
 * with its key. On the GET path, transport failures map to NetCode_Fail and timeouts to
 * NetCode_Timeout.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.DailyGainConnectStatusGetModel;
import com.quarinor.zlapp.models.router.DailyGainSwitchGetModel;
import com.quarinor.zlapp.models.router.DailyGainSwitchSetModel;
import com.quarinor.zlapp.models.router.DiskFormatGetModel;
import com.quarinor.zlapp.models.router.DiskFormatSetModel;
import com.quarinor.zlapp.models.router.DiskInformationGetModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * Router disk and formatting API.
 */
public class RouterDiskApi extends NetHelper {

    /**
     * isCheckResultCode is forwarded unchanged to the shared helpers, which decide from it whether
     * the result code in the reply is checked.
     */
    public static void getDiskFormatting(final boolean isCheckResultCode, String ui, String encryptParam, final ResultCallback callback) {
        // The route is chosen by exact string equality, so an address that differs only in case or
        // a trailing slash takes the GET path; a null ui throws here.
        if (ui.equals(ServiceUrls.deviceCommandUrl)) {
            // On this path, failure and timeout handling stay inside executePostCommand, and this
            // method adds nothing of its own.
            executePostCommand(ui, encryptParam, isCheckResultCode, "retGetDiskFormattingResult",
                    new TypeToken<DiskFormatGetModel.Response>() {}, callback);
        } else {
            // The GET path leaves decryption, key checking and decoding to doSuccessInfo and only
            // maps transport failures itself.
            HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, isCheckResultCode, "retGetDiskFormattingResult",
                            new TypeToken<DiskFormatGetModel.Response>() {}, callback);
                }

                @Override
                public void onFail(String errorMsg) {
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
     * Same two-way routing as the read call, but the reply is expected under
     * retSetDiskFormattingResult and decoded as DiskFormatSetModel.Response.
     */
    public static void setDiskFormatting(final boolean isCheckResultCode, String ui, String encryptParam, final ResultCallback callback) {
        if (ui.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(ui, encryptParam, isCheckResultCode, "retSetDiskFormattingResult",
                    new TypeToken<DiskFormatSetModel.Response>() {}, callback);
        } else {
            HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, isCheckResultCode, "retSetDiskFormattingResult",
                            new TypeToken<DiskFormatSetModel.Response>() {}, callback);
                }

                @Override
                public void onFail(String errorMsg) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    public static void getDiskInfo(final boolean isCheckResultCode, String ui, String encryptParam, final ResultCallback callback) {
        if (ui.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(ui, encryptParam, isCheckResultCode, "retDiskInfo",
                    new TypeToken<DiskInformationGetModel.Response>() {}, callback);
        } else {
            HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // This overload also passes diskList, which the GET route supplies as a second
                    // key, while the command route passes only retDiskInfo.
                    doSuccessInfo(result, isCheckResultCode, "retDiskInfo", "diskList",
                            new TypeToken<DiskInformationGetModel.Response>() {}, callback);
                }

                @Override
                public void onFail(String errorMsg) {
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
     * Reads the daily-gain switch; this is paired with setDailyGainSwitch, which uses a separate
     * reply key and model.
     */
    public static void getDailyGainSwitch(final boolean isCheckResultCode, String ui, String encryptParam, final ResultCallback callback) {
        if (ui.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(ui, encryptParam, isCheckResultCode, "retGetDailyGainSwitch",
                    new TypeToken<DailyGainSwitchGetModel.Response>() {}, callback);
        } else {
            HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, isCheckResultCode, "retGetDailyGainSwitch",
                            new TypeToken<DailyGainSwitchGetModel.Response>() {}, callback);
                }

                @Override
                public void onFail(String errorMsg) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    public static void setDailyGainSwitch(final boolean isCheckResultCode, String ui, String encryptParam, final ResultCallback callback) {
        if (ui.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(ui, encryptParam, isCheckResultCode, "retSetDailyGainSwitch",
                    new TypeToken<DailyGainSwitchSetModel.Response>() {}, callback);
        } else {
            HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, isCheckResultCode, "retSetDailyGainSwitch",
                            new TypeToken<DailyGainSwitchSetModel.Response>() {}, callback);
                }

                @Override
                public void onFail(String errorMsg) {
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
     * Reads the XingYun connection status into DailyGainConnectStatusGetModel.Response under the
     * retXingYunStatus key.
     */
    public static void getXingYunStatus(final boolean isCheckResultCode, String ui, String encryptParam, final ResultCallback callback) {
        if (ui.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(ui, encryptParam, isCheckResultCode, "retXingYunStatus",
                    new TypeToken<DailyGainConnectStatusGetModel.Response>() {}, callback);
        } else {
            HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    doSuccessInfo(result, isCheckResultCode, "retXingYunStatus",
                            new TypeToken<DailyGainConnectStatusGetModel.Response>() {}, callback);
                }

                @Override
                public void onFail(String errorMsg) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    // Does nothing.
    public static void ignore(final boolean isCheckResultCode, String ui, String encryptParam, final ResultCallback callback) {
    }
}
