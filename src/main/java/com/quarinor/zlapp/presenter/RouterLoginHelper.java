/*
 * Drives the router login sequence through static methods. Each method sends one asynchronous
 * router request and reports back through the EventBus or an IntPairCallback. findRouter fetches
 * the wireless setup info, stores it in the RouterSession singleton, and only then chains into the
 * login-status query, because that query reads its encryption flag from the stored info. login,
 * checkFirstLoginOnStart and checkFirstLoginOnSetup read the same session state and default to
 * encrypted parameters when no wireless info has been stored yet. Request URLs are built by
 * RouterSession from a page name; outside findRouter, the parameters are also wrapped with that
 * same page name.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.NamedFlagEvent;
import com.quarinor.zlapp.models.router.LoginFirstModel;
import com.quarinor.zlapp.models.router.LoginModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.IntPairCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * 路由器登录流程助手
 */

public class RouterLoginHelper {
    private static final String TAG = "RouterFindingPresenter";


    /**
     * 探测路由器并封装信息
     */
    public static void findRouter(final String tag) {
        // Only a failed request posts a NamedFlagEvent here, with the caller's tag and false. On
        // success the tag is handed on to checkAlreadyLogin, which posts the true event once its
        // own request completes.
        final String url = RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp");
        RouterSettingRequests.getWlanInfo(url,
                SettingWifiInfoGetModel.getRequestParamsString(),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        FileLogger.verbose("RouterScanFragment", "findPhiRouter url: " + url + " and onNetResult code: " + code);
                        // The wireless info must be stored before checkAlreadyLogin runs, because
                        // that method reads the encryption flag straight from the session.
                        if (code == NetHelper.NetCode_OK) {
                            SettingWifiInfoGetModel.Response data = (SettingWifiInfoGetModel.Response) o;
                            RouterSession.getInstance().setWifiInfo(data.getRetWlanInfo());
                            checkAlreadyLogin(tag);
                        } else {
                            EventBus.getDefault().post(new NamedFlagEvent(tag, false));
                        }
                    }
                });
    }


    /**
     * Queries whether the router already has a login session and stores the reported status in
     * RouterSession. It posts a true NamedFlagEvent with the tag whatever the outcome, so a failed
     * or empty answer still signals that the router was found. In that case the previously stored
     * login status stays in the session.
     */
    private static void checkAlreadyLogin(final String tag) {
        // There is no null check on getWifiInfo here, so this must only run after findRouter has
        // stored the wireless info.
        boolean needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        LoginApi.getLoginStatus(needEncrypt,
                RouterSession.getInstance().buildRequestUrl("alreadylogin.asp"),
                RouterSession.getInstance().wrapRemoteParams("alreadylogin.asp",
                        LoginStatusModel.getRequestParamsString(needEncrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        // The status is stored only for an OK code with a non-null result.
                        if (code == NetHelper.NetCode_OK && o != null) {
                            LoginStatusModel.Response data = (LoginStatusModel.Response) o;
                            RouterSession.getInstance().setLoginStatus(data.getRetLoginstatus());
                        }
                        EventBus.getDefault().post(new NamedFlagEvent(tag, true));
                    }
                });
    }


    /**
     * Logs in with the admin name and password saved for this router's MAC. It reports through
     * callback.onPair with -1 as the second value. The first value is 1 when the router answers
     * OK, 2 for any other or null answer, and 3 when the request itself fails.
     */
    public static void login(final IntPairCallback callback) {
        String routerMac = "";
        // The MAC is taken first from the live login status stored by checkAlreadyLogin.
        if (RouterSession.getInstance().getLoginStatus() != null) {
            routerMac = RouterSession.getInstance().getLoginStatus().getMAC(); //动态获取mac地址
        }
        // An empty or all-zero MAC from the login status counts as missing, so the MAC from the
        // stored router info is used instead, when that info exists.
        if (TextUtils.isEmpty(routerMac) || "00:00:00:00:00:00".equals(routerMac)) {
            if (RouterSession.getInstance().getRouterInfo() != null) {
                routerMac = RouterSession.getInstance().getRouterInfo().getMAC();
            }
        }
        // Credentials in AppPreferences are keyed by router MAC, so the MAC chosen above decides
        // which saved pair is sent.
        String userName = AppPreferences.getInstance().getAdminName(routerMac);
        String password = AppPreferences.getInstance().getAdminPwd(routerMac);
        // Defaults to encrypted parameters when findRouter has not stored wireless info yet.
        boolean needEncrypt = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        LoginApi.getLoginResult(needEncrypt,
                RouterSession.getInstance().buildRequestUrl("login.asp"),
                RouterSession.getInstance().wrapRemoteParams("login.asp",
                        LoginModel.getRequestParamsString(needEncrypt, userName, password)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        if (code == NetHelper.NetCode_OK) {
                            LoginModel.Response data = (LoginModel.Response) o;
                            String result = data.getRetLoginresult().getRESULT();
                            // The comparison ignores case: RESULT "ok" yields onPair(1, -1), while
                            // "FAIL" or null yields onPair(2, -1).
                            if (result != null && "OK".equalsIgnoreCase(result)) {
                                callback.onPair(1, -1);
                            } else {
                                callback.onPair(2, -1);
                            }
                        } else {
                            callback.onPair(3, -1);
                        }
                    }
                });
    }


    /**
     * Asks the router whether it is in first-login state and reports the answer in the second
     * onPair value. That value is 1 when FirstLogin is "1", 2 for any other value, and 3 when the
     * request fails. The first value is always -1, which sets these answers apart from
     * checkFirstLoginOnSetup, whose first value is always 1.
     */
    public static void checkFirstLoginOnStart(final IntPairCallback callback) {
        boolean needEncrypt = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        LoginApi.getFirstLoginInfo(
                needEncrypt,
                RouterSession.getInstance().buildRequestUrl("FirstLogin.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "FirstLogin.asp",
                        LoginFirstModel.getRequestParamsString(needEncrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        if (code == NetHelper.NetCode_OK) {
                            LoginFirstModel.Response data =
                                    (LoginFirstModel.Response) o;
                            // Comparing with "1".equals keeps a null FirstLogin on the 2 branch
                            // instead of throwing.
                            if ("1".equals(data.getRetFirstLogininfo().getFirstLogin())) {
                                callback.onPair(-1, 1);
                            } else {
                                callback.onPair(-1, 2);
                            }
                        } else {
                            callback.onPair(-1, 3);
                        }
                    }
                });
    }


    /**
     * Sends the same request with the same result mapping as checkFirstLoginOnStart, but fixes the
     * first onPair value at 1. WifiListPresenter.checkFirstLogin reads only the second value.
     */
    public static void checkFirstLoginOnSetup(final IntPairCallback callback) {
        boolean needEncrypt = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        LoginApi.getFirstLoginInfo(
                needEncrypt,
                RouterSession.getInstance().buildRequestUrl("FirstLogin.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "FirstLogin.asp",
                        LoginFirstModel.getRequestParamsString(needEncrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        if (code == NetHelper.NetCode_OK) {
                            LoginFirstModel.Response data =
                                    (LoginFirstModel.Response) o;
                            if ("1".equals(data.getRetFirstLogininfo().getFirstLogin())) {
                                callback.onPair(1, 1);
                            } else {
                                callback.onPair(1, 2);
                            }
                        } else {
                            callback.onPair(1, 3);
                        }
                    }
                });
    }

}
