/*
 * Drives the password reset of a cloud account, either by a mobile code or by email. On the mobile
 * path it makes sure an authorization code is stored in AppPreferences, fetching one when missing,
 * and asks whether the number is registered. It hands the parsed answer to the voice or SMS
 * callback, then sends phone, code and new password to reset. On the email path it requests a code
 * or a reset mail and reports through emailView. Requests are CloudApiClient calls with maps built
 * by JsonUtils2; error string "0" means success, and other codes pick a message resource for the
 * view.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1AuthorizedCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1ResetPassword;
import com.quarinor.zlapp.models.cloudv1.CloudV1VerifyCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1WhetherRegistered;
import com.quarinor.zlapp.presenter.view.ExtendedBoolCallback;
import com.quarinor.zlapp.presenter.view.ExtendedFlagCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ManyActionCallback;
import com.quarinor.zlapp.presenter.view.ModeCallback;
import com.quarinor.zlapp.presenter.view.ResetPasswordView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.Map;

/**
 * Each constructor fills only some callback fields and leaves the rest null, so callers use only
 * the methods whose callback their constructor supplied.
 */
public class ResetPasswordPresenter extends CloudAccountPresenter {

    /**
     * Receives the voice-path results of requestResetCode and resetBy, and all results of
     * resendResetCode.
     */
    private ExtendedFlagCallback voiceTarget;
    /**
     * Receives the SMS-path results of requestResetCode and resetBy, and all results of
     * verifyResetCode.
     */
    private ExtendedBoolCallback smsTarget;
    /**
     * Receives every result of the email code request and of the email reset.
     */
    private ManyActionCallback emailView;
    /**
     * Mobile reset outcome: onDone on success, onModeChanged with a message resource on failure,
     * onStopped when the request fails with a response.
     */
    private ModeCallback resetView;
    private LoadingView loadingView;

    public ResetPasswordPresenter(ExtendedFlagCallback voiceTarget, LoadingView loadingView) {
        this.voiceTarget = voiceTarget;
        this.loadingView = loadingView;
    }

    public ResetPasswordPresenter(ExtendedBoolCallback smsTarget, LoadingView loadingView) {
        this.smsTarget = smsTarget;
        this.loadingView = loadingView;
    }

    public ResetPasswordPresenter(ModeCallback resetView, LoadingView loadingView) {
        this.resetView = resetView;
        this.loadingView = loadingView;
    }

    public ResetPasswordPresenter(ManyActionCallback emailView, LoadingView loadingView) {
        this.emailView = emailView;
        this.loadingView = loadingView;
    }

    /**
     * For the two-page reset screen: the mobile check (through smsTarget), the SMS code (through
     * emailView's code results), the reset by mobile and the reset by email all report to the one
     * ResetPasswordView.
     */
    public ResetPasswordPresenter(final ResetPasswordView screen, LoadingView loadingView) {
        this.loadingView = loadingView;
        this.smsTarget = new ExtendedBoolCallback() {
            // Only onFlag reacts; onDone, onLevelChange and onFlagString do nothing for this
            // screen.
            @Override
            public void onDone() {
            }

            @Override
            public void onLevelChange(int level) {
            }

            @Override
            public void onFlagString(int count, boolean hideName, String name) {
            }

            /** 0 is an unregistered number and 14 a registered one; anything else fails. */
            @Override
            public void onFlag(int code, boolean isFirst) {
                if (code == 0 || code == 14) {
                    screen.onMobileChecked(code == 14);
                } else {
                    // The qualified name reaches the field past the constructor parameter of the
                    // same name; both hold the same view here.
                    ResetPasswordPresenter.this.loadingView.hideLoading();
                    screen.onMsgCodeFailed();
                }
            }
        };
        // Adapts mobile reset outcomes for the screen: success, an error with a message resource,
        // and a timeout.
        this.resetView = new ModeCallback() {
            @Override
            public void onDone() {
                screen.onResetSuccess();
            }

            @Override
            public void onModeChanged(int mode) {
                screen.onResetError(mode);
            }

            @Override
            public void onStopped() {
                screen.onResetTimeout();
            }
        };
        // onClose is a sent reset mail, onEndIndex an email failure with a message resource, and
        // onDone an email reset timeout. onError, onFail and onGrant carry sendVerifyCode's sent,
        // failed and timed-out results. onStart, onSelect, onEnd and onCloseIndex are never called
        // from this class.
        this.emailView = new ManyActionCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSelect(int index) {
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onEndIndex(int index) {
                screen.onEmailResetError(index);
            }

            @Override
            public void onClose() {
                screen.onEmailResetSuccess();
            }

            @Override
            public void onCloseIndex(int index) {
            }

            @Override
            public void onDone() {
                screen.onEmailResetTimeout();
            }

            @Override
            public void onError() {
                screen.onMsgCodeSent();
            }

            @Override
            public void onFail() {
                screen.onMsgCodeFailed();
            }

            @Override
            public void onGrant() {
                screen.onMsgCodeTimeout();
            }
        };
    }

    /**
     * Shows the loading, then has the number checked, first fetching and storing an authorization
     * code when none is saved. If the server refuses the fetch, its error code becomes the flag,
     * so a non-numeric code ends up as -1.
     */
    public void requestResetCode(final boolean isVoice, final String phone, final boolean isFirst) {
        String string = AppPreferences.getInstance().getAuthorizationCode();
        if (!TextUtils.isEmpty(string)) {
            loadingView.showLoading(R.string.getting_msg_code);
            requestCodeIfRegistered(isVoice, phone, isFirst);
        } else {
            loadingView.showLoading(R.string.getting_msg_code);
            // No authorization code yet: fetch one, store it, then check the number
            CloudV1AuthorizedCode.Request request = new CloudV1AuthorizedCode.Request();
            Map<String, String> parames = JsonUtils2.toStringMap(request);
            CloudApiClient.requestAuthorizedCode(parames, new CloudApiClient.RequestCallback() {
                @Override
                public void onRequestOK(Object data) {
                    CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode.Response) data;
                    if ("0".equals(response.getError())) {
                        AppPreferences.getInstance().setAuthorizationCode(response
                                .getAuthorizationcode());
                        requestCodeIfRegistered(isVoice, phone, isFirst);
                    } else {
                        loadingView.hideLoading();
                        if (isVoice) {
                            voiceTarget.onFlag(parseErrorCode(response.getError()), isFirst);
                        } else {
                            smsTarget.onFlag(parseErrorCode(response.getError()), isFirst);
                        }
                    }
                }

                @Override
                public void onRequestFail(boolean hasResponse) {
                    // A transport failure is reported as flag -1. parseErrorCode returns the same
                    // value for an unparseable code.
                    if (isVoice) {
                        voiceTarget.onFlag(-1, isFirst);
                    } else {
                        smsTarget.onFlag(-1, isFirst);
                    }
                }
            });
        }
    }

    /**
     * Turns the server's error string into an int and returns -1 when it is null or not a number.
     * For example, "14" gives 14 and "abc" gives -1, with the stack trace printed.
     */
    private int parseErrorCode(String error) {
        int code = -1;
        try {
            code = Integer.parseInt(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Asks whether phone is registered and forwards the parsed error code as the flag, which the
     * screen constructor reads as 0 for unregistered and 14 for registered. The loading is not
     * hidden here; that callback hides it only for other codes.
     */
    private void requestCodeIfRegistered(final boolean isVoice, final String phone, final boolean isFirst) {
        String authorizationcode = AppPreferences.getInstance().getAuthorizationCode();
        CloudV1WhetherRegistered.Request request = new CloudV1WhetherRegistered.Request(authorizationcode, phone);
        Map<String, String> parames = JsonUtils2.toStringMap(request);
        CloudApiClient.requestWhetherRegistered(parames, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object data) {
                CloudV1WhetherRegistered.Response response = (CloudV1WhetherRegistered.Response) data;
                if (isVoice) {
                    voiceTarget.onFlag(parseErrorCode(response.getError()), isFirst);
                } else {
                    smsTarget.onFlag(parseErrorCode(response.getError()), isFirst);
                }
            }

            @Override
            public void onRequestFail(boolean hasResponse) {
                if (isVoice) {
                    voiceTarget.onFlag(-1, isFirst);
                } else {
                    smsTarget.onFlag(-1, isFirst);
                }
            }
        });
    }

    /**
     * Always reports through voiceTarget, whichever path the first code used.
     */
    public void resendResetCode() {
        fetchCaptcha(voiceTarget);
    }

    /**
     * Forwards its arguments unchanged to the inherited sendRegisterCode, with the voice or SMS
     * callback picked by isVoice.
     */
    public void resetBy(boolean isVoice, String phone, String secret, String code, boolean isFirst) {
        sendRegisterCode(isVoice ? voiceTarget : smsTarget, phone, secret, code, isFirst);
    }

    /**
     * Shows the verifying loading and always reports to smsTarget.
     */
    public void verifyResetCode(String phone, String code, boolean isFirst) {
        loadingView.showLoading(R.string.verifying);
        sendVerificationCode(smsTarget, phone, code, isFirst);
    }

    /**
     * Requests a code with the email placed where a phone number goes and "0" as the voice flag;
     * it shows no loading but hides it on every outcome. Error "0" calls onError and any other
     * error onFail. A transport failure calls onGrant when a response came back and onFail when
     * none did.
     */
    public void sendVerifyCode(String accountEmail) {
        String authorizedcode = AppPreferences.getInstance().getAuthorizationCode();
        CloudV1VerifyCode.Request request = new CloudV1VerifyCode.Request(authorizedcode, accountEmail, "0");
        Map<String, String> parames = JsonUtils2.toStringMap(request);
        CloudApiClient.requestVerifyCode(parames, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object data) {
                loadingView.hideLoading();
                CloudV1VerifyCode.Response response = (CloudV1VerifyCode.Response) data;
                if ("0".equals(response.getError())) {
                    emailView.onError();
                } else {
                    emailView.onFail();
                }
            }

            @Override
            public void onRequestFail(boolean hasResponse) {
                loadingView.hideLoading();
                if (hasResponse) {
                    emailView.onGrant();
                } else {
                    emailView.onFail();
                }
            }
        });
    }

    /**
     * Both branches show the resetting loading first. The reset is sent directly when an
     * authorization code is stored; otherwise one is fetched and saved first, and a refused or
     * failed fetch ends with reset_fail.
     */
    public void resetPassword(final String phone, final String pwd, final String msgcode) {
        String string = AppPreferences.getInstance().getAuthorizationCode();
        if (!TextUtils.isEmpty(string)) {
            loadingView.showLoading(R.string.reseting);
            resetPasswordWithSession(phone, pwd, msgcode);
        } else {
            loadingView.showLoading(R.string.reseting);
            CloudV1AuthorizedCode.Request request = new CloudV1AuthorizedCode.Request();
            Map<String, String> parames = JsonUtils2.toStringMap(request);
            CloudApiClient.requestAuthorizedCode(parames, new CloudApiClient.RequestCallback() {
                @Override
                public void onRequestOK(Object data) {
                    CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode.Response) data;
                    if ("0".equals(response.getError())) {
                        AppPreferences.getInstance().setAuthorizationCode(response.
                                getAuthorizationcode());
                        resetPasswordWithSession(phone, pwd, msgcode);
                    } else {
                        loadingView.hideLoading();
                        resetView.onModeChanged(R.string.reset_fail);
                    }
                }

                @Override
                public void onRequestFail(boolean hasResponse) {
                    loadingView.hideLoading();
                    resetView.onModeChanged(R.string.reset_fail);
                }
            });
        }
    }

    /**
     * CLOUDUSER_RESETPW is logged before the request, so it counts attempts. The request carries
     * the stored authorization code as session id, the phone, a null email, the code and the new
     * password.
     */
    private void resetPasswordWithSession(String phone, String pwd, String msgcode) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_RESETPW");
        String sessionId = AppPreferences.getInstance().getAuthorizationCode();
        final CloudV1ResetPassword.Request request = new CloudV1ResetPassword.Request(sessionId, phone, null, msgcode, pwd);
        Map<String, String> parames = JsonUtils2.toStringMap(request);
        CloudApiClient.requestResetPassword(parames, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object data) {
                loadingView.hideLoading();
                CloudV1ResetPassword.Response response = (CloudV1ResetPassword.Response) data;
                if ("0".equals(response.getError())) {
                    resetView.onDone();
                    UMengUtils.logEvent(ZLApplication.getInstance(),
                            "CLOUDUSER_RESETPW_SUCCESS");
                } else {
                    UMengUtils.logEvent(ZLApplication.getInstance(),
                            "CLOUDUSER_RESETPW_FAIL");
                    // Error "7" means the account does not exist, "1" a wrong code and "2" an
                    // expired code; any other code, including null, shows the generic reset
                    // failure.
                    if ("7".equals(response.getError())) {
                        resetView.onModeChanged(R.string.account_not_exist);
                    } else if ("1".equals(response.getError())) {
                        resetView.onModeChanged(R.string.msg_code_error);
                    } else if ("2".equals(response.getError())) {
                        resetView.onModeChanged(R.string.msg_code_expire);
                    } else {
                        resetView.onModeChanged(R.string.reset_fail);
                    }
                }
            }

            @Override
            public void onRequestFail(boolean hasResponse) {
                loadingView.hideLoading();
                UMengUtils.logEvent(ZLApplication.getInstance(),
                        "CLOUDUSER_RESETPW_FAIL");
                // Without a response the generic reset failure is shown. With one, onStopped is
                // called.
                if (!hasResponse) {
                    resetView.onModeChanged(R.string.reset_fail);
                } else {
                    resetView.onStopped();
                }
            }
        });
    }

    /**
     * Same order as resetPassword, but a refused or failed authorization fetch reports reset_fail
     * through emailView.onEndIndex.
     */
    public void resetByEmail(String accountEmail) {
        String string = AppPreferences.getInstance().getAuthorizationCode();
        if (!TextUtils.isEmpty(string)) {
            loadingView.showLoading(R.string.reseting);
            resetPasswordByEmail(accountEmail);
        } else {
            loadingView.showLoading(R.string.reseting);
            CloudV1AuthorizedCode.Request request = new CloudV1AuthorizedCode.Request();
            Map<String, String> parames = JsonUtils2.toStringMap(request);
            CloudApiClient.requestAuthorizedCode(parames, new CloudApiClient.RequestCallback() {
                @Override
                public void onRequestOK(Object data) {
                    CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode.Response) data;
                    if ("0".equals(response.getError())) {
                        AppPreferences.getInstance().setAuthorizationCode(response
                                .getAuthorizationcode());
                        resetPasswordByEmail(accountEmail);
                    } else {
                        loadingView.hideLoading();
                        emailView.onEndIndex(R.string.reset_fail);
                    }
                }

                @Override
                public void onRequestFail(boolean hasResponse) {
                    loadingView.hideLoading();
                    emailView.onEndIndex(R.string.reset_fail);
                }
            });
        }
    }

    /**
     * Public, yet it neither shows the loading nor fetches an authorization code; resetByEmail
     * provides both before calling it. It sends only the session id and the email to the V2 reset
     * request.
     */
    public void resetPasswordByEmail(String accountEmail) {
        String sessionId = AppPreferences.getInstance().getAuthorizationCode();
        final CloudV1ResetPassword.Request request = new CloudV1ResetPassword.Request(sessionId, null, accountEmail, null, null);
        Map<String, String> parames = JsonUtils2.toStringMap(request);
        CloudApiClient.requestResetPasswordV2(parames, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object data) {
                loadingView.hideLoading();
                CloudV1ResetPassword.Response response = (CloudV1ResetPassword.Response) data;
                if ("0".equals(response.getError())) {
                    emailView.onClose();
                } else {
                    // Error "7" means the email is not registered and "22" that it is not
                    // activated; anything else is a generic reset failure.
                    if ("7".equals(response.getError())) {
                        emailView.onEndIndex(R.string.email_is_unregistered);
                    } else if ("22".equals(response.getError())) {
                        emailView.onEndIndex(R.string.email_is_unactivated);
                    } else {
                        emailView.onEndIndex(R.string.reset_fail);
                    }
                }
            }

            @Override
            public void onRequestFail(boolean hasResponse) {
                loadingView.hideLoading();
                // Without a response the generic failure is shown; with one, onDone is called,
                // which the screen constructor maps to an email reset timeout.
                if (!hasResponse) {
                    emailView.onEndIndex(R.string.reset_fail);
                } else {
                    emailView.onDone();
                }
            }
        });
    }

    /**
     * Uses the eleven-digit pattern, while validateResetInput checks the phone with
     * StringUtils2.isMobilePhone instead.
     */
    public boolean isMobileValid(String accountPhone) {
        return StringUtils2.matchesRegex("[0-9]{11}", accountPhone);
    }

    /**
     * Returns the message resource for an empty or malformed address, or -1 when
     * StringUtils2.isEmail accepts it.
     */
    public int isEmailValid(String accountEmail) {
        if (TextUtils.isEmpty(accountEmail)) {
            return R.string.email_is_null;
        } else if (!StringUtils2.isEmail(accountEmail)) {
            return R.string.input_correct_email;
        } else {
            return -1;
        }
    }

    /**
     * Same order and rules as the registration check except for the phone test, which goes through
     * isMobilePhone. verifyCode is never examined. For example, a valid phone and code with
     * password "12345" stops at pwd_len_is_from_6_to_20 when no disallowed symbol is found,
     * because 5 is under the minimum of 6.
     */
    public int validateResetInput(String phoneNumber, String verifyCode, String validateCode, String password, String rePassword) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return R.string.mobile_number_is_null;
        } else if (!StringUtils2.isMobilePhone(phoneNumber)) {
            return R.string.input_correct_mobile;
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
