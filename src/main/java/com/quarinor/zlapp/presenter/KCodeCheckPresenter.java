/*
 * Asks the cloud API for the KCode check status using the access token stored in AppPreferences
 * and reports the outcome to an ActionResultView. A LoadingView spinner surrounds the request, and
 * hideLoading runs before any result is reported.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.kcode.KCodeCheckStatus;
import com.quarinor.zlapp.presenter.view.ActionResultView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

public class KCodeCheckPresenter {
    /**
     * Error value 3 in the response is the one case that calls onStart instead of onResult.
     */
    private static final int MAX_VALID_STATUS = 3;
    private static KCodeCheckPresenter instance;

    private LoadingView view;

    public KCodeCheckPresenter(LoadingView view) {
        this.view = view;
    }

    public void checkKCode(final ActionResultView resultView) {
        view.showLoading(R.string.loading);
        KCodeCheckStatus.Request request = new KCodeCheckStatus.Request(AppPreferences.getInstance().getUid());
        JsonUtils2.toStringMap(request);
        CloudApiClient.requestKcodeCheckStatus(null, AppPreferences.getInstance().getAccessToken(), new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object object) {
                view.hideLoading();
                KCodeCheckStatus.Response response = (KCodeCheckStatus.Response) object;
                // The local codes 101 (null response) and 100 (request failure) are reported
                // through the same onResult as the response's own error codes.
                if (response == null) {
                    resultView.onResult(101, "reponse == null");
                    return;
                }
                if (response.getError() == MAX_VALID_STATUS) {
                    resultView.onStart();
                } else {
                    resultView.onResult(response.getError(), response.getMessage());
                }
            }

            @Override
            public void onRequestFail(boolean isServerError) {
                view.hideLoading();
                resultView.onResult(100, "timeout = " + isServerError);
            }
        });
    }
}
