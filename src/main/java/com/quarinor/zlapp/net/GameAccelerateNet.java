/*
 * Sets and reads the router's game acceleration setting, using the same dispatch as the other
 * router nets. ServiceUrls.deviceCommandUrl goes through executePostCommand under
 * "retGameSpeedResult"; any other URL goes as a GET whose body is passed to doSuccessInfo. GET
 * replies are written to FileLogger, under "gameStop" for the set call and "gamelx" for the get
 * call. Unlike the other nets, the GET path calls doSuccessInfo with no response key, only the
 * encrypted flag and the TypeToken.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.GameAccelerateGetModel;
import com.quarinor.zlapp.models.router.GameAccelerateSetModel;
import com.quarinor.zlapp.utils.CryptoUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * <p>Describe: Game Accelerate Net</p>
 */
public class GameAccelerateNet extends NetHelper {

    /**
     * Both methods use the key "retGameSpeedResult" on the POST path, so only the Response type
     * tells a set reply from a get reply.
     */
    public static void setGameAccelerate(final boolean encrypted, String url, String args,
                                         final NetHelper.ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retGameSpeedResult",
                    new TypeToken<GameAccelerateSetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    // The raw reply is logged before any other step, so a failed parse can still
                    // be traced from the log.
                    FileLogger.verbose("gameStop", "result:" + res);
                    // decode
                    String PASSWORD = "DECRYPT_KEY_PLACEHOLDER";
                    CryptoUtils.decrypt(res.replaceAll("\\n", ""), PASSWORD);
                    FileLogger.verbose("gameStop", "result1:" + res);
                    doSuccessInfo(res, encrypted, new TypeToken<GameAccelerateSetModel.Response>() {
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
     * Same dispatch as setGameAccelerate, parsing into GameAccelerateGetModel.Response.
     */
    public static void getGameAccelerate(final boolean encrypted, String url, String args,
                                         final NetHelper.ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retGameSpeedResult",
                    new TypeToken<GameAccelerateGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    FileLogger.verbose("gamelx", "get:" + res);
                    // The body goes to doSuccessInfo unchanged after logging.
                    doSuccessInfo(res, encrypted, new TypeToken<GameAccelerateGetModel.Response>() {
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
