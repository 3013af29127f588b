/*
 * Drives registration of a cloud account. It checks whether a mobile number is already registered,
 * asks the server to send an SMS or voice verification code, registers the account, and then logs
 * in to record a module entry; form input is validated locally. Each network step is a
 * CloudApiClient call with a parameter map that JsonUtils2 builds from a request object. Replies
 * arrive through callbacks that hide the loading view and notify the callback fields the chosen
 * constructor filled. The authorization code in AppPreferences is shared state: registerAccount
 * fetches and stores one when none is saved, and the requests built here read it back from there.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1AuthorizedCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1Login;
import com.quarinor.zlapp.models.cloudv1.CloudV1Register;
import com.quarinor.zlapp.models.cloudv1.CloudV1VerifyCode;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.presenter.view.ExtendedBoolCallback;
import com.quarinor.zlapp.presenter.view.ExtendedFlagCallback;
import com.quarinor.zlapp.presenter.view.FlagStringCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RegisterView;
import com.quarinor.zlapp.presenter.view.StateCallback;
import com.quarinor.zlapp.presenter.view.StopModeCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.Map;

/**
 * Each constructor fills only the callbacks its screen uses and leaves the rest null, so a method
 * must only be called on a presenter built with the callback that method reports to.
 */
public class RegisterPresenter extends CloudAccountPresenter {

    public static final int CODE_MODE_VOICE = 10;
    public static final int CODE_MODE_SMS = 11;
    public static final int CODE_MODE_REGISTER = 12;

    /**
     * Receives voice-path results from requestCode and register, and every result from resendCode.
     */
    private ExtendedFlagCallback voiceTarget;
    /**
     * Receives SMS-path results from requestCode and register, and every result from verifyCode.
     */
    private ExtendedBoolCallback smsTarget;
    /**
     * Registration outcome: onDone on success, onModeChanged with a message string resource on
     * each failure, onStopped when the register request fails with a response.
     */
    private StopModeCallback registerView;
    /**
     * Set only by the RegisterView constructor; sendVerifyCode reports all of its outcomes through
     * it.
     */
    private StateCallback resultView;
    private LoadingView loadingView;
    /**
     * Set only by the RegisterView constructor; checkMobileRegistered calls it directly, and the
     * two adapters below forward to it.
     */
    private RegisterView screen;

    public RegisterPresenter(ExtendedFlagCallback voiceTarget, LoadingView loadingView) {
        this.voiceTarget = voiceTarget;
        this.loadingView = loadingView;
    }

    public RegisterPresenter(ExtendedBoolCallback smsTarget, LoadingView loadingView) {
        this.smsTarget = smsTarget;
        this.loadingView = loadingView;
    }

    public RegisterPresenter(StopModeCallback registerView, LoadingView loadingView) {
        this.registerView = registerView;
        this.loadingView = loadingView;
    }

    /**
     * Fills all three step callbacks at once but leaves resultView and screen null, so
     * sendVerifyCode and checkMobileRegistered need the RegisterView constructor instead.
     */
    public RegisterPresenter(ExtendedFlagCallback voiceTarget, ExtendedBoolCallback smsTarget, StopModeCallback registerView, LoadingView loadingView) {
        this.voiceTarget = voiceTarget;
        this.smsTarget = smsTarget;
        this.registerView = registerView;
        this.loadingView = loadingView;
    }

    /**
     * For the one-page registration screen: the mobile check, the SMS or voice code and the
     * registration all report to the one RegisterView.
     */
    public RegisterPresenter(final RegisterView screen, LoadingView loadingView) {
        this.screen = screen;
        this.loadingView = loadingView;
        // Adapts registration outcomes for the one-page screen: success, an error carrying a
        // message resource, and a timeout.
        this.registerView = new StopModeCallback() {
            @Override
            public void onDone() {
                screen.onRegisterSuccess();
            }

            @Override
            public void onModeChanged(int mode) {
                screen.onRegisterError(mode);
            }

            @Override
            public void onStopped() {
                screen.onRegisterTimeout();
            }
        };
        // sendVerifyCode's results: onError / onFail for a voice code, onClose / onDone for SMS.
        this.resultView = new StateCallback() {
            // onStart, onSelect, onToggle and onEnd are never called from this class, so they do
            // nothing.
            @Override
            public void onStart() {
            }

            @Override
            public void onSelect(int index) {
            }

            @Override
            public void onToggle(int index, boolean enabled) {
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onClose() {
                screen.onMsgCodeSent();
            }

            @Override
            public void onDone() {
                screen.onMsgCodeFailed();
            }

            @Override
            public void onError() {
                screen.onVoiceCodeSent();
            }

            @Override
            public void onFail() {
                screen.onVoiceCodeFailed();
            }
        };
    }

    /**
     * Asks whether the number is registered; 0 means free and 14 registered. The loading shown
     * here stays up when the screen goes on to send the code; any other answer fails the code.
     */
    public void checkMobileRegistered(String phone, boolean useVoice) {
        loadingView.showLoading(R.string.getting_msg_code);
        checkRegistered(new FlagStringCallback() {
            @Override
            public void onFlagString(int count, boolean hideName, String name) {
            }

            @Override
            public void onFlag(int code, boolean isVoice) {
                // For example, code 14 gives onMobileCheckResult(true, isVoice), and code 0 gives
                // false with the loading still shown. Code 5 hides the loading and reports a
                // failed voice or SMS code, depending on isVoice.
                if (code == 0 || code == 14) {
                    screen.onMobileCheckResult(code == 14, isVoice);
                } else {
                    loadingView.hideLoading();
                    if (isVoice) {
                        screen.onVoiceCodeFailed();
                    } else {
                        screen.onMsgCodeFailed();
                    }
                }
            }
        }, phone, useVoice);
    }

    /**
     * Shows the loading and hands the number to the inherited check with the voice or SMS callback
     * picked by isVoice; this method never hides the loading itself.
     */
    public void requestCode(boolean isVoice, String phone, boolean isFirst) {
        loadingView.showLoading(R.string.getting_msg_code);
        checkRegistered(isVoice ? voiceTarget : smsTarget, phone, isFirst);
    }

    /**
     * Always reports to voiceTarget, whichever path the first code was requested on.
     */
    public void resendCode() {
        fetchCaptcha(voiceTarget);
    }

    /**
     * Forwards its arguments unchanged to the inherited sendRegisterCode with the voice or SMS
     * callback; no loading is shown here.
     */
    public void register(boolean isVoice, String phone, String error, String code, boolean isVmsCall) {
        sendRegisterCode(isVoice ? voiceTarget : smsTarget, phone, error, code, isVmsCall);
    }

    /**
     * Shows the verifying loading and always reports to smsTarget, however the code was sent.
     */
    public void verifyCode(String phone, String code, boolean isFirst) {
        loadingView.showLoading(R.string.verifying);
        sendVerificationCode(smsTarget, phone, code, isFirst);
    }

    /**
     * Asks the server to send a code to phone, sending "1" for a voice call and "0" for SMS. It
     * uses whatever authorization code is stored, even an empty one, and unlike registerAccount
     * never fetches one. The loading is hidden on every outcome, which closes the loading left up
     * by checkMobileRegistered.
     */
    public void sendVerifyCode(String phone, final boolean isUseVmsCall) {
        String authorizedcode = AppPreferences.getInstance().getAuthorizationCode();
        CloudV1VerifyCode.Request request = new CloudV1VerifyCode.Request(authorizedcode, phone, isUseVmsCall ? "1" : "0");
        Map<String, String> parames = JsonUtils2.toStringMap(request);
        CloudApiClient.requestVerifyCode(parames, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object data) {
                loadingView.hideLoading();
                CloudV1VerifyCode.Response response = (CloudV1VerifyCode.Response) data;
                // Any error string other than "0", including null, counts as a failure.
                if ("0".equals(response.getError())) {
                    if (isUseVmsCall) {
                        resultView.onError();
                    } else {
                        resultView.onClose();
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance(),
                            "CLOUDUSER_REGISTER_VCODE_GET_SUCCESS");
                } else {
                    if (isUseVmsCall) {
                        resultView.onFail();
                    } else {
                        resultView.onDone();
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance(),
                            "CLOUDUSER_REGISTER_VCODE_GET_FAIL");
                }
            }

            @Override
            public void onRequestFail(boolean hasResponse) {
                loadingView.hideLoading();
                if (isUseVmsCall) {
                    resultView.onFail();
                } else {
                    resultView.onDone();
                }
                UMengUtils.logEvent(ZLApplication.getInstance(),
                        "CLOUDUSER_REGISTER_VCODE_GET_FAIL");
            }
        });
    }

    /**
     * Both branches show the registering loading before any request, so every failure path below
     * must hide it. The request is sent directly when an authorization code is stored; otherwise
     * one is fetched and saved first, and a refused or failed fetch ends with register_fail.
     */
    public void registerAccount(final String phone, final String pwd, final String msgcode, final boolean isVmsCall) {
        String string = AppPreferences.getInstance().getAuthorizationCode();
        if (!TextUtils.isEmpty(string)) {
            loadingView.showLoading(R.string.registering);
            registerWithSession(phone, pwd, msgcode, isVmsCall);
        } else {
            loadingView.showLoading(R.string.registering);
            // No authorization code yet: fetch one, store it, then register
            CloudV1AuthorizedCode.Request request = new CloudV1AuthorizedCode.Request();
            Map<String, String> parames = JsonUtils2.toStringMap(request);
            CloudApiClient.requestAuthorizedCode(parames, new CloudApiClient.RequestCallback() {
                @Override
                public void onRequestOK(Object data) {
                    CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode.Response) data;
                    if ("0".equals(response.getError())) {
                        AppPreferences.getInstance().setAuthorizationCode(response.getAuthorizationcode());
                        registerWithSession(phone, pwd, msgcode, isVmsCall);
                    } else {
                        loadingView.hideLoading();
                        registerView.onModeChanged(R.string.register_fail);
                    }
                }

                @Override
                public void onRequestFail(boolean hasResponse) {
                    loadingView.hideLoading();
                    registerView.onModeChanged(R.string.register_fail);
                }
            });
        }
    }

    /**
     * Sends the register request with the stored authorization code as the session id.
     * CLOUDUSER_REGISTER is logged before the request, so it counts attempts rather than results.
     */
    private void registerWithSession(String phone, String pwd, String msgcode, boolean isVmsCall) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_REGISTER");
        String sessionId = AppPreferences.getInstance().getAuthorizationCode();
        final CloudV1Register.Request request = new CloudV1Register.Request(
                sessionId, phone, msgcode, pwd);
        Map<String, String> parames = JsonUtils2.toStringMap(request);
        CloudApiClient.requestRegister(parames, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object data) {
                loadingView.hideLoading();
                CloudV1Register.Response response = (CloudV1Register.Response) data;
                if ("0".equals(response.getError())) {
                    // Success is reported before the follow-up login, so the screen hears of it
                    // even if that login fails; the login outcome never reaches any view.
                    registerView.onDone();

                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_REGISTER_SUCCESS");
                    if (isVmsCall) {
                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                "CLOUDUSER_REGISTER_SUCCESS_VOICE");
                    } else {
                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                "CLOUDUSER_REGISTER_SUCCESS_SMS");
                    }

                    // Log in with the new account and record module "1_001" for its uid
                    String authCode = AppPreferences.getInstance().getAuthorizationCode();
                    // The login request is built from the authorization code, null, the phone
                    // number and the message code.
                    CloudV1Login.Request requestLogin = new CloudV1Login.Request(authCode,
                            null,
                            phone, msgcode);
                    Map<String, String> parames = JsonUtils2.toStringMap(requestLogin);
                    CloudApiClient.requestLogin(parames, new CloudApiClient.RequestCallback() {
                        @Override
                        public void onRequestOK(Object data) {
                            CloudV1Login.Response response = (CloudV1Login.Response) data;
                            if ("0".equals(response.getError())) {
                                String uid = response.getUid();
                                // The module record is stamped with the current time in
                                // milliseconds and the uid the login returned.
                                ModuleInfo module = new ModuleInfo(System.currentTimeMillis(), "1_001", uid);
                                PointUploader.recordModule(module);
                            }
                        }

                        // Ignored, because registration has already succeeded and been reported.
                        @Override
                        public void onRequestFail(boolean hasResponse) {

                        }
                    });

                } else {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_REGISTER_FAIL");
                    // Error "24" means the number is already registered, "2" an expired code, and
                    // "23" that no code was requested yet. Anything else is a wrong code. Every
                    // failure logs CLOUDUSER_REGISTER_FAIL, and "23" alone logs no detail event.
                    if ("24".equals(response.getError())) {
                        registerView.onModeChanged(R.string.mobile_number_is_registered);
                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                "CLOUDUSER_REGISTER_FAIL_REGISTERED");
                    } else {
                        if ("2".equals(response.getError())) {
                            registerView.onModeChanged(R.string.msg_code_invalidate_retry);
                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                    "CLOUDUSER_REGISTER_FAIL_VCODE_EXPIRED");
                        } else if ("23".equals(response.getError())) {
                            registerView.onModeChanged(R.string.msg_code_should_get_first);
                        } else {
                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                    "CLOUDUSER_REGISTER_FAIL_VCODE_ERROR");
                            registerView.onModeChanged(R.string.msg_code_is_error);
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(boolean hasResponse) {
                loadingView.hideLoading();

                // With no response the wrong-code message is shown. With a response onStopped is
                // called and the no-callback event is logged.
                if (!hasResponse) {
                    registerView.onModeChanged(R.string.msg_code_is_error);
                } else {
                    registerView.onStopped();
                    UMengUtils.logEvent(ZLApplication.getInstance(),
                            "CLOUDUSER_REGISTER_FAIL_NOCALLBACK");
                }
            }
        });
    }

    /**
     * Uses the same eleven-digit pattern that validateRegisterInput applies to the phone number.
     */
    public boolean isMobileValid(String mobile) {
        return StringUtils2.matchesRegex("[0-9]{11}", mobile);
    }

    /**
     * Checks the fields in a fixed order and returns the message resource of the first problem, or
     * -1 when all pass; verifyCode is never examined. For example, phone "13800000000" with an
     * empty validateCode returns msg_code_is_null before the password is looked at. Passwords must
     * be 6 to 20 characters inclusive and must equal rePassword.
     */
    public int validateRegisterInput(String phoneNumber, String verifyCode, String validateCode, String password, String rePassword) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return R.string.mobile_number_is_null;
        } else if (!StringUtils2.matchesRegex("[0-9]{11}", phoneNumber)) {
            return R.string.mobile_number_is_illegal;
        } else if (TextUtils.isEmpty(validateCode)) {
            return R.string.msg_code_is_null;
        } else if (!StringUtils2.matchesRegex("[0-9]{6}", validateCode)) {
            return R.string.msg_code_length_6;
        } else if (TextUtils.isEmpty(password)) {
            return R.string.password_is_null;
        } else if (StringUtils2.containsDisallowedSymbol(password)) {
            return R.string.pwd_is_invalidate;
        } else if (password.length() > 20 || password.length() < 6) {
            return R.string.pwd_len_is_from_6_to_20;
        } else if (!password.equals(rePassword)) {
            return R.string.twice_pwd_not_same;
        } else {
            return -1;
        }
    }


}
