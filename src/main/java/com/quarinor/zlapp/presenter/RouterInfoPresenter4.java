/*
 * Sends pay requests through GamePayManager and turns each reply into a WXPayCallback result, with
 * a LoadingView shown while the request runs. The 4-argument requestSettings queries a pay result;
 * the 5-argument one submits a request with an openId. Both hide the loading view first. A null
 * reply then gives onPayError(""), an error code equal to RESULT_SUCCESS gives onPayResult, and
 * any other code gives onPayError with the server's message.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.GamePayManager;
import com.quarinor.zlapp.models.game.WXPayEntryModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.WXPayCallback;

public class RouterInfoPresenter4 {
    private Context context;
    private LoadingView view;
    private WXPayCallback callback;

    public RouterInfoPresenter4(Context context, LoadingView view, WXPayCallback callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    /**
     * Passes sn, the router info bean and token to queryPayResult.
     */
    public void requestSettings(String sn, SettingRouterInfoGetModel.ResponseBean routerName, String token) {
        view.showLoading(R.string.getting);
        GamePayManager.getInstance().queryPayResult(sn, routerName, token, new GamePayManager.GamePayCallback() {
            @Override
            public void onResult(Object object) {
                view.hideLoading();
                WXPayEntryModel.Response response = (WXPayEntryModel.Response) object;
                // A null reply carries no message, so an empty string is reported.
                if (response == null) {
                    callback.onPayError("");
                    return;
                } else if (response.getError() == RESULT_SUCCESS) {
                    callback.onPayResult(response);
                    return;
                } else {
                    callback.onPayError(response.getMessage());
                    return;
                }

            }
        });
    }

    /**
     * Success value compared against WXPayEntryModel.Response.getError() in both requestSettings
     * overloads.
     */
    public static final int RESULT_SUCCESS = 1000;

    public static final int RESULT_CODE_1005 = 1005;
    public static final int RESULT_CODE_1006 = 1006;
    public static final int RESULT_CODE_1007 = 1007;
    public static final int RESULT_CODE_1008 = 1008;
    public static final int RESULT_CODE_1009 = 1009;


    /**
     * Same reply handling as the 4-argument overload, but it calls submitPayRequest and adds
     * openId.
     */
    public void requestSettings(String sn, SettingRouterInfoGetModel.ResponseBean routerName, String token, String openId) {
        view.showLoading(R.string.getting);
        GamePayManager.getInstance().submitPayRequest(sn, routerName, token, openId, new GamePayManager.GamePayCallback() {
            @Override
            public void onResult(Object object) {
                view.hideLoading();
                WXPayEntryModel.Response response = (WXPayEntryModel.Response) object;
                if (response == null) {
                    callback.onPayError("");
                    return;
                } else if (response.getError() == RESULT_SUCCESS) {
                    callback.onPayResult(response);
                    return;
                } else {
                    callback.onPayError(response.getMessage());
                    return;
                }

            }
        });
    }

}
