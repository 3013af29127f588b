/*
 * Coupon list outcomes: loaded coupons, an error text, an informational message, or an empty list.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.GameCouponGetModel;

import java.util.List;

public interface GameCouponListView {
    void onCouponsLoaded(List<GameCouponGetModel.GameCouponInfo> couponList);

    void onCouponError(String text);

    void onCouponMessage(String text);

    void onCouponsEmpty();
}
