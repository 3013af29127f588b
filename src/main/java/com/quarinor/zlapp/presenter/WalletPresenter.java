/*
 * Runs three wallet requests through WalletModel: the account total, withdrawal verification and
 * user binding info. Each first checks connectivity. When offline it only shows a toast and skips
 * the request, and no callback fires. view and callback may be null; each use is checked, so a
 * missing one is skipped without error. Each success handler reads a ResultsFromBackground where
 * err_code 0 means success. A null result, a failed cast or a transport failure takes the method's
 * error path.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.TotalAccountBean;
import com.quarinor.zlapp.beans.UserInfoForWxBean;
import com.quarinor.zlapp.beans.WithdrawalBean;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.models.sharedwifi.WalletModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.WithdrawCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.UncheckedCast;

public class WalletPresenter {
    private LoadingView view;
    private WithdrawCallback callback;
    private WalletModel walletModel;

    public WalletPresenter(LoadingView view, WithdrawCallback callback) {
        this.view = view;
        this.callback = callback;
        // Each presenter owns its own WalletModel, created here.
        this.walletModel = new WalletModel();
    }

    /**
     * needShowLoading lets a caller refresh the total without a loading view. The other two
     * methods always show one when a view is set.
     */
    public void loadMoneyAccount(boolean needShowLoading) {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            // Only the toast reports being offline. The callback is not invoked, so a waiting
            // screen gets no result.
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.disconnected_please_check);
        } else {
            if (needShowLoading && view != null) {
                view.showLoading(R.string.loading);
            }
            walletModel.getMoneyAccount(new ResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (callback != null) {
                        try {
                            // At runtime the cast checks only the raw ResultsFromBackground type,
                            // because of erasure. A mismatched payload would raise
                            // ClassCastException later, at the point where the result is used.
                            ResultsFromBackground<TotalAccountBean> results = (ResultsFromBackground<TotalAccountBean>)
                                    UncheckedCast.cast(response);
                            if (results != null) {
                                // Success needs both err_code 0 and a non-null result. Example:
                                // err_code 0 with a null result still goes to onMessage(err_msg).
                                if (results.getErr_code() == 0 && results.getResult() != null) {
                                    callback.onTotalLoaded(results.getResult());
                                } else {
                                    callback.onMessage(results.getErr_msg());
                                }
                            } else {
                                callback.onMessage(null);
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            callback.onMessage(null);
                        }
                    }
                }

                @Override
                public void onFailure(boolean isErrorMsgCode) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (callback != null) {
                        callback.onMessage(null);
                    }
                }
            });
        }
    }

    public void verifyWithdrawal() {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.disconnected_please_check);
        } else {
            if (view != null) {
                view.showLoading(R.string.loading);
            }
            walletModel.withdrawalVerify(new ResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (callback != null) {
                        try {
                            ResultsFromBackground<WithdrawalBean> results = (ResultsFromBackground<WithdrawalBean>)
                                    UncheckedCast.cast(response);
                            if (results != null) {
                                // Unlike loadMoneyAccount, err_code 0 alone counts as success, so
                                // a null result can reach onWithdrawalLoaded.
                                if (results.getErr_code() == 0) {
                                    callback.onWithdrawalLoaded(results.getResult());
                                } else {
                                    callback.onError(results.getErr_msg());
                                }
                            } else {
                                callback.onError(null);
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            callback.onError(null);
                        }
                    }
                }

                @Override
                public void onFailure(boolean isErrorMsgCode) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (callback != null) {
                        callback.onError(null);
                    }
                }
            });
        }
    }

    public void loadUserBindInfo() {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.disconnected_please_check);
        } else {
            if (view != null) {
                view.showLoading(R.string.loading);
            }
            walletModel.getUserBinMsg(new ResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (callback != null) {
                        try {
                            ResultsFromBackground<UserInfoForWxBean> results = (ResultsFromBackground<UserInfoForWxBean>)
                                    UncheckedCast.cast(response);
                            if (results != null) {
                                if (results.getErr_code() == 0) {
                                    callback.onUserInfoLoaded(results.getResult());
                                } else {
                                    // The server's own err_code is passed through, while local
                                    // failures below use 1. A server code of 1 therefore looks the
                                    // same as those local failures.
                                    callback.onFailure(results.getErr_code(), results.getErr_msg());
                                }
                            } else {
                                // Code 1 stands for a null result here, and also for the cast
                                // failure and the transport failure below.
                                callback.onFailure(1, null);
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            callback.onFailure(1, null);
                        }
                    }
                }

                @Override
                public void onFailure(boolean isErrorMsgCode) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (callback != null) {
                        callback.onFailure(1, null);
                    }
                }
            });
        }
    }

}
