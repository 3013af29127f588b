/*
 * Paired Ok and Fail methods for three requests: coupon lists, free chances and purchase packages.
 * Each Ok method carries the data, and each Fail method carries at most a reason string.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.GamePackage;
import com.quarinor.zlapp.models.game.PayWay;

import java.util.List;

public interface GameCouponCallback {
    void getGameCouponListOk(List<GameCouponGetModel.GameCouponInfo> list);

    void getGameCouponListFail(String reason);

    void getFreeChancesOk(String reason, int code1, int mode, int type);

    void getFreeChancesFail();

    /**
     * The package list and the pay-way list arrive together in one call, along with a String.
     */
    void getPurchasePackageListOk(List<GamePackage> list, List<PayWay> second, String reason);

    void getPurchasePackageListFail(String reason);
}
