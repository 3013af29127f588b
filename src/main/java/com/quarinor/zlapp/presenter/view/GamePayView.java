/*
 * Receives the results of a payment flow: the pay-parameters model, available coupons, and error,
 * success or failure texts, each through its own callback.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.CallWxPayParamsModel;

import java.util.List;

public interface GamePayView {
    void onPayParams(CallWxPayParamsModel payParamsModel);

    void onCouponsLoaded(List<GameCouponGetModel.GameCouponInfo> couponList);

    void onPayError(String text);

    void onPaySuccess(String text);

    void onPayFail(String text);

}
