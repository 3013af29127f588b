/*
 * Sends an Alipay account string to the backend through InputAliPayAccountModel and routes the
 * outcome to two views. The LoadingView shows a spinner while the request runs. The AliPayView
 * receives either the parsed InputAliPayBean or an error message. The connectivity check runs
 * before any loading state is shown, so an offline device only gets a toast and neither view is
 * touched.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.InputAliPayBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.models.sharedwifi.InputAliPayAccountModel;
import com.quarinor.zlapp.presenter.view.AliPayView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.UncheckedCast;

public class AliPayAccountPresenter {

    private LoadingView view;
    private AliPayView aliPayView;
    private InputAliPayAccountModel accountModel;

    public AliPayAccountPresenter(LoadingView view, AliPayView aliPayView) {
        this.view = view;
        this.aliPayView = aliPayView;
        // Each presenter builds its own model instance once, here.
        accountModel = new InputAliPayAccountModel();
    }

    public void commitAliPayAccount(String account) {
        // Uses the application context, so no Activity reference is needed for the connectivity
        // check or the toast.
        boolean isConnected = NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext());
        if (!isConnected) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.disconnected_please_check);
        } else {
            // showLoading is only reached on the online path, and both callback branches call
            // hideLoading first, so the spinner is cleared whatever the outcome.
            view.showLoading(R.string.loading);
            accountModel.commitAliPayAccount(account, new ResponseListener() {
                @Override
                public void onSuccess(Object responseOBJ) {
                    view.hideLoading();
                    try {
                        // Only err_code 0 delivers the result. A null response, a non-zero
                        // err_code and a wrongly typed response or result each end in
                        // onAliPayError, with null passed when there is no server message.
                        ResultsFromBackground result = (ResultsFromBackground) UncheckedCast.cast(responseOBJ);
                        if (result != null) {
                            if (result.getErr_code() == 0) {
                                aliPayView.onAliPayInput((InputAliPayBean) result.getResult());
                            } else {
                                aliPayView.onAliPayError(result.getErr_msg());
                            }
                        } else {
                            aliPayView.onAliPayError(null);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        aliPayView.onAliPayError(null);
                    }
                }

                @Override
                public void onFailure(boolean timeout) {
                    view.hideLoading();
                    // The timeout flag is ignored, so timeouts and other failures reach the view
                    // the same way.
                    aliPayView.onAliPayError(null);
                }
            });
        }
    }
}
