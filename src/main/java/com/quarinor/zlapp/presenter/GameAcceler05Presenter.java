/*
 * Asks the router for its game-acceleration status and reports the outcome to a GameStatusView.
 * requestGameSpeed takes the endpoint URL and wrapped parameters from the RouterSession singleton
 * and passes them to GameAccelerateNet with a callback. That callback then calls exactly one of
 * the view's success or failure methods.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.GameAccelerateGetModel;
import com.quarinor.zlapp.net.GameAccelerateNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.GameStatusView;
import com.quarinor.zlapp.utils.FileLogger;

public class GameAcceler05Presenter {

    /**
     * Receives every result of requestGameSpeed; it is set only in the constructor.
     */
    private GameStatusView view;

    public GameAcceler05Presenter(GameStatusView view) {
        this.view = view;
    }

    public void requestGameSpeed(final String gameId) {
        // The flag is true when the session has no wifi info, and otherwise whatever the wifi info
        // reports. The same flag picks the request parameter format and is passed to the network
        // call, so the two always agree.
        boolean encrypted = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance().getWifiInfo().isSupportEncryption();

        GameAccelerateNet.getGameAccelerate(encrypted,
                RouterSession.getInstance().buildRequestUrl("gameSpeedChinacache.asp"),
                RouterSession.getInstance().wrapRemoteParams("gameSpeedChinacache.asp", GameAccelerateGetModel.getRequestParamsString(encrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errorCode,Object data) {
                        // The raw data is logged before the error code is checked, so failed
                        // responses are logged too.
                        FileLogger.verbose("gamelx", "get:" + data);
                        if (errorCode == NetHelper.NetCode_OK) {
                            GameAccelerateGetModel.Response response = (GameAccelerateGetModel.Response) data;
                            // Success needs both an OK code and a non-null speed result. A null
                            // response or result falls through to getGameStatusFail.
                            if (response != null && response.getRetGameSpeedResult() != null) {
                                view.getGameStatusOk(response.getRetGameSpeedResult());
                            } else {
                                view.getGameStatusFail();
                            }
                        } else {
                            view.getGameStatusFail();
                        }
                    }
                });
    }
}
