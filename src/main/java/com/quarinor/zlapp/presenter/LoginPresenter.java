/*
 * Logs in to the router's admin pages with a password, and checks whether the router reports a
 * first login. login validates the password and shows the loading indicator. It then either reuses
 * the login status cached in RouterSession or first requests alreadylogin.asp to obtain and cache
 * it, so doLogin always gets a username. On an "OK" result, doLogin passes the credentials to the
 * WifiSettingView and posts a RouterLoginSuccessEvent on the EventBus. Failures are shown through
 * showChannel. checkFirstLogin reports only through EnabledEvent posts.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.EnabledEvent;
import com.quarinor.zlapp.events.RouterLoginSuccessEvent;
import com.quarinor.zlapp.models.router.LoginFirstModel;
import com.quarinor.zlapp.models.router.LoginModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.WifiSettingView;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenter {
    private WifiSettingView loginView;
    private LoadingView baseView;

    public LoginPresenter(WifiSettingView loginView, LoadingView baseView) {
        this.loginView = loginView;
        this.baseView = baseView;
    }

    /**
     * Fetches the router's login status when none is cached and stores it in RouterSession, so
     * later logins skip this request. It then continues into doLogin with the reported username.
     * On a non-OK status or a null result it hides the loading indicator itself, because doLogin,
     * which would otherwise hide it, is never reached.
     */
    private void checkLoginStatus(final String password) {
        // Encryption support defaults to true when no Wi-Fi info has been loaded. The flag is
        // passed both to the parameter builder and to the request call.
        boolean isExist = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            isExist = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }

        LoginApi.getLoginStatus(isExist, RouterSession.getInstance()
                        .buildRequestUrl("alreadylogin.asp"),
                RouterSession.getInstance().wrapRemoteParams("alreadylogin.asp",
                        LoginStatusModel.getRequestParamsString(isExist)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (statusCode == NetHelper.NetCode_OK && resultObject != null) {
                            LoginStatusModel.Response response = (LoginStatusModel.Response) resultObject;
                            RouterSession.getInstance().setLoginStatus(
                                    response.getRetLoginstatus());
                            LoginPresenter.this.doLogin(response.getRetLoginstatus().getUSERNAME(),
                                    password);
                        } else {
                            LoginPresenter.this.baseView.hideLoading();
                            LoginPresenter.this.loginView
                                    .showChannel(R.string.connect_fail_please_retry);
                        }
                    }
                });
    }

    /**
     * The password is checked before any request is sent. An empty password, or one longer than 63
     * characters, is rejected through showWifiMode; for example, a 64-character password shows the
     * password-error message without touching the network.
     */
    public void login(String password) {
        if (TextUtils.isEmpty(password)) {
            this.loginView.showWifiMode(R.string.password_can_not_be_null);
        } else if (password.length() > 63) {
            this.loginView.showWifiMode(R.string.password_is_error_please_retry);
        } else {
            this.baseView.showLoading(R.string.logining);
            // A null cached status means the router's username is not yet known, so the status
            // request has to run first.
            if (RouterSession.getInstance().getLoginStatus() == null) {
                this.checkLoginStatus(password);
            } else {
                this.doLogin(RouterSession.getInstance().getLoginStatus().getUSERNAME(), password);
            }
        }
    }

    /**
     * Sends the username and password to login.asp. Success requires a RESULT of "OK", compared
     * case-insensitively. A different result, or a non-OK status other than timeout, shows the
     * password-error message; a timeout shows the connect-fail message instead.
     */
    private void doLogin(final String username, final String password) {
        // 友盟统计
        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMLOGIN_LOGIN");
        boolean isExist = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            isExist = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        LoginApi.getLoginResult(isExist, RouterSession.getInstance()
                        .buildRequestUrl("login.asp"),
                RouterSession.getInstance().wrapRemoteParams("login.asp",
                        LoginModel.getRequestParamsString(isExist, username, password)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        // Hiding the indicator first guarantees it is dismissed whatever the
                        // outcome.
                        LoginPresenter.this.baseView.hideLoading();
                        if (statusCode == NetHelper.NetCode_OK) {
                            LoginModel.Response response = (LoginModel.Response) resultObject;
                            String result = response.getRetLoginresult().getRESULT();
                            if (result != null && "OK".equalsIgnoreCase(result)) {
                                LoginPresenter.this.loginView.showWifiCredentials(username,
                                        password);
                                EventBus.getDefault().post(new RouterLoginSuccessEvent());

                                // 登陆成功 统计
                                UMengUtils.logEvent(ZLApplication.getInstance(),
                                        "ADMLOGIN_LOGIN_SUCCESS");
                                // Returning here keeps the success path from logging the
                                // ADMLOGIN_LOGIN_FAIL event below, which every other branch logs.
                                return;
                            } else {
                                LoginPresenter.this.loginView
                                        .showChannel(R.string.password_is_error_please_retry);
                            }
                        } else if (statusCode == NetHelper.NetCode_Timeout) {
                            LoginPresenter.this.loginView
                                    .showChannel(R.string.connect_fail_please_retry);
                            // 请求失败 统计
                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                    "ADMLOGIN_LOGIN_FAIL_NOCALLBACK");
                        } else {
                            LoginPresenter.this.loginView
                                    .showChannel(R.string.password_is_error_please_retry);
                        }
                        // This event is logged for wrong passwords, timeouts and other failures
                        // alike. The timeout branch has already logged its own event as well.
                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                "ADMLOGIN_LOGIN_FAIL");
                    }
                });
    }

    /**
     * Asks FirstLogin.asp for the router's first-login state. EnabledEvent(true) is posted only
     * when the reply's first-login field is "1"; any other value or a non-OK status posts
     * EnabledEvent(false). Subscribers therefore get one event per call.
     */
    public void checkFirstLogin() {
        boolean isExist = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            isExist = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        LoginApi.getFirstLoginInfo(isExist,
                RouterSession.getInstance().buildRequestUrl("FirstLogin.asp"),
                RouterSession.getInstance().wrapRemoteParams("FirstLogin.asp",
                        LoginFirstModel
                                .getRequestParamsString(isExist)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            LoginFirstModel.Response response = (LoginFirstModel.Response) resultObject;
                            if ("1".equals(response.getRetFirstLogininfo().getFirstLogin())) {
                                EventBus.getDefault().post(new EnabledEvent(true));
                            } else {
                                EventBus.getDefault().post(new EnabledEvent(false));
                            }
                        } else {
                            EventBus.getDefault().post(new EnabledEvent(false));
                        }
                    }

                });
    }

}
