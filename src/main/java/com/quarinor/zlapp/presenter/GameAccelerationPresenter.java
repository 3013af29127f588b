/*
 * Connects the game-acceleration screens to two backends. Game lists and qualification checks go
 * through GameServiceClient, which returns JSON strings that JsonUtils2 parses into models.
 * Starting and stopping acceleration build a request for the router's game-speed .asp page through
 * RouterSession and send it with GameAccelerateNet. Every outcome is passed to one of the four
 * views given to the constructor. The router calls show the loading indicator before the request
 * and hide it at the start of their callback, and start and stop use the same encryption decision
 * and the same test for a successful reply.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.GameServiceClient;
import com.quarinor.zlapp.models.game.GameListInfo;
import com.quarinor.zlapp.models.game.GameQualificationGet;
import com.quarinor.zlapp.models.router.GameAccelerateSetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.GameAccelerateNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.GameListView;
import com.quarinor.zlapp.presenter.view.GameQualificationView;
import com.quarinor.zlapp.presenter.view.GameStatusSetView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;

public class GameAccelerationPresenter {
    private GameListView gameListView;
    private GameStatusSetView gameStatusSetView;
    private GameQualificationView qualificationView;
    /**
     * Used only to show and hide the loading indicator.
     */
    private LoadingView gameView;

    public GameAccelerationPresenter(LoadingView gameView, GameListView gameListView
            , GameStatusSetView gameStatusSetView, GameQualificationView qualificationView) {
        this.gameView = gameView;
        this.gameListView = gameListView;
        this.gameStatusSetView = gameStatusSetView;
        this.qualificationView = qualificationView;
    }

    /**
     * A reply that does not parse, or that parses without a data list, is reported through
     * getGameListFail, the same way a transport failure is.
     */
    public void getGameList(String game_type, String classify) {
        GameServiceClient.getGameListByCategory(game_type, classify,
                new GameServiceClient.GameCallback() {
                    @Override
                    public void onSuccess2(String result) {
                        GameListInfo gameListInfo = JsonUtils2.fromJson(result,
                                new TypeToken<GameListInfo>() {
                                });
                        if (gameListInfo == null
                                || gameListInfo.getData() == null) {
                            gameListView.getGameListFail();
                        } else {
                            gameListView.getGameListOk(gameListInfo.getData());
                        }
                    }

                    @Override
                    public void onFailure() {
                        gameView.hideLoading();
                        gameListView.getGameListFail();
                    }
                });
    }

    public void startAccelerate(String game_id, String account, String password
            , String device_id, String end_time, String end_time_long_add) {
        // The indicator shown here is hidden as the first step of the result callback, whether the
        // call succeeds or fails.
        gameView.showLoading(R.string.loading);

        // Encryption is assumed while router info is still unknown and is turned off only when the
        // stored wifi info exists and reports no support. For example, null info gives true, and
        // info whose isSupportEncryption() returns false gives false.
        boolean encryption = true;
        if (RouterSession.getInstance().getWifiInfo() == null
                || RouterSession.getInstance().getWifiInfo()
                .isSupportEncryption()) {
            encryption = true;
        } else {
            encryption = false;
        }

        final String url = RouterSession.getInstance().buildRequestUrl(
                "gameSpeedChinacache.asp");

        // The router MAC is the router id inside the parameter payload.
        final String routerId = RouterSession.getInstance().getRouterMac();

        String estart;
        // A deadline-based start is chosen only when end_time is null and end_time_long_add is
        // given. For example, (null, "3600") uses end_time_long_add, while ("…", null) or (null,
        // null) falls through to the free-time variant with end_time as passed.
        if (end_time == null && end_time_long_add != null) {
            estart = RouterSession.getInstance().wrapRemoteParams(
                    "gameSpeedChinacache.asp",
                    GameAccelerateSetModel
                            .getGameStartParamsWithDeadTime(routerId, encryption,
                                    game_id, account, password, device_id,
                                    end_time_long_add));
        } else {
            estart = RouterSession.getInstance()
                    .wrapRemoteParams(
                            "gameSpeedChinacache.asp",
                            GameAccelerateSetModel
                                    .getGameStartParamsWithFreeTime(routerId, encryption,
                                            game_id, account, password, device_id,
                                            end_time));
        }

        // The log line carries the game id only, not the account or password.
        FileLogger.verbose("startGameAccelerate: request: ", "game_id=" + game_id);
        GameAccelerateNet.setGameAccelerate(encryption, url, estart,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int status, Object result) {
                        gameView.hideLoading();
                        if (status == NetHelper.NetCode_OK) {
                            GameAccelerateSetModel.Response r = (GameAccelerateSetModel.Response) result;
                            // Success needs an OK status, a non-null response with a result bean,
                            // a result of "1" and a non-empty reboot timeout. For example, "1"
                            // with "45" calls gameStatusSetOk(45), while "1" with an empty
                            // timeout, or any other result code, ends in gameStatusSetFail.
                            if (r != null && r.getRetGameSpeedResult() != null
                                    && "1".equals(r.getRetGameSpeedResult().getGameSpeedResult())
                                    && !TextUtils.isEmpty(r.getRetGameSpeedResult().getRebootTimeout())) {
                                gameStatusSetView.gameStatusSetOk(
                                        Integer.parseInt(r.getRetGameSpeedResult().getRebootTimeout()));
                                return;
                            }
                        }
                        gameStatusSetView.gameStatusSetFail();
                    }
                });
    }

    /**
     * Works like startAccelerate, but the payload comes from getGameStopParams, which needs only
     * the router id and the encryption flag.
     */
    public void stopAccelerate() {
        gameView.showLoading(R.string.loading);

        boolean encryption = true;
        if (RouterSession.getInstance().getWifiInfo() == null
                || RouterSession.getInstance().getWifiInfo()
                .isSupportEncryption()) {
            encryption = true;
        } else {
            encryption = false;
        }
        final String url = RouterSession.getInstance().buildRequestUrl(
                "gameSpeedChinacache.asp");

        final String routerId = RouterSession.getInstance().getRouterMac();

        final String params = RouterSession.getInstance()
                .wrapRemoteParams("gameSpeedChinacache.asp",
                        GameAccelerateSetModel.getGameStopParams(routerId, encryption));

        GameAccelerateNet.setGameAccelerate(encryption, url, params,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int status, Object result) {
                        gameView.hideLoading();
                        // Uses the same success rule as the start path, so a stop is confirmed
                        // only when the reply also carries a reboot timeout.
                        if (status == NetHelper.NetCode_OK) {
                            GameAccelerateSetModel.Response r = (GameAccelerateSetModel.Response) result;
                            if (r != null && r.getRetGameSpeedResult() != null
                                    && "1".equals(r.getRetGameSpeedResult().getGameSpeedResult())
                                    && !TextUtils.isEmpty(r.getRetGameSpeedResult().getRebootTimeout())) {
                                gameStatusSetView.gameStatusSetOk(
                                        Integer.parseInt(r.getRetGameSpeedResult().getRebootTimeout()));
                                return;
                            }
                        }
                        gameStatusSetView.gameStatusSetFail();
                    }
                });
    }

    /**
     * Does not show the loading indicator itself, but hides it on both paths, so a caller may show
     * it before calling.
     */
    public void getQualification(String token, SettingRouterInfoGetModel.ResponseBean wifiInfo
            , String gameId) {
        GameServiceClient.checkQualification(token, wifiInfo, gameId, new GameServiceClient.GameCallback() {
            @Override
            public void onSuccess2(String result) {
                FileLogger.verbose("qualification", "result:" + result);
                gameView.hideLoading();
                GameQualificationGet qualificationGet = JsonUtils2.fromJson(result,
                        new TypeToken<GameQualificationGet>() {
                        });
                // The error code and the token status are compared as strings, and both must be
                // "0". A missing field fails the check because "0".equals(null) is false.
                if (null == qualificationGet
                        || !"0".equals(qualificationGet.getError())
                        || !"0".equals(qualificationGet.getTokenStatus())) {
                    qualificationView.gameQualificationFail();
                } else {
                    qualificationView.gameQualificationOK(qualificationGet);
                }

            }

            @Override
            public void onFailure() {
                gameView.hideLoading();
                qualificationView.gameQualificationFail();
            }
        });
    }

}
