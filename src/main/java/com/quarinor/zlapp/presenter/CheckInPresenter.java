/*
 * Turns responses from the scores service into view actions. checkIn reports a sign-in attempt
 * through a toast, a message or a back navigation. checkStatus shows the signed-in title or asks
 * the view to refresh. Both handle a null result and branch first on the response's error field.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.manager.ScoresNetManager;
import com.quarinor.zlapp.models.scores.CheckInResponse;
import com.quarinor.zlapp.models.scores.CheckStatusResponse;
import com.quarinor.zlapp.presenter.view.ToastView;

public class CheckInPresenter {

    private ToastView view;

    public CheckInPresenter(ToastView view) {
        this.view = view;
    }

    public void checkIn(final String message) {
        ScoresNetManager.getInstance().checkIn(1, new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    CheckInResponse response = (CheckInResponse) result;
                    // With error 0 and token status 0, check-in status 0 and check-in status 1
                    // both show the same toast.
                    if (response.getError() == 0 && response.getCheckInStatus() == 0
                            && response.getTokenStatus() == 0) {
                        view.showToast(message);
                    } else if (response.getError() == 0 && response.getCheckInStatus() == 1
                            && response.getTokenStatus() == 0) {
                        view.showToast(message);
                    } else if (response.getError() == 15) {
                        view.showMessage(message);
                    } else {
                        view.onBack();
                    }
                } else {
                    view.onBack();
                }
            }
        });
    }

    public void checkStatus(final String title) {
        ScoresNetManager.getInstance().checkStatus(new ScoresNetManager.ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    CheckStatusResponse checkStatusResponse = (CheckStatusResponse) result;
                    // A non-zero error, a status other than 0 or 1, or a null result leave the
                    // view untouched.
                    if (checkStatusResponse.getError() == 0) {
                        if (checkStatusResponse.getData().getStatus() == 1) {
                            //显示已签到
                            view.showTitle(title);
                        } else if (checkStatusResponse.getData().getStatus() == 0) {
                            //刷新链接
                            view.onRefresh3();
                        }
                    }
                }
            }
        });
    }
}
