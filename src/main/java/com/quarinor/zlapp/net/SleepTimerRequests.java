/*
 * Reads and writes the sleep timer setting using the two-path scheme shared by the other request
 * helpers. When deviceId equals ServiceUrls.deviceCommandUrl the command goes to
 * executePostCommand; otherwise deviceId is the target of HttpUtils.getUrlWithQuery and the reply
 * goes to doSuccessInfo. Failures and timeouts become NetCode_Fail or NetCode_Timeout with a null
 * result.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.GetSleepTimerModel;
import com.quarinor.zlapp.models.router.SetSleepTimerModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * 休眠模式设置
 */
public class SleepTimerRequests extends NetHelper {
    /**
     * Both branches use key retSleepTimerInfo and type GetSleepTimerModel.Response and forward
     * getModel. A null deviceId throws at the equals check.
     */
    public static void getSleepTimer(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retSleepTimerInfo",
                    new TypeToken<GetSleepTimerModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    // The error string is dropped; only the code reaches the caller.
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retSleepTimerInfo",
                            new TypeToken<GetSleepTimerModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Both branches use key retSleepTimerResult and type SetSleepTimerModel.Response, so either
     * transport yields the same model.
     */
    public static void setSleepTimer(final boolean getModel, final String deviceId,
            final String command,
            final ResultCallback callback) {
        if (deviceId.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(deviceId, command, getModel, "retSleepTimerResult",
                    new TypeToken<SetSleepTimerModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(deviceId, command, new HttpUtils.ResultCallback() {
                @Override
                public void onFail(String error) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onSuccess(String response) {
                    doSuccessInfo(response, getModel, "retSleepTimerResult",
                            new TypeToken<SetSleepTimerModel.Response>() {
                            }, callback);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }
}
