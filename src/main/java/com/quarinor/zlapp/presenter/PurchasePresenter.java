/*
 * Fetches game-acceleration purchase data for a device and hands the outcome to
 * GameCouponCallback. There are three separate requests: purchase packages through
 * GamePurchaseManager, and coupons and free-chance info through GameServiceClient, whose string
 * replies are parsed with JsonUtils2. The context is used only for the fallback "request failed"
 * message. Only the package request shows and hides the loading view.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.GameServiceClient;
import com.quarinor.zlapp.manager.order.GamePurchaseManager;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.PurchasePackageListModel;
import com.quarinor.zlapp.models.game.UserAuthInfoGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.presenter.view.GameCouponCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.Collections;

public class PurchasePresenter {
    private static final String TAG = "PurchaseServicePresente";
    /**
     * Error codes in package responses are compared as strings against these two values.
     */
    public static final String FAIL_ERROR_CODE = "1001";
    public static final String SUCCESS_ERROR_CODE = "1000";

    private GameCouponCallback callback;
    private LoadingView view;
    private Context context;

    public PurchasePresenter(Context context, LoadingView view, GameCouponCallback callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    /**
     * Get Purchase Package List
     */
    public void getPurchasePackageList(String deviceId, SettingRouterInfoGetModel.ResponseBean mRouterResponseBean) {
        // The loading view is used only for this request. The coupon and free-chance requests run
        // without it.
        view.showLoading(R.string.getting);
        GamePurchaseManager.getInstance().fetchPurchasePackages(deviceId, mRouterResponseBean,
            new GamePurchaseManager.GamePurchaseCallback() {
                @Override
                public void onResult(Object resultData) {
                    view.hideLoading();
                    PurchasePackageListModel.Response response = (PurchasePackageListModel.Response) resultData;
                    // "1000" delivers packages, pay ways and start date, and "1001" delivers the
                    // server message. Any other code hides the loading view but fires no callback.
                    if (response.getError().equals(SUCCESS_ERROR_CODE)) {
                        callback.getPurchasePackageListOk(response.getPackageList(), response.getPayWayList(),
                            response.getStartDate());
                    } else if (response.getError().equals(FAIL_ERROR_CODE)) {
                        callback.getPurchasePackageListFail(response.getMessage());
                    }
                }
            });
    }

    /**
     * Get Game Coupon List
     */
    public void getGameCouponList(String deviceId, SettingRouterInfoGetModel.ResponseBean mRouterResponseBean,
        int version) {
        // The version argument is passed straight through to the coupon request.
        GameServiceClient.getCouponList(deviceId, mRouterResponseBean, version, new GameServiceClient.GameCallback() {

            @Override
            public void onSuccess2(String result) {
                FileLogger.verbose(TAG, "getGameCouponList:" + result);

                GameCouponGetModel response = JsonUtils2.fromJson(result, new TypeToken<GameCouponGetModel>() {
                });
                if (response != null) {
                    // Error 0 delivers the data. Error 2001 is reported as success with an empty
                    // list, and other codes pass the server message.
                    if (response.getError() == 0) {
                        callback.getGameCouponListOk(response.getData());
                    } else if (response.getError() == 2001) {
                        callback.getGameCouponListOk(Collections.emptyList());
                    } else {
                        callback.getGameCouponListFail(response.getMessage());
                    }
                } else {
                    // A reply that parses to null gets the same generic request-failed text as a
                    // network failure.
                    callback.getGameCouponListFail(context.getString(R.string.request_fail_and_try));
                }
            }

            @Override
            public void onFailure() {
                callback.getGameCouponListFail(context.getString(R.string.request_fail_and_try));
            }
        });
    }

    /**
     * get free chances
     */
    public void getFreeChances(String deviceId, SettingRouterInfoGetModel.ResponseBean mRouterResponseBean) {
        GameServiceClient.getUserAuthInfo(deviceId, mRouterResponseBean, new GameServiceClient.GameCallback() {

            @Override
            public void onSuccess2(String result) {
                UserAuthInfoGetModel response = JsonUtils2.fromJson(result, new TypeToken<UserAuthInfoGetModel>() {
                });
                // All three must hold: the reply parsed, error is 0 and tokenStatus is 0. leftDays
                // is turned into a string, while the other values pass through as the model
                // returns them.
                if (response != null && response.getError() == 0 && response.getTokenStatus() == 0) {
                    callback.getFreeChancesOk(String.valueOf(response.getLeftDays()), response.getLeftFreeChances(),
                        response.getLeftExperienceDays(), response.getUserStatus());
                } else {
                    callback.getFreeChancesFail();
                }
            }

            @Override
            public void onFailure() {
                callback.getFreeChancesFail();
            }
        });
    }

}
