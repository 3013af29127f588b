/*
 * Receives coupons, a coupon count, messages and error texts, each through its own callback.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.GameCouponGetModel;

import java.util.List;

public interface GameCouponView {
    void onCouponsLoaded(List<GameCouponGetModel.GameCouponInfo> couponList);

    void onCouponCount(int count);

    void onCouponMessage(String message);

    void onCouponError(String text);
}
