/*
 * Sends K-code verification and phone verification-code requests to CloudApiClient while a loading
 * indicator is visible. Each request shows loading, builds a request model, flattens it to a
 * string map with JsonUtils2, attaches the stored access token and sends. Each callback hides
 * loading first. K-code results go to the CodeResultView with a remaining-chance count, and
 * phone-code results go to the CommonResultView. A null response or a failed request is reported
 * with code 100 and a short diagnostic message.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.kcode.GetPhoneVerifyCodeModel;
import com.quarinor.zlapp.models.kcode.KCodeVarification;
import com.quarinor.zlapp.presenter.view.CodeResultView;
import com.quarinor.zlapp.presenter.view.CommonResultView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.Map;

/**
 * Verify code presenter.
 */
public class VerifyCodePresenter {
    public static final int MAX_CODE_LENGTH = 51;
    // Max left chance.
    public static final int MAX_LEFT_CHANCE = 8;
    /**
     * Code length.
     */
    public static final int CODE_LENGTH = 23;
    // Default left chance.
    private static final int DEFAULT_LEFT_CHANCE = 3;
    private static final int NO_ERROR = 0;
    /**
     * Sent as the request type for phone verification codes.
     */
    private static final int GET_VERIFY_CODE_TYPE = 6;
    private static final int DEFAULT_RETRY_COUNT = 4;
    private static VerifyCodePresenter instance;

    /**
     * The three views come from the constructor, and each request's callbacks report to them.
     */
    private CodeResultView kCodeView;
    private CommonResultView phoneVerifyView;
    private LoadingView loadingView;

    /**
     * VerifyCodePresenter.
     */
    public VerifyCodePresenter(CommonResultView phoneVerifyView, CodeResultView kCodeView,
            LoadingView loadingView) {
        this.kCodeView = kCodeView;
        this.phoneVerifyView = phoneVerifyView;
        this.loadingView = loadingView;
    }

    /**
     * Sends a k code to the server for verification.
     */
    public void requestKCode(String phoneNumber, String kCode) {

        // Shown before any work; every callback path below hides it again before reporting.
        loadingView.showLoading(R.string.getting);
        KCodeVarification.Request kCodeRequest =
                new KCodeVarification.Request(phoneNumber, kCode);

        Map<String, String> params = JsonUtils2.toStringMap(kCodeRequest);

        // Read at call time, so a token changed in preferences applies to the next request.
        String token = AppPreferences.getInstance().getAccessToken();

        CloudApiClient.requestKcodeVerification(params, token, new CloudApiClient.RequestCallback() {

            @Override
            public void onRequestOK(Object response) {
                // Casting null is legal in Java, so a null response reaches the check below
                // instead of throwing.
                KCodeVarification.Response resp = (KCodeVarification.Response) response;
                loadingView.hideLoading();
                // With no response body, the view gets DEFAULT_LEFT_CHANCE (3), code 100 and a
                // fixed message.
                if (resp == null) {
                    kCodeView.onCodeResult(DEFAULT_LEFT_CHANCE, 100, "response == null");
                    return;
                }
                // Error 0 means the code was accepted, and onCancel is called with no chance
                // count.
                if (resp.getError() == NO_ERROR) {
                    kCodeView.onCancel();
                    return;
                }
                // Any other error passes the server's remaining chances, code and message.
                kCodeView.onCodeResult(resp.getLeftChance(),
                        resp.getError(), resp.getMessage());
            }

            @Override
            public void onRequestFail(boolean isTimeout) {
                loadingView.hideLoading();
                // The message records the timeout flag, for example "timeout = true".
                kCodeView.onCodeResult(DEFAULT_LEFT_CHANCE, 100,
                        "timeout = " + isTimeout);
            }
        });
    }

    /**
     * requestPhoneVerifyCode.
     */
    public void requestPhoneVerifyCode(String userName, String phoneNumber) {
        loadingView.showLoading(R.string.getting);
        // The type field is GET_VERIFY_CODE_TYPE (6), with the user name and phone number.
        GetPhoneVerifyCodeModel.Request request = new GetPhoneVerifyCodeModel
                .Request(GET_VERIFY_CODE_TYPE, userName, phoneNumber);
        Map<String, String> params = JsonUtils2.toStringMap(request);
        String token = AppPreferences.getInstance().getAccessToken();

        CloudApiClient
                .requestPhoneVerificationCode(params, token, new CloudApiClient.RequestCallback() {

                    @Override
                    public void onRequestOK(Object response) {
                        GetPhoneVerifyCodeModel.Response resp =
                                (GetPhoneVerifyCodeModel.Response) response;
                        loadingView.hideLoading();
                        if (resp == null) {
                            // A missing response is reported with code 100, as for the K-code
                            // request.
                            phoneVerifyView.onError(100, "response == null");
                            return;
                        }
                        if (resp.getError() == DEFAULT_RETRY_COUNT) {
                            phoneVerifyView.onComplete();
                            return;
                        }
                        phoneVerifyView.onError(resp.getError(), resp.getMessage());
                    }

                    @Override
                    public void onRequestFail(boolean isTimeout) {
                        loadingView.hideLoading();
                        // Failure reuses code 100 and records whether it was a timeout.
                        phoneVerifyView.onError(100, "timeout = " + isTimeout);
                    }

                });
    }
}
