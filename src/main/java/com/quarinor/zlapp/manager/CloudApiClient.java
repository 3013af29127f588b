/*
 * Wraps each cloud account, device, avatar and verification-code HTTP endpoint in a static method
 * that hands parameters and an optional access token to HttpUtils, parses the JSON reply with
 * JsonUtils2 into a response model, and reports to a RequestCallback. Every outcome goes through
 * notifySuccess or notifyFailure, which post to a Handler on the main looper, so callers get
 * results on the UI thread and a null parse result becomes a non-timeout failure. Several methods
 * first pass the raw reply through checkTokenAndRefresh, which may refresh the stored access token
 * in AppPreferences. When that refresh is itself rejected, it posts an EmptyEvent and the caller's
 * callback is never called. Class-level state is just the main-thread Handler and the lazily
 * created instance, which is needed only for requestUpdateUserInfo, the one non-static request.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.events.EmptyEvent;
import com.quarinor.zlapp.models.avatar.AvatarDownload;
import com.quarinor.zlapp.models.avatar.AvatarUpload;
import com.quarinor.zlapp.models.cloudv1.CloudGraphVerificationCode;
import com.quarinor.zlapp.models.cloudv1.CloudMsgVerificationCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1AccountInfo;
import com.quarinor.zlapp.models.cloudv1.CloudV1AddAccountTerminalInfo;
import com.quarinor.zlapp.models.cloudv1.CloudV1AuthorizedCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1BindDevice;
import com.quarinor.zlapp.models.cloudv1.CloudV1BindSetNew;
import com.quarinor.zlapp.models.cloudv1.CloudV1BindVerifyOld;
import com.quarinor.zlapp.models.cloudv1.CloudV1CheckToken;
import com.quarinor.zlapp.models.cloudv1.CloudV1CheckVersion;
import com.quarinor.zlapp.models.cloudv1.CloudV1CommandRemoteDevice;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindAccounts;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindDevices;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindStatus;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetFunctionListModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1Login;
import com.quarinor.zlapp.models.cloudv1.CloudV1Logout;
import com.quarinor.zlapp.models.cloudv1.CloudV1OnlineConcernListGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1OnlineConcernListSetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1OnlineModeGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1OnlineModeSetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1RefreshToken;
import com.quarinor.zlapp.models.cloudv1.CloudV1Register;
import com.quarinor.zlapp.models.cloudv1.CloudV1ResetPassword;
import com.quarinor.zlapp.models.cloudv1.CloudV1TokenStatus;
import com.quarinor.zlapp.models.cloudv1.CloudV1UnbindAccounts;
import com.quarinor.zlapp.models.cloudv1.CloudV1UnbindDevices;
import com.quarinor.zlapp.models.cloudv1.CloudV1UpdateDeviceName;
import com.quarinor.zlapp.models.cloudv1.CloudV1UpdatePassword;
import com.quarinor.zlapp.models.cloudv1.CloudV1UpdateUserInfo;
import com.quarinor.zlapp.models.cloudv1.CloudV1VerifyCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1VerifyVerificationCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1WhetherRegistered;
import com.quarinor.zlapp.models.kcode.GetPhoneVerifyCodeModel;
import com.quarinor.zlapp.models.kcode.KCodeCheckStatus;
import com.quarinor.zlapp.models.kcode.KCodeVarification;
import com.quarinor.zlapp.net.AppLogReporter;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Map;

/**
 * 远程访问相关HTTP API调用，结果回调都在主线程执行。
 */
public class CloudApiClient {
    /**
     * Filled lazily by getInstance; every request method except requestUpdateUserInfo is static
     * and works without it.
     */
    public static CloudApiClient instance;
    /**
     * Bound to the main looper, so every Runnable posted by notifySuccess and notifyFailure runs
     * on the UI thread, whatever thread HttpUtils calls back on.
     */
    private static Handler mainHandler;

    static {
        // Created once at class load. Looper.getMainLooper() is reachable from any thread, so
        // loading the class off the UI thread still binds the handler to the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked creation. The unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building an
     * object.
     */
    public static CloudApiClient getInstance() {
        if (instance == null) {
            synchronized (CloudApiClient.class) {
                if (instance == null) {
                    instance = new CloudApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Sent with a null access token and the literal request type 10 instead of one of the named
     * METHOD constants. The body is parsed into CloudV1AuthorizedCode.Response and delivered on
     * the main thread.
     */
    public static void requestAuthorizedCode(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountAuthorizationUrl;
        int requestType = 10;
        HttpUtils.requestWithAuth(requestType, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // If JsonUtils2 gives null for a body it cannot parse, notifySuccess turns that
                // into onRequestFail(false) rather than onRequestOK.
                CloudV1AuthorizedCode.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1AuthorizedCode.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                // The failure body in data is dropped; the caller only learns that this was not a
                // timeout.
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                // true marks a timeout, so the caller can tell it apart from a server error or an
                // unparseable reply.
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Checks whether a phone number is already registered. Like requestAuthorizedCode, it is sent
     * without a token and with request type 10.
     */
    public static void requestWhetherRegistered(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountCheckPhoneNumberUrl;
        int requestType = 10;
        HttpUtils.requestWithAuth(requestType, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1WhetherRegistered.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1WhetherRegistered.Response>() {});
                // String.valueOf prints "null" when parsing gave nothing, so this debug line
                // cannot throw on a bad body.
                Log.d("yly: ", String.valueOf(result));
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Logs in with a POST and no access token. This method does not store any token from the
     * reply; handling the parsed model is left to the caller's onRequestOK.
     */
    public static void requestLogin(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountLoginUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1Login.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1Login.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Requests a verification code using request type 10 and no token. Only the parse target,
     * CloudV1VerifyCode.Response, sets it apart from the other unauthenticated calls.
     */
    public static void requestVerifyCode(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountVerificationCodeUrl;
        int requestType = 10;
        HttpUtils.requestWithAuth(requestType, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1VerifyCode.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1VerifyCode.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Submits a received code for checking, again with request type 10 and no token. The outcome
     * arrives as CloudV1VerifyVerificationCode.Response.
     */
    public static void requestVerifyVerificationCode(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountVerifyVerificationCodeUrl;
        int requestType = 10;
        HttpUtils.requestWithAuth(requestType, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1VerifyVerificationCode.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1VerifyVerificationCode.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Registers an account with a POST to the account URL; no token is attached and the reply is
     * not token-checked.
     */
    public static void requestRegister(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1Register.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1Register.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Both reset variants parse into the same CloudV1ResetPassword.Response model and differ only
     * in the target URL. Callers can therefore switch between them without changing their
     * onRequestOK handling.
     */
    public static void requestResetPassword(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountForgetPasswordUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1ResetPassword.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1ResetPassword.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Second reset path: the same POST and response type, but sent to the mail-based password URL.
     */
    public static void requestResetPasswordV2(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountPasswordMailUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1ResetPassword.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1ResetPassword.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * First of the token-checked calls. The reply passes through checkTokenAndRefresh before
     * parsing, and it is parsed into CloudV1AccountInfo itself rather than into a nested Response
     * class.
     */
    public static void requestAccountInfo(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.accountDetailUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                // If no refresh is needed, checkTokenAndRefresh answers synchronously on this
                // thread. After a refresh round trip it answers later from the main thread, so the
                // parse below can run on either thread.
                checkTokenAndRefresh(data, new TokenCheckCallback() {
                    @Override
                    public void onResult(boolean isTokenInvalid) {
                        // When the refresh was rejected, the caller's callback is never called;
                        // the EmptyEvent posted by checkTokenAndRefresh is the only signal.
                        if (isTokenInvalid) {
                            return;
                        }
                        // The original body is parsed even after a successful refresh. The request
                        // is not resent with the new token, so the caller receives the reply that
                        // carried the token error.
                        CloudV1AccountInfo result = JsonUtils2.fromJson(data, new TypeToken<CloudV1AccountInfo>() {});
                        notifySuccess(result, callback);
                    }
                });
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Logs out with a POST carrying the given token. The reply is not token-checked, so a token
     * error reaches the caller as an ordinary parsed CloudV1Logout.
     */
    public static void requestLogout(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.accountLogoutUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1Logout result = JsonUtils2.fromJson(data, new TypeToken<CloudV1Logout>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Changes the password with the access token attached. The reply goes through
     * checkTokenAndRefresh, so an expired token can set off a refresh before the result is handed
     * on.
     */
    public static void requestUpdatePassword(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.accountPasswordUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                checkTokenAndRefresh(data, new TokenCheckCallback() {
                    @Override
                    public void onResult(boolean isTokenInvalid) {
                        // Returning here leaves the caller's callback unanswered, the same as in
                        // requestAccountInfo.
                        if (isTokenInvalid) {
                            return;
                        }
                        CloudV1UpdatePassword.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1UpdatePassword.Response>() {});
                        notifySuccess(result, callback);
                    }
                });

            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * First step of rebinding: a POST to the old-verification URL with the token. The reply is
     * parsed and delivered with no token check.
     */
    public static void requestBindVerifyOld(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.accountOldVerificationUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1BindVerifyOld.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1BindVerifyOld.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Second step of rebinding, sent to the rebind URL. Like requestBindVerifyOld, it delivers the
     * parsed reply without token checking.
     */
    public static void requestBindSetNew(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.accountRebindUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1BindSetNew.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1BindSetNew.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Exchanges the refresh token for a new access token using request type 10.
     * checkTokenAndRefresh depends on this method and reads the error and token fields of the
     * parsed Response, so those fields must stay in step with the model.
     */
    public static void requestRefreshToken(Map<String, String> params, String refreshToken, RequestCallback callback) {
        final String url = ServiceUrls.accountTokenUrl;
        HttpUtils.requestWithAuth(10, url, params, refreshToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // This reply is not passed to checkTokenAndRefresh, which keeps a token error here
                // from starting another refresh.
                CloudV1RefreshToken.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1RefreshToken.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Lists the devices bound to the account with a GET and a token check; the raw body is written
     * to the file log before parsing.
     */
    public static void requestBindDevices(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.routerDeviceUrlC;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                checkTokenAndRefresh(data, new TokenCheckCallback() {
                    @Override
                    public void onResult(boolean isTokenInvalid) {
                        if (isTokenInvalid) {
                            return;
                        }
                        // Logged only after the token check passes, so a reply that led to a
                        // rejected refresh is not recorded here.
                        FileLogger.verbose("disconver---", "result:" + data);
                        CloudV1GetBindDevices.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1GetBindDevices.Response>() {});
                        notifySuccess(result, callback);
                    }
                });

            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Binds a device with a PUT. Unlike the device list call, the reply is not token-checked.
     */
    public static void requestBindDevice(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.routerDeviceUrlB;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_PUT, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1BindDevice.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1BindDevice.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Renames a device with a POST. The reply is token-checked, and the caller's callback is
     * dropped when the refresh is rejected.
     */
    public static void requestUpdateDeviceName(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.routerDeviceUrlA;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(final String data) {

                checkTokenAndRefresh(data, new TokenCheckCallback() {
                    @Override
                    public void onResult(boolean isTokenInvalid) {
                        if (isTokenInvalid) {
                            return;
                        }
                        CloudV1UpdateDeviceName.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1UpdateDeviceName.Response>() {});
                        notifySuccess(result, callback);
                    }
                });
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Queries the bind state with a GET and no token check. This is the only method that reports
     * an unparseable body to AppLogReporter before passing it on.
     */
    public static void requestBindStatus(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.deviceBindStateUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1GetBindStatus.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1GetBindStatus.Response>() {});
                // A null parse is reported with the raw body under code 300. It is still handed to
                // notifySuccess, which turns it into onRequestFail(false).
                if (result == null) {
                    AppLogReporter.reportLog(300, data);
                }
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Lists the accounts bound to a device with a GET; the reply is parsed without token checking.
     */
    public static void requestBindAccounts(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.deviceBindAccountUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1GetBindAccounts.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1GetBindAccounts.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Removes account bindings with a POST; the reply is not token-checked.
     */
    public static void requestUnbindAccounts(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.deviceUnbindAccountUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1UnbindAccounts.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1UnbindAccounts.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Unbinds devices with a POST. The reply is token-checked, with the same flow as
     * requestUpdateDeviceName.
     */
    public static void requestUnbindDevices(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.unbindDeviceUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                checkTokenAndRefresh(data, new TokenCheckCallback() {
                    @Override
                    public void onResult(boolean isTokenInvalid) {
                        if (isTokenInvalid) {
                            return;
                        }
                        CloudV1UnbindDevices.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1UnbindDevices.Response>() {});
                        notifySuccess(result, callback);
                    }
                });
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Fetches firmware version information with a GET and the token; no token check on the reply.
     */
    public static void requestCheckVersion(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.deviceFirmwareUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1CheckVersion.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1CheckVersion.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Sends a command to a remote device. The raw body is logged before the token check, so every
     * reply is recorded, including one that leads to a rejected refresh.
     */
    public static void requestCommandRemoteDevice(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.deviceCommandUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                FileLogger.verbose("remoteData", "command:" + data);
                checkTokenAndRefresh(data, new TokenCheckCallback() {
                    @Override
                    public void onResult(boolean isTokenInvalid) {
                        if (isTokenInvalid) {
                            return;
                        }
                        CloudV1CommandRemoteDevice.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1CommandRemoteDevice.Response>() {});
                        notifySuccess(result, callback);
                    }
                });
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Not token-checked. On timeout a log line is written and the callback is told of the timeout.
     */
    public static void requestUploadAvatarData(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.portraitUploadUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // Logs only whether a stored token exists, masked as *** or null. The token
                // actually sent is the accessToken argument, which need not match the stored one.
                FileLogger.verbose("zj", "Token: " + (AppPreferences.getInstance().getAccessToken() != null ? "***" : null));
                AvatarUpload.Response result = JsonUtils2.fromJson(data, new TypeToken<AvatarUpload.Response>() {});
                // getError is read only when parsing produced a model, so this log line cannot
                // throw on a null result.
                FileLogger.verbose("zj", "Upload avatar success.  " + (result != null ? result.getError() : null));
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                FileLogger.verbose("zj", "Upload avatar fail");
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                FileLogger.verbose("zj", "Upload avatar timeout");
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Sends the file itself to the same portrait URL as requestUploadAvatarData, through the
     * file-upload path of HttpUtils. As with that method, a timeout here does reach the callback.
     */
    public static void uploadAvatar(File path, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.portraitUploadUrl;
        // uploadFileWithAuth takes the File directly instead of a parameter map. The reply uses
        // the same AvatarUpload.Response model as requestUploadAvatarData.
        HttpUtils.uploadFileWithAuth(url, path, accessToken, new HttpUtils.ResultCallback() {

            @Override
            public void onSuccess(String data) {
                // Unlike the map-based upload, this path writes the full reply body to the log.
                FileLogger.verbose("zj", "uploadAvatar avatar ok : " + data);
                AvatarUpload.Response result = JsonUtils2.fromJson(data, new TypeToken<AvatarUpload.Response>() {
                });
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                // The failure body is logged but not passed on; the caller only gets
                // onRequestFail(false).
                FileLogger.verbose("zj", "uploadAvatar avatar error :  " + data);
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                FileLogger.verbose("zj", "uploadAvatar avatar timeout  ");
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Not token-checked. On timeout a log line is written and the callback is told of the timeout.
     */
    public static void requestDownloadAvatar(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.portraitAvatarUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // Uses the same masked token log as requestUploadAvatarData; the real token is
                // never printed.
                FileLogger.verbose("zj", "Token: " + (AppPreferences.getInstance().getAccessToken() != null ? "***" : null));
                AvatarDownload.Response result = JsonUtils2.fromJson(data, new TypeToken<AvatarDownload.Response>() {});
                // The avatar URL is logged only when parsing produced a model.
                FileLogger.verbose("zj", "Download avatar success.  " + (result != null ? result.getAvatarUrl() : null));
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                FileLogger.verbose("zj", "Download avatar fail");
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                FileLogger.verbose("zj", "Download avatar timeout");
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * The Kcode calls use requestWithAuthHeader with a fixed absolute URL instead of a ServiceUrls
     * entry. They pass the same "DEVINFO" string in both extra string arguments, and none of them
     * is token-checked.
     */
    public static void requestKcodeCheckStatus(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = "https://api.router.example/Service/Kcode/currentKcodeCheckStatus";
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_GET, url, params, accessToken, "DEVINFO", "DEVINFO", new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                KCodeCheckStatus.Response result = JsonUtils2.fromJson(data, new TypeToken<KCodeCheckStatus.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Verifies a Kcode with a GET through the same header-carrying path. The raw reply is logged
     * under the same tag that requestBindDevices uses.
     */
    public static void requestKcodeVerification(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = "https://api.router.example/Service/Kcode/kcodeVerification";
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_GET, url, params, accessToken, "DEVINFO", "DEVINFO", new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                FileLogger.verbose("disconver---", "result:" + data);
                KCodeVarification.Response result = JsonUtils2.fromJson(data, new TypeToken<KCodeVarification.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Follows the same flow as requestKcodeVerification; only the URL and the
     * GetPhoneVerifyCodeModel.Response model differ.
     */
    public static void requestPhoneVerificationCode(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = "https://api.router.example/Service/Kcode/phoneVerificationCode";
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_GET, url, params, accessToken, "DEVINFO", "DEVINFO", new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                FileLogger.verbose("disconver---", "result:" + data);
                GetPhoneVerifyCodeModel.Response result = JsonUtils2.fromJson(data, new TypeToken<GetPhoneVerifyCodeModel.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Fetches a graphic verification code with a GET and no access token; the reply is not
     * token-checked.
     */
    public static void requestGraphVerificationCode(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountCaptchaUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudGraphVerificationCode.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudGraphVerificationCode.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Asks for a message verification code with a GET and no token. Parsing and delivery match
     * requestGraphVerificationCode.
     */
    public static void requestMsgVerificationCode(Map<String, String> params, RequestCallback callback) {
        final String url = ServiceUrls.accountVerificationMsgUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, null, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudMsgVerificationCode.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudMsgVerificationCode.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Checks the given token against the verify-token URL using request type 10 and no parameters.
     * The reply is delivered as CloudV1TokenStatus and is not passed to checkTokenAndRefresh.
     */
    public static void requestTokenStatus(String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.accountVerifyTokenUrl;
        // The cast gives the null argument the Map parameter type; the request carries only the
        // token and no query parameters.
        HttpUtils.requestWithAuth(10, url, (Map<String, String>) null, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1TokenStatus result = JsonUtils2.fromJson(data, new TypeToken<CloudV1TokenStatus>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Parses the response; if its error is 5, 26 or 30 the access token is refreshed first.
     * The callback receives true only when the refresh itself reports 6, 26 or 30.
     *
     * @param data     http response result as string
     * @param callback must deal with the check result
     */
    private static void checkTokenAndRefresh(String data, final TokenCheckCallback callback) {
        // A null body is treated as a valid token, so the caller goes on to its own parse of the
        // null body.
        if (data == null) {
            callback.onResult(false);
            return;
        }
        // The reply is parsed into the small CloudV1CheckToken model only to read its error field.
        // The caller then parses the same body again into the endpoint's own model.
        CloudV1CheckToken result = JsonUtils2.fromJson(data, new TypeToken<CloudV1CheckToken>() {});
        // Only the error strings "5", "26" or "30" start a refresh. A body that fails to parse, a
        // null error or any other value returns false here. Example: error "26" goes on to the
        // refresh below, while error "1" stops here.
        if (result == null || (!"5".equals(result.getError()) && !"26".equals(result.getError()) && !"30".equals(result.getError()))) {
            callback.onResult(false);
            return;
        }

        // The refresh request is built from the authorization code stored in AppPreferences and
        // sent with the stored refresh token, not with the token the failed call used.
        final CloudV1RefreshToken.Request request = new CloudV1RefreshToken.Request(AppPreferences.getInstance().getAuthorizationCode());
        Map<String, String> params = JsonUtils2.toStringMap(request);
        String refreshToken = AppPreferences.getInstance().getRefreshToken();
        requestRefreshToken(params, refreshToken, new RequestCallback() {
            @Override
            public void onRequestOK(Object data) {
                // requestRefreshToken delivers through notifySuccess, which calls onRequestOK only
                // with a non-null model, so this cast value is never null. This runs on the main
                // thread.
                CloudV1RefreshToken.Response result = (CloudV1RefreshToken.Response) data;
                // A refresh error of "6", "26" or "30" is reported only by the EmptyEvent
                // broadcast. The true result makes the caller return without answering its own
                // callback.
                if ("6".equals(result.getError()) || "26".equals(result.getError()) || "30".equals(result.getError())) {
                    EventBus.getDefault().post(new EmptyEvent());
                    callback.onResult(true);
                } else {
                    // Only error "0" stores the new token, its expiry and the local fetch time in
                    // milliseconds. Any other error leaves the stored token unchanged and still
                    // reports false.
                    if ("0".equals(result.getError())) {
                        AppPreferences.getInstance().setAccessToken(result.getAccess_token());
                        AppPreferences.getInstance().setAccessTokenExpiredTime(result.getAccess_token_expire());
                        AppPreferences.getInstance().setAccessTokenGetTime(System.currentTimeMillis());
                    }
                    callback.onResult(false);
                }
            }

            @Override
            public void onRequestFail(boolean timeout) {
                // A failed or timed-out refresh is treated as a valid token, so the caller still
                // delivers the original reply.
                callback.onResult(false);
            }
        });
    }

    /**
     * Records this terminal's login information with a PUT; the reply is not token-checked.
     */
    public static void requestAddAccountTerminal(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.accountLoginTerminalInfoUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_PUT, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1AddAccountTerminalInfo.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1AddAccountTerminalInfo.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Sets the online mode with a POST to terminalOnlineModeUrlA; the matching read is
     * requestGetOnlineMode, which uses the B URL with a GET.
     */
    public static void requestSetOnlineMode(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.terminalOnlineModeUrlA;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1OnlineModeSetModel.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1OnlineModeSetModel.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Reads the online mode with a GET; no token check, and paired with requestSetOnlineMode.
     */
    public static void requestGetOnlineMode(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.terminalOnlineModeUrlB;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1OnlineModeGetModel.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1OnlineModeGetModel.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Writes the concern list with a POST to terminalOnlineBlacklistUrlA; the read counterpart is
     * requestGetOnlineConcernList.
     */
    public static void requestSetOnlineConcernList(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.terminalOnlineBlacklistUrlA;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1OnlineConcernListSetModel.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1OnlineConcernListSetModel.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Reads the concern list with a GET to the B URL; the reply is not token-checked.
     */
    public static void requestGetOnlineConcernList(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.terminalOnlineBlacklistUrlB;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1OnlineConcernListGetModel.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1OnlineConcernListGetModel.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * The URL comes from CloudV1GetFunctionListModel rather than ServiceUrls, so changing this
     * endpoint means editing that model.
     */
    public static void requestFunctionList(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = CloudV1GetFunctionListModel.getRequstUrl();
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                CloudV1GetFunctionListModel.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1GetFunctionListModel.Response>() {});
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * The only instance method, so callers must go through getInstance(), although the body uses
     * no instance state. The reply is token-checked before parsing.
     */
    public void requestUpdateUserInfo(Map<String, String> params, String accessToken, RequestCallback callback) {
        final String url = ServiceUrls.accountPropertyUrl;
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, accessToken, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                checkTokenAndRefresh(data, new TokenCheckCallback() {
                    @Override
                    public void onResult(boolean isTokenInvalid) {
                        if (isTokenInvalid) {
                            return;
                        }
                        CloudV1UpdateUserInfo.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1UpdateUserInfo.Response>() {});
                        notifySuccess(result, callback);
                    }
                });

            }

            @Override
            public void onFail(String data) {
                notifyFailure(callback, false);
            }

            @Override
            public void onTimeout() {
                notifyFailure(callback, true);
            }
        });
    }

    /**
     * Posts to the main thread. A null callback silently discards the result, and a null model,
     * such as one from a failed parse, becomes onRequestFail(false). As a result, onRequestOK
     * always receives a non-null object.
     */
    private static void notifySuccess(final Object data, final RequestCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (data != null) {
                        callback.onRequestOK(data);
                    } else {
                        callback.onRequestFail(false);
                    }
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread. isTimeOut is true only when called from an onTimeout
     * handler.
     */
    private static void notifyFailure(final RequestCallback callback, final boolean isTimeOut) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRequestFail(isTimeOut);
                }
            }
        });
    }

    /**
     * Callers receive the parsed response model as an Object and must cast it to the type the
     * called method parses; onRequestOK is never given null.
     */
    public interface RequestCallback {
        void onRequestOK(Object data);

        /**
         * true for a timeout; false for a failed request or a reply that parsed to null.
         */
        void onRequestFail(boolean isTimeOut);
    }

    /**
     * Result of checkTokenAndRefresh: true means the refresh was rejected, and the caller stops
     * without answering its own callback.
     */
    private interface TokenCheckCallback {
        void onResult(boolean isTokenInvalid);
    }

}
