/*
 * Fetches and submits a game authorization through GameServiceClient and shows a loading indicator
 * while each request runs. Each public method shows loading, then calls the client with a
 * callback. Both callback paths hide the loading first. On success, the JSON reply is parsed with
 * JsonUtils2 and passed to GameAuthView. A reply that does not parse is handled like a network
 * failure: the fetch path sends the view to onAuthStart and the submit path to onAuthFail.
 */
package com.quarinor.zlapp.presenter;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.GameServiceClient;
import com.quarinor.zlapp.models.game.GameAuthGet;
import com.quarinor.zlapp.models.game.GameAuthSet;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.presenter.view.GameAuthView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;

public class GameAuthPresenter {
    private GameAuthView view;
    private LoadingView loadingView;
    /**
     * Holds the last status that parsed successfully. It is written only in the success path of
     * getGameAuthStatus and stays null until then.
     */
    private GameAuthGet authStatus;

    public GameAuthPresenter(GameAuthView view, LoadingView loadingView) {
        this.view = view;
        this.loadingView = loadingView;
    }


    /**
     * 获取游戏授权状态
     */
    public void getGameAuthStatus(String token, SettingRouterInfoGetModel.ResponseBean routerInfo, String phoneNum) {
        loadingView.showLoading(R.string.auth_getting);
        // The phone number is the only extra parameter, sent under the key "phoneNumber".
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("phoneNumber", phoneNum);

        GameServiceClient.fetchAuthStatus(token, routerInfo, parms, new GameServiceClient.GameCallback() {
            @Override
            public void onSuccess2(String result) {
                // Loading is hidden before anything else on both paths, so the indicator is
                // dismissed whatever the outcome or parse result.
                loadingView.hideLoading();
                FileLogger.verbose("getGameAuthStatus--requestOk", "result: " + result);
                // The anonymous TypeToken subclass keeps the generic target type for Gson. A null
                // result means the reply could not be turned into a status.
                GameAuthGet object = JsonUtils2.fromJson(result, new TypeToken<GameAuthGet>() {
                });
                if (object != null) {
                    authStatus = object;
                    FileLogger.verbose("getCurrentRouterMac: ", RouterSession.getInstance().getRouterMac());
                    view.onAuthLoaded(authStatus);
                } else {
                    // With no parsed status the view is told to start authorization, the same as
                    // on a request failure.
                    view.onAuthStart();
                }
            }

            @Override
            public void onFailure() {
                loadingView.hideLoading();
                view.onAuthStart();
            }
        });
    }


    public void submitGameAuth(String token, SettingRouterInfoGetModel.ResponseBean routerInfo) {
        loadingView.showLoading(R.string.loading);
        // Unlike the status fetch, this request sends no extra parameter map.
        GameServiceClient.requestAuthorizing(token, routerInfo, new GameServiceClient.GameCallback() {
            @Override
            public void onSuccess2(String result) {
                loadingView.hideLoading();
                FileLogger.verbose("gameAuth--requestOk", "result: " + result);
                GameAuthSet object = JsonUtils2.fromJson(result, new TypeToken<GameAuthSet>() {
                });
                // A parsed reply is passed to onAuthSaved as it is; its content is not checked
                // here.
                if (object != null) {
                    view.onAuthSaved(object);
                } else {
                    view.onAuthFail();
                }
            }

            @Override
            public void onFailure() {
                loadingView.hideLoading();
                view.onAuthFail();
            }
        });
    }
}
