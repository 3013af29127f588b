/*
 * Runs account operations against a cloud API and reports each outcome to a CloudUserCallback.
 * Most instance methods show a loading message on the LoadingView and send one request with an
 * access token. When the reply or failure arrives, they hide the message and judge the reply by
 * its error string, where "0" counts as success. Successful loads and saves also write account
 * data into AppPreferences. The static loadUserName works separately: it fetches the community
 * user name, updates preferences and tells an optional UserNameView.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.events.UserInfoUpdatedEvent;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1AccountInfo;
import com.quarinor.zlapp.models.cloudv1.CloudV1Logout;
import com.quarinor.zlapp.models.cloudv1.CloudV1UpdatePassword;
import com.quarinor.zlapp.models.cloudv1.CloudV1UpdateUserInfo;
import com.quarinor.zlapp.models.community.UserNameGetModel;
import com.quarinor.zlapp.net.BbsFeedbackApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.CloudUserCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UserNameView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class AccountPresenter {
    private LoadingView view;
    private CloudUserCallback callback;
    /**
     * Only saveUserInfo sends through this client. The other requests call CloudApiClient statics
     * or getInstance() directly, so replacing this field does not affect them.
     */
    private CloudApiClient requestManager;

    /**
     * Starts with the shared client from CloudApiClient.getInstance(); setRequestManager can
     * replace it later.
     */
    public AccountPresenter(LoadingView loadingView, CloudUserCallback cloudUserCallback) {
        view = loadingView;
        callback = cloudUserCallback;
        requestManager = CloudApiClient.getInstance();
    }

    /**
     * saveUserInfo reads the field when it sends, so a client set here applies to every later
     * saveUserInfo call.
     */
    public void setRequestManager(CloudApiClient requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Sends no parameters, only the stored access token. A reply counts as usable only when its
     * error is "0" and its data is non-null.
     */
    public void loadAccountInfo() {
        view.showLoading(R.string.loading);
        CloudApiClient.requestAccountInfo(null,
                AppPreferences.getInstance().getAccessToken(),
                (new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        view.hideLoading();
                        CloudV1AccountInfo cloudV1AccountInfo = (CloudV1AccountInfo) object;
                        if ("0".equals(cloudV1AccountInfo.getError())
                                && cloudV1AccountInfo.getData() != null) {
                            // Copies phone number, mail address and nickname from the reply into
                            // preferences before anything is reported.
                            AppPreferences.getInstance().setCloudAccountInfo(cloudV1AccountInfo.getData().getPhonenumber(),
                                    cloudV1AccountInfo.getData().getMailaddress(),
                                    cloudV1AccountInfo.getData().getNickname());
                            // The gender is keyed by the cloud username already held in
                            // preferences, not by any name in the reply.
                            AppPreferences.getInstance().saveCloudGender(
                                    AppPreferences.getInstance().getCloudUsername(),
                                    cloudV1AccountInfo.getData().getSex());
                            AppPreferences.getInstance().setAvatarDownloadInfo(cloudV1AccountInfo.getData().getImg());
                            // The event is posted after all preference writes, so subscribers that
                            // read AppPreferences see the new values; the callback then gets the
                            // data object itself.
                            EventBus.getDefault().post(new UserInfoUpdatedEvent());
                            callback.onUserInfoLoaded(cloudV1AccountInfo.getData());
                        } else {
                            // onLoading reports a load with nothing usable: a nonzero error or
                            // missing data. onRequestFail below makes the same call on network
                            // failure.
                            callback.onLoading();
                        }
                    }

                    @Override
                    public void onRequestFail(boolean timeout) {
                        view.hideLoading();
                        callback.onLoading();
                    }
                }));
    }

    // the first argument is not used
    public void changePassword(final String account, final String oldPwd, final String newPassword) {
        // updatePassword does not show the loading message itself but hides it on either outcome,
        // so this method supplies the matching show.
        view.showLoading(R.string.updating);
        updatePassword(oldPwd, newPassword);
    }

    public void updatePassword(final String oldPwd, final String newPassword) {
        CloudApiClient.RequestCallback requestCallback =
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        view.hideLoading();
                        CloudV1UpdatePassword.Response cloudV1UpdatePassword = (CloudV1UpdatePassword.Response) object;
                        // The new password is stored locally only after the server accepts it, so
                        // a failed change leaves the saved password unchanged.
                        if ("0".equals(cloudV1UpdatePassword.getError())) {
                            AppPreferences.getInstance().setCloudPassword(newPassword);
                            callback.onToggled(true);
                        } else if ("8".equals(cloudV1UpdatePassword.getError())) {
                            callback.onCode(R.string.old_password_error);
                        } else {
                            callback.onCode(R.string.update_fail);
                        }
                    }

                    @Override
                    public void onRequestFail(boolean timeout) {
                        view.hideLoading();
                        callback.onCode(R.string.update_fail);
                    }
                };

        CloudV1UpdatePassword.Request cloudV1UpdatePassword =
                new CloudV1UpdatePassword.Request(newPassword, oldPwd);
        // The request object is flattened into a map of string fields, which is sent as the post
        // body.
        Map<String, String> postFields = JsonUtils2.toStringMap(cloudV1UpdatePassword);
        CloudApiClient.requestUpdatePassword(postFields,
                AppPreferences.getInstance().getAccessToken(),
                requestCallback);
    }

    /**
     * Sends only the user name with the stored token and writes nothing to preferences on success,
     * unlike saveUserInfo.
     */
    public void updateUserInfo(final String username) {
        view.showLoading(R.string.updating);
        CloudV1UpdateUserInfo.Request cloudV1UpdateUserInfo = new CloudV1UpdateUserInfo.Request(username);
        Map<String, String> postFields = JsonUtils2.toStringMap(cloudV1UpdateUserInfo);
        CloudApiClient.getInstance().requestUpdateUserInfo(postFields,
                AppPreferences.getInstance().getAccessToken(),
                (new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        view.hideLoading();
                        CloudV1UpdateUserInfo.Response cloudV1UpdatePassword = (CloudV1UpdateUserInfo.Response) object;
                        if ("0".equals(cloudV1UpdatePassword.getError())) {
                            callback.onToggled(true);
                        } else {
                            callback.onCode(R.string.update_fail);
                        }
                    }

                    @Override
                    public void onRequestFail(boolean timeout) {
                        view.hideLoading();
                        callback.onCode(R.string.update_fail);
                    }
                }));
    }

    /**
     * Sends no parameters. Error "0" is reported as onConnected; any other error or a network
     * failure is reported as onFinish. Nothing is cleared from preferences here.
     */
    public void logout() {
        view.showLoading(R.string.logouting);
        CloudApiClient.requestLogout(null,
                AppPreferences.getInstance().getAccessToken(),
                (new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        view.hideLoading();
                        CloudV1Logout cloudV1Logout = (CloudV1Logout) object;
                        if ("0".equals(cloudV1Logout.getError())) {
                            callback.onConnected();
                        } else {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onRequestFail(boolean timeout) {
                        view.hideLoading();
                        callback.onFinish();
                    }
                }));
    }

    /**
     * Unlike the other requests, this uses the accessToken argument instead of the stored token
     * and sends through the requestManager field.
     */
    public void saveUserInfo(final String username, final String sex, String accessToken) {
        view.showLoading(R.string.updating);
        CloudV1UpdateUserInfo.Request cloudV1UpdateUserInfo = new CloudV1UpdateUserInfo.Request(username, sex);
        Map<String, String> postFields = JsonUtils2.toStringMap(cloudV1UpdateUserInfo);

        requestManager.requestUpdateUserInfo(postFields, accessToken,
                (new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        view.hideLoading();
                        CloudV1UpdateUserInfo.Response cloudV1UpdatePassword = (CloudV1UpdateUserInfo.Response) object;
                        if ("0".equals(cloudV1UpdatePassword.getError())) {
                            // The gender is saved under the username that was passed in, and only
                            // after the server returns "0".
                            AppPreferences.getInstance().saveCloudGender(username, sex);
                            callback.onFinishWithFlag(true);
                        } else {
                            // Both a nonzero error and a network failure reach the callback as
                            // onLevelChange with update_fail.
                            callback.onLevelChange(R.string.update_fail);
                        }
                    }

                    @Override
                    public void onRequestFail(boolean timeout) {
                        view.hideLoading();
                        callback.onLevelChange(R.string.update_fail);
                    }
                }));

    }

    /**
     * Static and shows no loading message. The view may be null; preferences are still updated
     * then.
     */
    public static void loadUserName(final UserNameView view) {
        BbsFeedbackApi.getInstance().fetchUserInfo(new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                if (data != null) {
                    UserNameGetModel userNameGetModel = (UserNameGetModel) data;
                    // Success needs the OK code and a non-empty username; the community id and
                    // username are then stored.
                    if (code == NetHelper.NetCode_OK && !TextUtils.isEmpty(userNameGetModel.getUsername())) {
                        AppPreferences.getInstance().setCommunityUserId(userNameGetModel.getId());
                        AppPreferences.getInstance().setUserName(userNameGetModel.getUsername());
                    } else if ("\u8bf7\u5148\u5173\u8054\u793e\u533a\u8d26\u53f7".equals(userNameGetModel.getMsg())) {
                        AppPreferences.getInstance().clearUserAccountData();
                    }
                    // The view is told the code and model on every path that has data, and gets a
                    // null model when data is missing.
                    if (view != null) {
                        view.onUserNameLoaded(code, userNameGetModel);
                    }
                } else {
                    if (view != null) {
                        view.onUserNameLoaded(code, null);
                    }
                }
            }
        });
    }
}
