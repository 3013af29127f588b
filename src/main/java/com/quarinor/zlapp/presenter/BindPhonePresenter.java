/*
 * Runs the two requests for binding a phone number: asking for a verification code, then
 * submitting phone, code and device id. Each request shows a loading indicator and hides it in
 * both the success and failure callbacks before telling the listener. The listener's first
 * argument tags the step, 1 for the code request and 2 for binding, so a single listener can tell
 * them apart. Timeouts go to notifyFailure, and other outcomes go to notifyError or notifyResult.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1BindSetNew;
import com.quarinor.zlapp.models.cloudv1.CloudV1VerifyCode;
import com.quarinor.zlapp.presenter.view.GenericResultCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

public class BindPhonePresenter {

    private LoadingView view;
    private GenericResultCallback listener;

    public BindPhonePresenter(LoadingView view, GenericResultCallback listener) {
        this.view = view;
        this.listener = listener;
    }

    public void requestVerifyCode(String phone) {
        view.showLoading(R.string.getting);
        String authCode = AppPreferences.getInstance().getAuthorizationCode();
        // The request body carries the stored authorization code, while bindPhone passes the
        // access token as a separate argument instead.
        CloudV1VerifyCode.Request request = new CloudV1VerifyCode.Request(authCode, phone, "0");
        CloudApiClient.requestVerifyCode(JsonUtils2.toStringMap(request), new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object response) {
                view.hideLoading();
                CloudV1VerifyCode.Response result = (CloudV1VerifyCode.Response) response;
                // Comparing from the literal keeps a null error field from throwing; a null value
                // falls to the failure branch.
                if ("0".equals(result.getError())) {
                    // -1 is passed as the third argument on success in both requests.
                    listener.notifyResult(1, "", -1);
                } else {
                    listener.notifyError(1, "获取验证码失败");
                }
            }

            @Override
            public void onRequestFail(boolean timeOut) {
                view.hideLoading();
                if (timeOut) {
                    listener.notifyFailure(1, "");
                } else {
                    listener.notifyError(1, "获取验证码失败");
                }
            }
        });
    }

    public void bindPhone(String phone, String code, String deviceId) {
        view.showLoading(R.string.binding);
        CloudV1BindSetNew.Request request = new CloudV1BindSetNew.Request(phone, code, deviceId);
        CloudApiClient
                .requestBindSetNew(JsonUtils2.toStringMap(request), AppPreferences.getInstance().getAccessToken(),
                        new CloudApiClient.RequestCallback() {
                            @Override
                            public void onRequestOK(Object response) {
                                view.hideLoading();
                                CloudV1BindSetNew.Response result = (CloudV1BindSetNew.Response) response;
                                // Each known error code has its own message; for example, "14"
                                // reaches the third branch. Any other code, such as "5", gets the
                                // generic network message.
                                if ("0".equals(result.getError())) {
                                    listener.notifyResult(2, "绑定成功", -1);
                                } else if ("1"
                                        .equals(result.getError())) {
                                    listener.notifyError(2, "验证码不正确");
                                } else if ("2"
                                        .equals(result.getError())) {
                                    listener.notifyError(2, "验证码失效");
                                } else if ("14"
                                        .equals(result.getError())) {
                                    listener.notifyError(2, "该手机号已经被绑定");
                                } else {
                                    listener.notifyError(2, "网络异常");
                                }
                            }

                            @Override
                            public void onRequestFail(boolean timeOut) {
                                view.hideLoading();
                                // The condition is inverted compared with requestVerifyCode, but
                                // the mapping is the same: a timeout goes to notifyFailure and
                                // anything else to notifyError.
                                if (!timeOut) {
                                    listener.notifyError(2, "网络异常");
                                } else {
                                    listener.notifyFailure(2, "网络超时");
                                }


                            }
                        });
    }
}
