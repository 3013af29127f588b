/*
 * Lists and unbinds the cloud accounts bound to this device through CloudApiClient.
 * fetchBindAccounts first makes sure an authorization code is stored in AppPreferences, requesting
 * one if absent, and only then requestBindAccounts sends it with the password; unbindAccounts
 * reuses the stored code to remove a comma-separated list of account uids. Results reach the
 * BindAccountCallback: onAccountsLoaded with a possibly empty list, onLoading for fetch failures,
 * onEmpty after a successful unbind and onFinish after a failed one. If the unbound set contains
 * the signed-in account, a CurrentAccountUnboundEvent is posted on the default EventBus.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.events.CurrentAccountUnboundEvent;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1AuthorizedCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindAccounts;
import com.quarinor.zlapp.models.cloudv1.CloudV1UnbindAccounts;
import com.quarinor.zlapp.presenter.view.BindAccountCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BindAccountPresenter {
    private LoadingView view;
    private BindAccountCallback callback;

    public BindAccountPresenter(LoadingView view, BindAccountCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * Both branches show the loading indicator; with a stored code the list request is sent at
     * once, otherwise the code request runs first and the list request follows only if it returns
     * error "0". The password is passed through unchanged.
     */
    public void fetchBindAccounts(final String password) {
        String code = AppPreferences.getInstance().getAuthorizationCode();
        if (!TextUtils.isEmpty(code)) {
            view.showLoading(R.string.loading);
            requestBindAccounts(password);
        } else {
            view.showLoading(R.string.loading);
            CloudApiClient.requestAuthorizedCode(
                    JsonUtils2.toStringMap(new CloudV1AuthorizedCode.Request()),
                    new CloudApiClient.RequestCallback() {
                        @Override
                        public void onRequestOK(Object object) {
                            CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode.Response) object;
                            // The new code is persisted before the list request because
                            // requestBindAccounts reads it back from AppPreferences instead of
                            // taking it as a parameter.
                            if ("0".equals(response.getError())) {
                                AppPreferences.getInstance().setAuthorizationCode(response.getAuthorizationcode());
                                requestBindAccounts(password);
                            } else {
                                // A rejected code request and a transport failure are treated
                                // alike: neither is retried and both end in onLoading.
                                view.hideLoading();
                                callback.onLoading();
                            }
                        }

                        @Override
                        public void onRequestFail(boolean isRemoteRequired) {
                            view.hideLoading();
                            callback.onLoading();
                        }
                    });
        }
    }

    private void requestBindAccounts(String password) {
        // Shown again here because this method is also entered directly when a code is already
        // stored.
        view.showLoading(R.string.loading);
        CloudApiClient.requestBindAccounts(
                JsonUtils2.toStringMap(
                        new CloudV1GetBindAccounts.Request(AppPreferences.getInstance().getAuthorizationCode(), password)),
                null,
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        view.hideLoading();
                        CloudV1GetBindAccounts.Response response = (CloudV1GetBindAccounts.Response) object;
                        // "0" delivers the data with null replaced by an empty list, so
                        // onAccountsLoaded always receives a list; "114" is likewise treated as no
                        // accounts rather than a failure; any other code goes to onLoading.
                        if ("0".equals(response.getError())) {
                            List<CloudV1GetBindAccounts.Account> data = response.getData();
                            if (data == null) {
                                data = new ArrayList<>();
                            }
                            callback.onAccountsLoaded(data);
                        } else if ("114".equals(response.getError())) {
                            callback.onAccountsLoaded(new ArrayList<CloudV1GetBindAccounts.Account>());
                        } else {
                            callback.onLoading();
                        }
                    }

                    @Override
                    public void onRequestFail(boolean isRemoteRequired) {
                        view.hideLoading();
                        callback.onLoading();
                    }
                });
    }

    /**
     * The stored authorization code and the password travel with the joined uid list.
     * cloudUsername is read before the request, so the match check below uses the user signed in
     * when the unbind started.
     */
    public void unbindAccounts(final List<CloudV1GetBindAccounts.Account> accounts, String password) {
        view.showLoading(R.string.unbinding);
        final String cloudUsername = AppPreferences.getInstance().getCloudUsername();
        Map<String, String> parameters = JsonUtils2.toStringMap(
                new CloudV1UnbindAccounts.Request(AppPreferences.getInstance().getAuthorizationCode(),
                        joinAccountUids(accounts),
                        password));
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_UNBIND_START");
        CloudApiClient.requestUnbindAccounts(parameters,
                null,
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        view.hideLoading();
                        CloudV1UnbindAccounts.Response response = (CloudV1UnbindAccounts.Response) object;
                        if ("0".equals(response.getError())) {
                            // Each selected account whose email or phone equals the signed-in
                            // username posts one event, letting the rest of the app react to its
                            // own account being removed; onEmpty follows either way.
                            for (CloudV1GetBindAccounts.Account account : accounts) {
                                if (account.getEmail().equals(cloudUsername)
                                        || account.getPhone().equals(cloudUsername)) {
                                    EventBus.getDefault().post(new CurrentAccountUnboundEvent());
                                }
                            }
                            callback.onEmpty();
                            UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_UNBIND_SUCCESS");
                        } else {
                            callback.onFinish();
                            UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_UNBIND_FAIL");
                        }
                    }

                    @Override
                    public void onRequestFail(boolean isRemoteRequired) {
                        view.hideLoading();
                        callback.onFinish();
                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_UNBIND_FAIL");
                    }
                });
    }

    /**
     * Joins uids with commas and no trailing separator: uids 12, 34 and 56 give "12,34,56", and a
     * single account gives just its uid.
     */
    private String joinAccountUids(List<CloudV1GetBindAccounts.Account> accounts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < accounts.size(); i++) {
            CloudV1GetBindAccounts.Account account = accounts.get(i);
            sb.append(account.getUid());

            if (i != accounts.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
