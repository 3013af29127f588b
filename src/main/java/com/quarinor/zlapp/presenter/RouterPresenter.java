/*
 * Refreshes router state kept in the RouterSession singleton by querying the router's asp pages
 * and storing what comes back. refreshWifiSettings stores the Wi-Fi info and then chains
 * checkLoginStatus and loadRouterInfo. Those two read the encryption flag from that stored info,
 * so they need setWifiInfo to have run first. refreshSignalEnhancement fetches the same data and
 * reports the enhancement switch through EventBus. loadRouterInfo copies the router MAC into the
 * stored login status when both are present. In the static methods a non-OK result is dropped
 * without any callback or event.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.StatusEvent;
import com.quarinor.zlapp.events.WifiInfoRefreshedEvent;
import com.quarinor.zlapp.models.router.LoginPermissionModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.ActionCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 路由操作的一些方法在Presenter类
 * checkLoginPermission:检查登录是否超时
 * refreshWifiSettings：刷新wifi设置
 * refreshSignalEnhancement：刷新信号增强
 */
public class RouterPresenter {
    /**
     * 刷新Wifi设置
     */
    public static void refreshWifiSettings() {
        // 刷新Wifi设置
        RouterSettingRequests
                .getWlanInfo(RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp"),
                        RouterSession.getInstance().wrapRemoteParams(
                                "wirelesssetup.asp", SettingWifiInfoGetModel.getRequestParamsString()),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, Object object) {
                                // A failed request leaves the session unchanged and skips both
                                // follow-up requests.
                                if (resultCode == NetHelper.NetCode_OK) {
                                    SettingWifiInfoGetModel.Response response =
                                            (SettingWifiInfoGetModel.Response) object;
                                    // Stored first because checkLoginStatus and loadRouterInfo
                                    // both read getWifiInfo().isSupportEncryption().
                                    RouterSession.getInstance().setWifiInfo(response.getRetWlanInfo());
                                    checkLoginStatus();
                                    // The MAC copy inside loadRouterInfo needs a login status
                                    // already set in the session; if none is set when router info
                                    // arrives, the copy is skipped.
                                    loadRouterInfo();
                                }
                            }
                        });
    }

    /**
     * 信号增强刷新
     *
     * @param arg arg
     */
    public static void refreshSignalEnhancement(int arg) {
        // Same request as refreshWifiSettings, but it reports the enhancement state instead of
        // chaining further requests.
        RouterSettingRequests
                .getWlanInfo(RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp"),
                        RouterSession.getInstance().wrapRemoteParams(
                                "wirelesssetup.asp", SettingWifiInfoGetModel.getRequestParamsString()),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, Object object) {
                                if (resultCode == NetHelper.NetCode_OK) {
                                    SettingWifiInfoGetModel.Response response =
                                            (SettingWifiInfoGetModel.Response) object;
                                    RouterSession.getInstance().setWifiInfo(response.getRetWlanInfo());
                                    // The constant-first equals avoids a NullPointerException: a
                                    // null value, or any value other than "ON", posts Status.OFF.
                                    if ("ON".equals(response.getRetWlanInfo().getWIFISignalEnhancement())) {
                                        EventBus.getDefault().post(new StatusEvent(Status.ON));
                                    } else {
                                        EventBus.getDefault().post(new StatusEvent(Status.OFF));
                                    }

                                    // Only arg 0 also announces a general Wi-Fi refresh; any other
                                    // value posts just the status event.
                                    if (arg == 0) {
                                        EventBus.getDefault().post(new WifiInfoRefreshedEvent());
                                    }
                                }
                            }
                        });
    }

    // 刷新用户是否登录
    private static void checkLoginStatus() {
        // The encryption flag picks the request parameters and is also passed to LoginApi.
        final boolean supportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        LoginApi.getLoginStatus(supportEncryption,
                RouterSession.getInstance().buildRequestUrl("alreadylogin.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "alreadylogin.asp", LoginStatusModel.getRequestParamsString(supportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object object) {
                        // The null check keeps an OK code with no payload from clearing nothing or
                        // failing on the cast.
                        if (resultCode == NetHelper.NetCode_OK && object != null) {
                            LoginStatusModel.Response response = (LoginStatusModel.Response) object;
                            RouterSession.getInstance().setLoginStatus(response.getRetLoginstatus());
                        }
                    }
                });
    }

    /**
     * 获取路由器信息。
     */
    public static void loadRouterInfo() {
        // Depends on Wi-Fi info already stored in the session, as refreshWifiSettings provides.
        final boolean supportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests
                .getSysInfo(supportEncryption,
                        RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                        RouterSession.getInstance().wrapRemoteParams(
                                "parameterlist.asp",
                                SettingRouterInfoGetModel.getRequestParamsString(supportEncryption)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, Object object) {
                                if (resultCode == NetHelper.NetCode_OK) {
                                    SettingRouterInfoGetModel.Response response =
                                            (SettingRouterInfoGetModel.Response) object;
                                    // Router info is stored even when it is null; the guard below
                                    // then skips the MAC copy.
                                    RouterSession.getInstance().setRouterInfo(response.getRetSysInfo());
                                    if (RouterSession.getInstance().getRouterInfo() != null
                                            && RouterSession.getInstance().getLoginStatus() != null
                                            && RouterSession.getInstance().getRouterInfo().getMAC() != null) {
                                        // Keeps the login status MAC in step with the router info
                                        // that has just arrived.
                                        RouterSession.getInstance().getLoginStatus()
                                                .setMAC(RouterSession.getInstance().getRouterInfo().getMAC());
                                    }
                                }
                            }
                        });
    }

    /**
     * 检查用户是否登录。
     */
    public void checkLoginPermission(final ActionCallback callback) {
        // The rebooting flag from RemoteRebootPresenter is used as isAdmin for both the API call
        // and its parameters.
        boolean isAdmin = RemoteRebootPresenter.getInstance().isRebooting();
        LoginApi.getLoginPermission(isAdmin, RouterSession.getInstance().buildRequestUrl("loginstatus.asp"),
                RouterSession.getInstance().wrapRemoteParams("loginstatus.asp",
                        LoginPermissionModel.getRequestParamsString(isAdmin)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object object) {
                        // NetCode_OK calls onStart; every other code, timeouts included, calls
                        // onFinish.
                        if (resultCode == NetHelper.NetCode_OK) {
                            callback.onStart();
                        } else {
                            callback.onFinish();
                        }
                    }
                });
    }

}
