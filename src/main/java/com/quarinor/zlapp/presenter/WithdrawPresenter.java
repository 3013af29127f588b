/*
 * Sends a withdrawal of the given amount through SharedWithdrawInputModel and reports either the
 * returned BaseBean or an error code to a BaseCallback, showing a LoadingView meanwhile. Each
 * presenter creates its own model, and both the callback and the view may be null.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.models.sharedwifi.SharedWithdrawInputModel;
import com.quarinor.zlapp.presenter.view.BaseCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.UncheckedCast;

public class WithdrawPresenter {

    private SharedWithdrawInputModel model;
    private BaseCallback callback;
    private LoadingView loadingView;

    public WithdrawPresenter(BaseCallback callback, LoadingView loadingView) {
        this.callback = callback;
        this.loadingView = loadingView;
        model = new SharedWithdrawInputModel();
    }

    /**
     * Without a network connection it shows a toast and returns, so the callback never hears of
     * the attempt; otherwise the amount goes to withdrawToWx as given.
     */
    public void withdraw(Number amount) {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.disconnected_please_check);
            return;
        }
        if (loadingView != null) {
            loadingView.showLoading(R.string.loading);
        }

        model.withdrawToWx(amount, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (loadingView != null) {
                    loadingView.hideLoading();
                }

                if (callback != null) {
                    try {
                        // An err_code of 0 delivers the result as a BaseBean, and a nonzero
                        // err_code is forwarded with err_msg.
                        ResultsFromBackground resultFromServer = (ResultsFromBackground) UncheckedCast.cast(result);

                        if (resultFromServer != null) {
                            if (resultFromServer.getErr_code() == 0) {
                                callback.onBaseResult((BaseBean) resultFromServer.getResult());
                            } else {
                                callback.onFailure(resultFromServer.getErr_code(),
                                        resultFromServer.getErr_msg());
                            }
                        } else {
                            // Null results, mistyped results and transport errors all collapse to
                            // code 1 with no message.
                            callback.onFailure(1, null);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        callback.onFailure(1, null);
                    }
                }
            }

            @Override
            public void onFailure(boolean isTimeout) {
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
                if (callback != null) {
                    // The timeout flag is not consulted, so a timeout gives the same code 1 as any
                    // other failure.
                    callback.onFailure(1, null);
                }
            }
        });
    }
}
