/*
 * Finds the router the phone is attached to and reports it as a Router, or null when nothing
 * answers. checkLogin first sets the router host in RouterSession, to the fixed domain for a
 * repeater or to the gateway IP otherwise, and every later URL is built from that host. The
 * login-status query is tried in local mode, then in remote mode. A reply with a usable MAC builds
 * the Router directly; otherwise a system-info query supplies the model and MAC.
 */
package com.quarinor.zlapp.manager;

import android.text.TextUtils;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel.Router;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.AppLogReporter;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.utils.DeviceUtils;

public class RouterConnectManager {
    private static RouterConnectManager instance = null;

    private RouterConnectManager() {
        super();
    }

    public static RouterConnectManager getInstance() {
        if (null == instance) {
            synchronized (RouterConnectManager.class) {
                if (null == instance) {
                    instance = new RouterConnectManager();
                }
            }
        }
        return instance;
    }

    public void checkLogin(RouterCallback callback) {
        DomainInterceptManager.getInstance().checkExtenderSsid(new DomainInterceptManager.DomainInterceptCallback() {
            @Override
            public void onNotRepeater() {
                RouterSession.getInstance().setRouterHost(DeviceUtils.getGatewayIp());
                checkLocalLogin(callback);
            }

            @Override
            public void onRepeater() {
                RouterSession.getInstance().setRouterHost(DomainInterceptManager.routerDomain);
                checkLocalLogin(callback);
            }
        });
    }

    private void checkLocalLogin(RouterCallback callback) {
        // Local mode is tried first; a non-OK code or a missing login status falls back to the
        // remote-mode query of the same page.
        LoginApi.getLoginStatusDirect(true, RouterSession.getInstance().buildLocalUrl("alreadylogin.asp"),
                LoginStatusModel.getRequestParamsString(true), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int what, Object data) {

                        if (NetHelper.NetCode_OK == what) {

                            LoginStatusModel.Response response = (LoginStatusModel.Response) data;

                            if (null != response && null != response.getRetLoginstatus()) {

                                handleLoginStatus(response.getRetLoginstatus(), true, callback);

                                return;
                            }
                        }

                        checkRemoteLogin(callback);
                    }
                });
    }

    private void checkRemoteLogin(final RouterCallback callback) {
        // Uses the same URL as the local attempt; only the isLocal flag and the request parameters
        // differ.
        LoginApi.getLoginStatusDirect(false,
                RouterSession.getInstance().buildLocalUrl("alreadylogin.asp"),
                LoginStatusModel.getRequestParamsString(false), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int what, Object data) {
                        if (NetHelper.NetCode_OK == what) {

                            LoginStatusModel.Response response = (LoginStatusModel.Response) data;

                            if (null != response && null != response.getRetLoginstatus()) {

                                handleLoginStatus(response.getRetLoginstatus(), false, callback);

                                return;
                            }
                        }

                        // When both attempts fail, the callback receives null instead of a Router.
                        callback.onRouterResult(null);
                    }
                });
    }

    private void handleLoginStatus(LoginStatusModel.ResponseBean responseBean, boolean isLocal, RouterCallback callback) {
        // A null MAC becomes an empty string, and surrounding spaces are trimmed before the
        // checks.
        String mac = responseBean.getMAC() == null ? "" : responseBean.getMAC().trim();
          boolean macNull = TextUtils.isEmpty(mac);

        // Only a non-empty MAC other than 00:00:00:00:00:00, compared ignoring case, is accepted
        // directly; the Router receives the MAC as returned, before trimming.
        if (!macNull && !"00:00:00:00:00:00".equalsIgnoreCase(mac)) {
            callback.onRouterResult(buildRouter(responseBean.getMODEL(), responseBean.getMAC()));
        } else {
            if(macNull){
                // Log code 101 marks an empty MAC and 100 marks the all-zero one, before the
                // fallback to system info.
                AppLogReporter.reportLog(101,"");
            }else {
                AppLogReporter.reportLog(100,"");
            }
            // do get device and model
            RouterSettingRequests.getSysInfoRemote(isLocal, RouterSession.getInstance().buildLocalUrl("parameterlist.asp"),
                    SettingRouterInfoGetModel.getRequestParamsString(isLocal), new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int what, Object data) {
                            if (NetHelper.NetCode_OK == what) {
                                SettingRouterInfoGetModel.Response response = (SettingRouterInfoGetModel.Response) data;
                                if (response != null && response.getRetSysInfo() != null) {
                                    String mac=response.getRetSysInfo().getMAC();
                                    // An empty or all-zero MAC here is only reported, with codes
                                    // 111 and 110, and a Router is still built from it.
                                    if(TextUtils.isEmpty(mac)){
                                        AppLogReporter.reportLog(111,"");
                                    }else if("00:00:00:00:00:00".equalsIgnoreCase(mac.trim())){
                                        AppLogReporter.reportLog(110,"");
                                    }
                                    callback.onRouterResult(buildRouter(response.getRetSysInfo().getMODEL(),
                                            response.getRetSysInfo().getMAC()));
                                    return;
                                }
                            }
                            // Null is reported when the system-info request fails or returns no
                            // system info.
                            callback.onRouterResult(null);
                        }
                    });
        }

    }

    private void noop(RouterCallback callback, boolean isRemote) {

    }

    /**
     * Every Router built here is marked LOCAL, and the model string fills both the device type and
     * the display name.
     */
    private Router buildRouter(String deviceModel, String deviceMac) {
        // local router
        Router localRouter = new Router();
        localRouter.setMode(RouterNetMode.LOCAL);
        localRouter.setMacAdd(deviceMac);
        localRouter.setDevcTyp(deviceModel);
        localRouter.setOtherNm(deviceModel);

        return localRouter;
    }

    public interface RouterCallback {
        void onRouterResult(Router router);
    }
}
