/*
 * Drives the main game-acceleration screen: the paged game list, the current acceleration state
 * read from the router, starting and stopping acceleration, and the account's auth info,
 * qualification, acceleration status and coupons fetched from the game service. Router calls pick
 * the encryption flag from RouterSession's wifi info, wrap parameters for the router's game-speed
 * .asp page and parse the reply into a Response model. Cloud calls receive raw JSON that
 * JsonUtils2 turns into a model. When the router reports an active game, getGameStatus hands off
 * to getGameDetail, which adds the game's catalogue name and icon before the view is told. Each
 * result goes to the matching view passed to the constructor.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.GameServiceClient;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.GameCheckAccelerateStatusGet;
import com.quarinor.zlapp.models.game.GameListInfo;
import com.quarinor.zlapp.models.game.GameQualificationGet;
import com.quarinor.zlapp.models.game.UserAuthInfoGetModel;
import com.quarinor.zlapp.models.router.GameAccelerateGetModel;
import com.quarinor.zlapp.models.router.GameAccelerateSetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.GameAccelerateNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.GameCouponView;
import com.quarinor.zlapp.presenter.view.GameListView;
import com.quarinor.zlapp.presenter.view.GameQualificationView;
import com.quarinor.zlapp.presenter.view.GameStatusSetView;
import com.quarinor.zlapp.presenter.view.GameStatusView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TaskProgressView;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.Collections;

public class GameListPresenter {
    /**
     * Tag used for FileLogger output from this presenter.
     */
    private static final String TAG = "GameListPresenter";
    private GameListView gameListView;
    private GameStatusView gameStatusView;
    private GameStatusSetView gameStatusSetView;
    private GameQualificationView qualificationView;
    private TaskProgressView userAuthView;
    /**
     * Shared loading indicator used by every request method that shows loading.
     */
    private LoadingView gameView;
    /**
     * Needed for string resources in coupon messages and for the event logged when a stop
     * succeeds.
     */
    private Context context;
    private GameCouponView couponView;

    public GameListPresenter(LoadingView gameView, GameListView gameListView, GameStatusView gameStatusView
            , GameStatusSetView gameStatusSetView, TaskProgressView userAuthView
            , GameQualificationView qualificationView, GameCouponView couponView, Context context) {
        this.gameView = gameView;
        this.gameListView = gameListView;
        this.gameStatusView = gameStatusView;
        this.gameStatusSetView = gameStatusSetView;
        this.userAuthView = userAuthView;
        this.qualificationView = qualificationView;
        this.couponView = couponView;
        this.context = context;
    }

    /**
     * When showLoading is false no indicator is shown. The success path leaves hiding to the view,
     * and only the failure path hides it here.
     */
    public void getGameList(boolean showLoading, String game_type, int curPage, int loadTimes) {
        if (showLoading) {
            gameView.showLoading(R.string.list_loading);
        }

        GameServiceClient.getGameListByPage(game_type, curPage, loadTimes,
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

    /**
     * 获取游戏加速状态
     */
    public void getGameStatus(final String game_id) {
        // Set true when the wifi info is unknown or reports encryption support, and false only
        // when the info exists without support. The same value picks both the request encoding and
        // the parameter format.
        boolean lowver = true;
        if (RouterSession.getInstance().getWifiInfo() == null
                || RouterSession
                .getInstance().getWifiInfo().isSupportEncryption()) {
            lowver = true;
        } else {
            lowver = false;
        }
        GameAccelerateNet.getGameAccelerate(lowver, RouterSession.getInstance()
                        .buildRequestUrl("gameSpeedChinacache.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams("gameSpeedChinacache.asp", GameAccelerateGetModel.
                                getRequestParamsString(lowver)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int status, Object result) {
                        gameView.hideLoading();
                        FileLogger.verbose("gamelx", "get:" + result);
                        // When the router reports a game id, the result is passed on to
                        // getGameDetail for the catalogue lookup. A result bean without a game id
                        // is shown as it is. An empty reply or a non-OK status reports failure.
                        if (status == NetHelper.NetCode_OK && result != null) {
                            final GameAccelerateGetModel.Response r = (GameAccelerateGetModel.Response) result;
                            if (r == null) {
                                gameStatusView.getGameStatusFail();
                                return;
                            } else if (r.getRetGameSpeedResult() != null
                                    && r.getRetGameSpeedResult().getGameId() != null) {
                                getGameDetail(game_id, r.getRetGameSpeedResult());
                                return;
                            } else {
                                if (r.getRetGameSpeedResult() != null) {
                                    gameStatusView.getGameStatusOk(r.getRetGameSpeedResult());
                                    return;
                                }
                            }
                        }
                        gameStatusView.getGameStatusFail();
                    }
                });
    }

    /**
     * 已经判断接口调用是否成功，在此只需动态显示游戏名称和图标
     */
    public void getGameDetail(final String gameId, final GameAccelerateGetModel.ResponseBean responseBean) {
        GameServiceClient.getGameListByType(gameId, Integer.parseInt(responseBean.getGameId()), new GameServiceClient.GameCallback() {
            @Override
            public void onSuccess2(String result) {
                GameListInfo gameListInfo = JsonUtils2.fromJson(result,
                        new TypeToken<GameListInfo>() {
                        });
                // Exactly one matching game is required. An empty list or two or more entries both
                // count as failure.
                if (null == gameListInfo
                        || gameListInfo.getData() == null || gameListInfo.getData().size() != 1) {
                    gameStatusView.getGameStatusFail();
                } else {
                    FileLogger.verbose("gamelx", "get--:" + responseBean.getGameId() + ":" + gameListInfo.getData().size());
                    GameListInfo.Game game = gameListInfo.getData().get(0);
                    // Catalogue fields are written into the router's response bean itself, so the
                    // view gets the same object with the name, icon and hot flag filled in.
                    responseBean.getGameInfo().setGameName(game.getGame_name());
                    responseBean.getGameInfo().setGameIcon(game.getGame_icon_url());
                    responseBean.getGameInfo().setHot(game.isHot());
                    gameStatusView.getGameStatusOk(responseBean);
                }

            }

            @Override
            public void onFailure() {
                gameStatusView.getGameStatusFail();
            }
        });
    }

    public void startAccelerate(String game_id, String account, String password
            , String device_id, String end_time, String end_time_long_add) {
        // Same flow as GameAccelerationPresenter.startAccelerate, except that the whole wrapped
        // parameter string is written to the log.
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

        String estart;
        // If end_time is null and end_time_long_add is given, the deadline variant is used.
        // Otherwise the free-time variant receives end_time as passed, even when it is null.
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

        FileLogger.verbose("startGameAccelerate: request: ", estart);
        GameAccelerateNet.setGameAccelerate(encryption, url, estart,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int status, Object result) {
                        gameView.hideLoading();
                        if (status == NetHelper.NetCode_OK) {
                            GameAccelerateSetModel.Response r = (GameAccelerateSetModel.Response) result;
                            // On success the reboot timeout string is parsed as an int. For
                            // example, "30" gives gameStatusSetOk(30).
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
     * isNeedCallback controls only the success notification. Failures always reach
     * gameStatusSetFail.
     */
    public void stopAccelerate(final boolean isNeedCallback) {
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
                        if (status == NetHelper.NetCode_OK) {
                            GameAccelerateSetModel.Response r = (GameAccelerateSetModel.Response) result;
                            if (r != null && r.getRetGameSpeedResult() != null
                                    && "1".equals(r.getRetGameSpeedResult().getGameSpeedResult())
                                    && !TextUtils.isEmpty(r.getRetGameSpeedResult().getRebootTimeout())) {
                                // The success event is logged before the view check, so it is
                                // recorded even when isNeedCallback is false.
                                UMengUtils.logEvent(context, "GAME_STOP_ACCELERATE_SUCCESS");
                                if (isNeedCallback) {
                                    gameStatusSetView.gameStatusSetOk(
                                            Integer.parseInt(r.getRetGameSpeedResult().getRebootTimeout()));
                                }
                                return;
                            }
                        }
                        gameStatusSetView.gameStatusSetFail();
                    }
                });
    }

    /**
     * The timeTextView is set to a "getting" message only together with the loading indicator. The
     * result callback never changes this text, which is left to the view's task callbacks.
     */
    public void getUserAuthInfo(String token, SettingRouterInfoGetModel.ResponseBean wifiInfo
            , TextView timeTextView, boolean isNeedLoading) {
        if (isNeedLoading) {
            gameView.showLoading(R.string.loading);
            timeTextView.setText(R.string.service_getting);
        }

        GameServiceClient.getUserAuthInfo(token, wifiInfo, new GameServiceClient.GameCallback() {
            @Override
            public void onSuccess2(String result) {
                gameView.hideLoading();
                UserAuthInfoGetModel userAuthInfoModel
                        = JsonUtils2.fromJson(result, new TypeToken<UserAuthInfoGetModel>() {
                });
                // Unlike the qualification check, the error and token status here are ints and
                // must both be 0. Otherwise onTaskDone is called without any data.
                if (null == userAuthInfoModel
                        || userAuthInfoModel.getError() != 0 || userAuthInfoModel.getTokenStatus() != 0) {
                    userAuthView.onTaskDone();
                    return;
                }
                // The left days are turned into a string before being handed over, and the other
                // three values pass through unchanged.
                userAuthView.onTaskUpdate(
                        String.valueOf(userAuthInfoModel.getLeftDays())
                        , userAuthInfoModel.getLeftFreeChances()
                        , userAuthInfoModel.getLeftExperienceDays()
                        , userAuthInfoModel.getUserStatus());
            }

            @Override
            public void onFailure() {
                gameView.hideLoading();
                userAuthView.onTaskDone();

            }
        });
    }

    /**
     * 请求游戏权限
     */
    public void getQualification(String token, SettingRouterInfoGetModel.ResponseBean wifiInfo
            , String gameId, boolean isNeedLoading) {
        if (isNeedLoading) {
            gameView.showLoading(R.string.loading);
        }
        // The indicator is hidden only if this call showed it, which keeps a loading state owned
        // by someone else in place.
        GameServiceClient.checkQualification(token, wifiInfo, gameId, new GameServiceClient.GameCallback() {
            @Override
            public void onSuccess2(String result) {
                FileLogger.verbose("qualification", "result:" + result);
                if (isNeedLoading) {
                    gameView.hideLoading();
                }
                GameQualificationGet qualificationGet = JsonUtils2.fromJson(result,
                        new TypeToken<GameQualificationGet>() {
                        });
                // The qualification counts only when the parse succeeds and both the error and
                // token status equal the string "0".
                if (null == qualificationGet
                        || !"0".equals(qualificationGet.getError())
                        || !"0".equals(qualificationGet.getTokenStatus())) {
                    qualificationView.gameQualificationFail();
                    return;
                }
                qualificationView.gameQualificationOK(qualificationGet);
            }

            @Override
            public void onFailure() {
                if (isNeedLoading) {
                    gameView.hideLoading();
                }
                qualificationView.gameQualificationFail();
            }
        });
    }

    /**
     * Reports through the coupon view even though it checks acceleration status. Parse failures
     * and transport failures both produce the literal "requestFail".
     */
    public void checkAccelerateStatus(String token, SettingRouterInfoGetModel.ResponseBean wifiInfo) {
        GameServiceClient.checkAccelerateStatus(token, wifiInfo, new GameServiceClient.GameCallback() {
            @Override
            public void onSuccess2(String result) {
                FileLogger.verbose(TAG, "checkAccelerateStatus:" + result);
                GameCheckAccelerateStatusGet checkAccelerateStatusGet = JsonUtils2.fromJson(result,
                        new TypeToken<GameCheckAccelerateStatusGet>() {
                        });
                if (checkAccelerateStatusGet == null) {
                    couponView.onCouponError("requestFail");
                    return;
                }
                // Here 1000 is the success code, unlike the 0 used by the coupon and auth replies.
                // Any other code passes the server's message to onCouponError.
                if (checkAccelerateStatusGet.getError() != 1000) {
                    couponView.onCouponError(checkAccelerateStatusGet.getMessage());
                    return;
                }
                couponView.onCouponCount(checkAccelerateStatusGet.getAccelerateStatus());
            }

            @Override
            public void onFailure() {
                couponView.onCouponError("requestFail");

            }
        });
    }

    /**
     * Shows no loading indicator. Results and errors reach the coupon view only.
     */
    public void getCouponList(String token, SettingRouterInfoGetModel.ResponseBean wifiInfo, int type) {

        GameServiceClient.getCouponList(token, wifiInfo, type, new GameServiceClient.GameCallback()

        {
            @Override
            public void onSuccess2(String result) {
                FileLogger.verbose(TAG, "getGameCouponList:" + result);
                GameCouponGetModel gameModel = JsonUtils2.fromJson(result,
                        new TypeToken<GameCouponGetModel>() {
                        });

                if (gameModel == null) {
                    couponView.onCouponMessage(context.getString(R.string.request_fail_and_try));
                } else {
                    // Coupons are shown only when the error is 0 and the status is AVAILABLE.
                    // Error 2001 or an UNAVAILABLE status gives an empty list. For example, error
                    // 0 with UNAVAILABLE gives an empty list, and error 0 with any other status
                    // shows the server message.
                    if (gameModel.getError() == 0 && gameModel.getEnableStatus() == GameCouponGetModel.EnableStatus.AVAILABLE.state) {
                        couponView.onCouponsLoaded(gameModel.getData());
                    } else if (gameModel.getError() == 2001
                            || gameModel.getEnableStatus() == GameCouponGetModel.EnableStatus.UNAVAILABLE.state) {
                        couponView.onCouponsLoaded(Collections.emptyList());
                    } else {
                        couponView.onCouponMessage(gameModel.getMessage());
                    }
                }
            }

            @Override
            public void onFailure() {
                couponView.onCouponMessage(context.getString(R.string.request_fail_and_try));

            }
        })
        ;
    }
}
