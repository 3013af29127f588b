/*
 * Reads and sets the router LED on/off state. Each method sends through executePostCommand when
 * the URL is ServiceUrls.deviceCommandUrl, and as a GET query otherwise, feeding the reply to
 * doSuccessInfo. Both paths share one response key and model type. Failures and timeouts reach the
 * callback as NetCode_Fail or NetCode_Timeout with null data.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.GetLightModel;
import com.quarinor.zlapp.models.router.SetLightModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * LED Net
 */
public class LightNet extends NetHelper {
    /**
     * The read uses "retlightOnOffInfo" with GetLightModel. Its key ends in Info, where the set
     * call's key ends in Result.
     */
    public static void getLightOnOff(final boolean encrypted, String url, String args,
                                     final NetHelper.ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retlightOnOffInfo",
                    new TypeToken<GetLightModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retlightOnOffInfo",
                            new TypeToken<GetLightModel.Response>() {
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
     * Setting uses "retlightOnOffResult" with SetLightModel.Response. Keep the lowercase "light"
     * exactly as it is in the read key.
     */
    public static void setLightOnOff(final boolean encrypted, String url, String args,
                                     final NetHelper.ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retlightOnOffResult",
                    new TypeToken<SetLightModel.Response>() {
                    }, callback);
        } else {
            // For any other URL, the set request is also a GET with args as its query, not a POST.
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retlightOnOffResult",
                            new TypeToken<SetLightModel.Response>() {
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

}
