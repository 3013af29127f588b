/*
 * Loads the user's successful orders through GamePurchaseManager and passes them to a
 * SuccessOrderCallback. The views are set after construction, so setOrderView must be called
 * before getUserOrderList.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.order.GamePurchaseManager;
import com.quarinor.zlapp.models.game.UserOrderListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SuccessOrderCallback;
import com.quarinor.zlapp.presenter.view.TaskProgressView;

public class GameServicePresenter {
    private static final String TAG = "GameServicePresenter";

    private Context context;
    private LoadingView gameView;
    private SuccessOrderCallback orderView;
    private TaskProgressView userAuthView;

    public GameServicePresenter(Context context, LoadingView gameView) {
        this.context = context;
        this.gameView = gameView;
    }

    public void setOrderView(SuccessOrderCallback orderView) {
        this.orderView = orderView;
    }

    public void setUserAuthView(TaskProgressView userAuthView) {
        this.userAuthView = userAuthView;
    }

    /**
     * The indicator is hidden only when this call showed it. The result is cast to
     * UserOrderListModel and read without a null check. Error 0 passes getSuccessOrders to
     * onOrdersLoaded, and any other code passes the number as a string to onError.
     */
    public void getUserOrderList(boolean isNeedLoading, String token, SettingRouterInfoGetModel.ResponseBean wifiInfo
            , int page, int loadTimes) {
        if (isNeedLoading) {
            gameView.showLoading(R.string.getting);
        }
        GamePurchaseManager.getInstance().fetchUserOrders(
                token, wifiInfo, page, loadTimes, new GamePurchaseManager.GamePurchaseCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (isNeedLoading) {
                            gameView.hideLoading();
                        }
                        UserOrderListModel listModel = (UserOrderListModel) result;
                        if (listModel.getError() == 0) {
                            orderView.onOrdersLoaded(listModel.getSuccessOrders());
                        } else {
                            orderView.onError(String.valueOf(listModel.getError()));
                        }
                    }
                });
    }
}
