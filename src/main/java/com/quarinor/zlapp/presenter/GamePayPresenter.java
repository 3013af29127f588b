/*
 * Places payment orders through GamePayManager2 and loads the coupons that can be used at checkout
 * through GameServiceClient. Each order method shows a loading indicator, waits for the manager's
 * callback, hides the indicator and casts the result to that payment type's response model. A
 * response with code 1000 counts as a placed order and is turned into the parameters the payment
 * screen needs. Coupon results use the same rules as the coupon view in GameListPresenter, but are
 * reported through GamePayView.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.GamePayManager2;
import com.quarinor.zlapp.manager.GameServiceClient;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.AliPayPlaceAnOrderModel;
import com.quarinor.zlapp.models.game.CallWxPayParamsModel;
import com.quarinor.zlapp.models.game.WxPayPlaceAnOrderModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.presenter.view.GamePayView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.Collections;

public class GamePayPresenter {
    private static final String TAG = "GamePayPresenter";

    private Context context;
    private LoadingView gameView;
    private GamePayView payView;

    public GamePayPresenter(Context context, LoadingView gameView
            , GamePayView payView) {
        this.context = context;
        this.gameView = gameView;
        this.payView = payView;
    }

    /**
     * If the callback delivers null, the indicator is hidden and the method returns without
     * calling payView.
     */
    public void placeWxPayOrder(WxPayPlaceAnOrderModel.Request params, String userToken
            , SettingRouterInfoGetModel.ResponseBean wifiInfo) {
        gameView.showLoading(R.string.getting);
        //微信支付接口
        GamePayManager2.getInstance().placeWxPayOrder(
                params, userToken
                , wifiInfo, new GamePayManager2.PayCallback() {
                    @Override
                    public void onResult(Object result) {
                        gameView.hideLoading();
                        WxPayPlaceAnOrderModel.Response response = (WxPayPlaceAnOrderModel.Response) result;
                        if (response == null) {
                            return;
                        }
                        if (response.getError() == 1000) {
                            //下单成功
                            CallWxPayParamsModel payParams = new CallWxPayParamsModel();
                            // Copies the order reply field by field into the model the client
                            // payment call expects. The numeric timestamp is turned into a string
                            // on the way.
                            payParams.setAppId(response.getAppid());
                            payParams.setNoncestr(response.getNoncestr());
                            payParams.setPackageMap(response.getPackageMap());
                            payParams.setPartnerId(response.getPartnerid());
                            payParams.setPrePayId(response.getPrepayid());
                            payParams.setSign(response.getSign());
                            payParams.setTimeStamp(String.valueOf(response.getTimestamp()));
                            payView.onPayParams(payParams);
                        } else {
                            payView.onPayError(response.getMessage());
                        }
                    }
                });
    }

    /**
     * A code of 1000 passes the Alipay parameter string to onPaySuccess. Any other code passes the
     * server message to onPayError, and a null response only hides the indicator.
     */
    public void placeAliPayOrder(AliPayPlaceAnOrderModel.Request params, String userToken
            , SettingRouterInfoGetModel.ResponseBean wifiInfo) {
        gameView.showLoading(R.string.getting);
        //支付宝支付接口
        GamePayManager2.getInstance().placeAliPayOrder(
                params, userToken
                , wifiInfo, new GamePayManager2.PayCallback() {
                    @Override
                    public void onResult(Object result) {
                        gameView.hideLoading();
                        AliPayPlaceAnOrderModel.Response response = (AliPayPlaceAnOrderModel.Response) result;
                        if (response == null) {
                            return;
                        }
                        if (response.getError() == 1000) {
                            //下单成功
                            payView.onPaySuccess(response.getAliPayParam());
                        } else {
                            payView.onPayError(response.getMessage());
                        }
                    }
                });
    }

    /**
     * Errors go to onPayFail, either as the server's message or as a generic retry string when the
     * parse or the request fails.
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
                    payView.onPayFail(context.getString(R.string.request_fail_and_try));
                } else {
                    // Error 0 with AVAILABLE loads the coupons. Error 2001 or UNAVAILABLE loads an
                    // empty list. Any other combination is treated as a failure with the server
                    // message.
                    if (gameModel.getError() == 0
                            && gameModel.getEnableStatus() == GameCouponGetModel.EnableStatus.AVAILABLE.state) {
                        payView.onCouponsLoaded(gameModel.getData());
                    } else if (gameModel.getError() == 2001
                            || gameModel.getEnableStatus() == GameCouponGetModel.EnableStatus.UNAVAILABLE.state) {
                        payView.onCouponsLoaded(Collections.emptyList());
                    } else {
                        payView.onPayFail(gameModel.getMessage());
                    }
                }
            }

            @Override
            public void onFailure() {
                payView.onPayFail(context.getString(R.string.request_fail_and_try));

            }
        })
        ;
    }

}
