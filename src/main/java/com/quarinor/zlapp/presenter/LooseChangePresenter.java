/*
 * Loads one page of loose-change detail through LooseChangeDetailModel and reports the outcome to
 * a LooseChangeView. The refresh flag picks the callback pair: added and refresh_data_fail when
 * true, removed and load_data_fail when false. A server error code, a response of the wrong type
 * and a network failure all end in the matching error callback, each with a string resource for
 * display. The view is checked before the request and again when the result arrives.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.beans.LooseChangeBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.models.sharedwifi.LooseChangeDetailModel;
import com.quarinor.zlapp.presenter.view.LooseChangeView;
import com.quarinor.zlapp.utils.UncheckedCast;

/**
 * @Description:零钱明细的presenter
 */
public class LooseChangePresenter {
    /**
     * Created once in the constructor and reused for every page request.
     */
    private LooseChangeDetailModel model;
    private LooseChangeView view;

    /**
     * 零钱明细对象
     *
     * @param view LooseChangeView
     */
    public LooseChangePresenter(LooseChangeView view) {
        this.view = view;
        this.model = new LooseChangeDetailModel();
    }

    /**
     * 加载零钱明细
     *
     * @param refresh 是否刷新
     * @param page    页码
     * @param limit   每页个数
     */
    public void loadIncomeDetail(final boolean refresh, int page, long limit) {
        // With no view attached, no request is sent at all.
        if (view != null) {
            model.getIncomeDetail(page, limit, new ResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    // Checked again because the view is only read when the asynchronous result
                    // arrives.
                    if (view != null) {
                        try {
                            // If data is not a ResultsFromBackground, the cast throws
                            // ClassCastException, which the catch below handles; the
                            // LooseChangeBean type argument cannot be checked at runtime because
                            // generics are erased.
                            ResultsFromBackground<LooseChangeBean> response =
                                    (ResultsFromBackground<LooseChangeBean>) UncheckedCast.cast(data);
                            // err_code 0 is success; for example, refresh=true delivers the result
                            // to onLooseChangeAdded, and refresh=false delivers it to
                            // onLooseChangeRemoved.
                            if (response.getErr_code() == 0) {
                                if (refresh) {
                                    view.onLooseChangeAdded(response.getResult());
                                } else {
                                    view.onLooseChangeRemoved(response.getResult());
                                }
                            } else {
                                // The server's err_msg goes along with a fallback resource id
                                // chosen by the same refresh flag.
                                if (refresh) {
                                    view.onLooseChangeAddError(response.getErr_msg(), R.string.refresh_data_fail);
                                } else {
                                    view.onLooseChangeRemoveError(response.getErr_msg(), R.string.load_data_fail);
                                }
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            // No server message is available here, so null is passed and the view
                            // relies on the resource id.
                            if (refresh) {
                                view.onLooseChangeAddError(null, R.string.refresh_data_fail);
                            } else {
                                view.onLooseChangeRemoveError(null, R.string.load_data_fail);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(boolean isTimeout) {
                    if (view != null) {
                        if (refresh) {
                            view.onLooseChangeAddError(null, R.string.refresh_data_fail);
                        } else {
                            view.onLooseChangeRemoveError(null, R.string.load_data_fail);
                        }
                    }
                }
            });
        }
    }
}
