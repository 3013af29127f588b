/*
 * Lists and redeems game trial coupons through GameServiceClient, parsing each raw JSON reply with
 * JsonUtils2 and reporting to a GameCouponListView. Transport failures and unparseable replies
 * both produce the localized request_fail_and_try text. Server-side errors pass the message the
 * reply carries. The Context is used to resolve that string.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.GameServiceClient;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.GameUseTrialCouponModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.presenter.view.GameCouponListView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.Collections;

public class GameTrialCouponPresenter {
    private static final String TAG = "GameTrialCouponPresente";

    private LoadingView view;
    private GameCouponListView couponView;
    private Context context;

    public GameTrialCouponPresenter(Context context, LoadingView view, GameCouponListView couponView) {
        this.context = context;
        this.view = view;
        this.couponView = couponView;
    }

    /**
     * status is handed to GameServiceClient unchanged; this presenter does not interpret it.
     */
    public void getGameCouponList(String uId, SettingRouterInfoGetModel.ResponseBean bean, int status) {
        GameServiceClient.getCouponList(uId, bean, status, new GameServiceClient.GameCallback() {
            @Override
            public void onFailure() {
                couponView.onCouponMessage(context.getString(R.string.request_fail_and_try));
            }


            @Override
            public void onSuccess2(String result) {
                FileLogger.verbose(TAG, "getGameCouponList:" + result);
                // The anonymous TypeToken subclass carries the generic type to JsonUtils2. A null
                // model is treated the same as a failed request.
                GameCouponGetModel model = JsonUtils2.fromJson(result, new TypeToken<GameCouponGetModel>() {
                });
                if (model != null) {
                    // Error 0 delivers the data, and error 2001 is shown as an empty list rather
                    // than a message. Every other code shows model.getMessage().
                    if (model.getError() == 0) {
                        couponView.onCouponsLoaded(model.getData());
                    } else if (model.getError() == 2001) {
                        couponView.onCouponsLoaded(Collections.emptyList());
                    } else {
                        couponView.onCouponMessage(model.getMessage());
                    }
                } else {
                    couponView.onCouponMessage(context.getString(R.string.request_fail_and_try));
                }
            }
        });
    }

    /**
     * Unlike getGameCouponList, failures here go to onCouponError, not onCouponMessage.
     */
    public void useTrialCoupon(String uId, SettingRouterInfoGetModel.ResponseBean bean, String couponId) {
        GameServiceClient.useCoupon(uId, bean, couponId, new GameServiceClient.GameCallback() {
            @Override
            public void onFailure() {
                couponView.onCouponError(context.getString(R.string.request_fail_and_try));
            }

            @Override
            public void onSuccess2(String result) {
                FileLogger.verbose(TAG, "useTrailCoupon: " + result);
                GameUseTrialCouponModel model = JsonUtils2.fromJson(result, new TypeToken<GameUseTrialCouponModel>() {
                });
                if (model != null) {
                    // Success needs both error and tokenStatus to be 0, and then onCouponsEmpty is
                    // called. A non-zero value in either shows the reply's message via
                    // onCouponError.
                    if (model.getError() == 0 && model.getTokenStatus() == 0) {
                        couponView.onCouponsEmpty();
                    } else {
                        couponView.onCouponError(model.getMessage());
                    }
                } else {
                    couponView.onCouponError(context.getString(R.string.request_fail_and_try));
                }
            }
        });
    }
}
