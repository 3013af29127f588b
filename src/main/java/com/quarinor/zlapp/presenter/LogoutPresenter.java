/*
 * Reports every outcome through the callback given to the constructor. logout sends the stored
 * access token through CloudApiClient.requestLogout and answers later, in the RequestCallback.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1Logout;
import com.quarinor.zlapp.presenter.view.LogoutCallback;
import com.quarinor.zlapp.utils.AppPreferences;

/**
 * 退出云账号：通知云端注销当前 token，再交给调用方跳转。
 * Only a "0" reply clears the local login and reports logoutOK; any other reply or a failed
 * request reports logoutFail and keeps the stored account.
 */
public class LogoutPresenter {
    private final LogoutCallback callback;

    public LogoutPresenter(LogoutCallback callback) {
        this.callback = callback;
    }

    public void logout() {
        CloudApiClient.requestLogout(null, AppPreferences.getInstance().getAccessToken(),
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object data) {
                        CloudV1Logout result = (CloudV1Logout) data;
                        // The null check covers a reply with no body, and calling equals on the
                        // literal keeps a missing error field from throwing.
                        if (result != null && "0".equals(result.getError())) {
                            // The login flag is cleared before logoutOK, so the caller already
                            // sees the logged-out state.
                            AppPreferences.getInstance().setCloudLoggedIn(false);
                            callback.logoutOK();
                        } else {
                            callback.logoutFail();
                        }
                    }

                    @Override
                    public void onRequestFail(boolean timeout) {
                        // A timeout and any other failure both end in logoutFail, because the
                        // timeout flag is not used.
                        callback.logoutFail();
                    }
                });
    }
}
