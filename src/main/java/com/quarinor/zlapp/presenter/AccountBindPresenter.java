/*
 * Binds an account in two steps through SharedConfirmBindingModel: it loads user info for a code,
 * then binds the account. Both methods first check network connectivity. When offline they only
 * show a toast, so no loading indicator appears and the callback is not told. When online they
 * show loading, call the model, and hide loading as the first step of either model callback. They
 * then unwrap a ResultsFromBackground envelope: err_code 0 passes its payload on, and any other
 * outcome reports code 1.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.UserInfoForWxBean;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UserInfoCallback;
import com.quarinor.zlapp.models.sharedwifi.SharedConfirmBindingModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.UncheckedCast;

public class AccountBindPresenter {
    /**
     * May be null; every showLoading and hideLoading call is guarded, so the presenter runs
     * without a loading view.
     */
    private LoadingView view;
    /**
     * May be null; when it is, model results are still received but dropped after loading is
     * hidden.
     */
    private UserInfoCallback listener;
    private SharedConfirmBindingModel model;

    /**
     * Creates its own model, so each presenter instance talks to a separate
     * SharedConfirmBindingModel.
     */
    public AccountBindPresenter(LoadingView view, UserInfoCallback listener) {
        this.view = view;
        this.listener = listener;
        this.model = new SharedConfirmBindingModel();
    }

    /**
     * The code string goes to the model unchanged; success reaches onUserInfoLoaded and every
     * failure reaches onFailure.
     */
    public void loadWxUserInfo(String code) {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.disconnected_please_check);
        } else {
            if (view != null) {
                view.showLoading(R.string.loading);
            }
            model.getWxUserInfo(code, new ResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (listener != null) {
                        try {
                            // If the model delivers anything other than a ResultsFromBackground,
                            // the cast throws and the catch below reports code 1.
                            ResultsFromBackground response = (ResultsFromBackground) UncheckedCast.cast(result);
                            if (response != null) {
                                if (response.getErr_code() == 0) {
                                    // The payload is cast again here, so a payload of the wrong
                                    // type also ends in the catch block.
                                    listener.onUserInfoLoaded((UserInfoForWxBean) response.getResult());
                                } else {
                                    // A nonzero err_code, e.g. 5, still reports code 1; only the
                                    // server's err_msg text tells such failures apart.
                                    listener.onFailure(1, response.getErr_msg());
                                }
                            } else {
                                listener.onFailure(1, null);
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            listener.onFailure(1, null);
                        }
                    }
                }

                @Override
                public void onFailure(boolean isTimeout) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (listener != null) {
                        listener.onFailure(1, null);
                    }
                }
            });
        }
    }

    /**
     * Takes no arguments; the model decides what is bound. Results go to onBaseResult and onError
     * rather than the user-info callbacks.
     */
    public void bindAccount() {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.disconnected_please_check);
        } else {
            if (view != null) {
                view.showLoading(R.string.loading);
            }
            model.bindUserAccount(new ResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (listener != null) {
                        try {
                            ResultsFromBackground response = (ResultsFromBackground) UncheckedCast.cast(result);
                            if (response != null) {
                                if (response.getErr_code() == 0) {
                                    // A payload that is not a BaseBean throws ClassCastException
                                    // and is reported as onError(1, null).
                                    listener.onBaseResult((BaseBean) response.getResult());
                                } else {
                                    listener.onError(1, response.getErr_msg());
                                }
                            } else {
                                listener.onError(1, null);
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            listener.onError(1, null);
                        }
                    }
                }

                @Override
                public void onFailure(boolean isTimeout) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (listener != null) {
                        listener.onError(1, null);
                    }
                }
            });
        }
    }
}
