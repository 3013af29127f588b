/*
 * Connects to a router by chaining requests: wireless setup, then login status, then the parameter
 * list when needed. Each step stores its result in a RouterConnState, which goes to the
 * ConnectCallback once the chain succeeds. Each request result either moves on to the next step or
 * ends the chain by passing null to the callback. A remote flag on the state selects between two
 * RouterSession URL and parameter builders for the chain's steps. Analytics events mark connection
 * start, success, failure and router mode. The operation-mode lookup runs alongside the chain and
 * writes only to RouterSession.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.router.WirelessExpandModel;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.net.WirelessExpandApi;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.UMengUtils;

public class RouterConnManager {
    /**
     * Delay before connectRouterDelayed starts its remote-mode chain on the main looper.
     */
    private static final long CONNECT_DELAY_MS = 2000L;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static RouterConnManager instance;

    private RouterConnManager() {
    }

    public static RouterConnManager getInstance() {
        if (instance == null) {
            synchronized (RouterConnManager.class) {
                if (instance == null) {
                    instance = new RouterConnManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null router returns at once without calling the callback. Otherwise the router only
     * decides which start event is logged; the chain itself always runs with the remote flag off.
     */
    public void connectRouter(CloudBindRouterListGetModel.Router router, ConnectCallback callback) {
        if (router == null) {
            return;
        }

        // Local routers log a start event only on Wi-Fi. Remote-access-only routers log their
        // event whenever any network is available.
        if (!router.isRemoteAccessOnly()) {
            if (NetworkHelper.getInstance(ZLApplication.getInstance()).isWifi()) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "LOCAL_ROUTER_CONN_START");
            }
        } else if (NetworkHelper.getInstance(ZLApplication.getInstance()).isAvailable()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "REMOTE_CLIENT_CONN");
        }

        RouterConnState connState = new RouterConnState();
        connState.setRemote(false);

        fetchWirelessSetup(connState, callback);
    }

    /**
     * Needs no router object, unlike connectRouter. After two seconds on the main looper it runs
     * the same chain with the remote flag set.
     */
    public void connectRouterDelayed(ConnectCallback callback) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RouterConnState connState = new RouterConnState();
                connState.setRemote(true);

                fetchWirelessSetup(connState, callback);
            }
        }, CONNECT_DELAY_MS);
    }

    private void fetchWirelessSetup(RouterConnState connState, ConnectCallback callback) {
        // Remote mode uses buildRequestUrl with raw parameters. Otherwise buildNetTypeUrl is used,
        // and RouterSession wraps the parameters for the same page.
        RouterSettingRequests.getWlanInfoRemote(
                connState.isRemoteMode() ?
                        RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp") :
                        RouterSession.getInstance().buildNetTypeUrl("wirelesssetup.asp"),
                connState.isRemoteMode() ?
                        SettingWifiInfoGetModel.getRequestParamsString() :
                        RouterSession.getInstance().wrapParams("wirelesssetup.asp", SettingWifiInfoGetModel.getRequestParamsString()),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int what, Object object) {
                        if (NetHelper.NetCode_OK == what) {
                            SettingWifiInfoGetModel.Response response =
                                    (SettingWifiInfoGetModel.Response) object;
                            // The Wi-Fi info must be present, because later steps read its
                            // encryption-support flag to build their requests.
                            if (null != response && response.getRetWlanInfo() != null) {
                                connState.setWifiInfo(response.getRetWlanInfo());
                                fetchLoginStatus(connState, callback);
                                return;
                            }
                        }
                        // A non-OK code or a missing payload ends the chain here with a null
                        // result.
                        reportRemoteState("REMOTE_CLIENT_CONN_FAIL");
                        callback.onResult(null);
                    }
                });
    }

    private void fetchLoginStatus(RouterConnState connState, ConnectCallback callback) {
        // Encryption support, taken from the first step, decides both the request variant and its
        // parameter string.
        boolean isSupportEncryption = connState.getWifiInfo().isSupportEncryption();
        LoginApi.getLoginStatusAlt(isSupportEncryption,
                connState.isRemoteMode() ?
                        RouterSession.getInstance().buildRequestUrl("alreadylogin.asp") :
                        RouterSession.getInstance().buildNetTypeUrl("alreadylogin.asp"),
                connState.isRemoteMode() ?
                        LoginStatusModel.getRequestParamsString(isSupportEncryption) :
                        RouterSession.getInstance().wrapParams("alreadylogin.asp", LoginStatusModel.getRequestParamsString(isSupportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int what, Object object) {
                        if (NetHelper.NetCode_OK == what) {
                            LoginStatusModel.Response response = (LoginStatusModel.Response) object;
                            if (null != response && response.getRetLoginstatus() != null) {
                                connState.setLoginStatus(response.getRetLoginstatus());

                                // Started without waiting and never touches the callback, so the
                                // connection result can arrive before the operation mode is
                                // stored.
                                fetchOperationMode(connState);

                                fetchParameterList(connState, callback);
                                return;
                            }
                        }
                        reportRemoteState("REMOTE_CLIENT_CONN_FAIL");
                        callback.onResult(null);
                    }
                });
    }

    private void fetchOperationMode(RouterConnState connState) {
        // Always uses buildRequestUrl, whatever the remote flag. Every outcome of the request sets
        // the session's wireless-expand value, to null on an error code or an empty response.
        if (!RouterSession.getInstance().shouldSkipOperationMode()) {
            boolean isSupportEncryption = connState.getWifiInfo().isSupportEncryption();
            WirelessExpandApi.getWirelessExpand(isSupportEncryption,
                    RouterSession.getInstance().buildRequestUrl("getOperationMode.asp"),
                    WirelessExpandModel.getRequestParamsString(isSupportEncryption),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int what, Object object) {
                            if (NetHelper.NetCode_OK == what) {
                                if (null != object) {
                                    WirelessExpandModel.Response response = (WirelessExpandModel.Response) object;
                                    RouterSession.getInstance().setWirelessExpand(response);
                                } else {
                                    RouterSession.getInstance().setWirelessExpand((WirelessExpandModel.Response) null);
                                }
                            } else {
                                RouterSession.getInstance().setWirelessExpand((WirelessExpandModel.Response) null);
                            }
                        }
                    });
        }
    }

    private void fetchParameterList(RouterConnState connState, ConnectCallback callback) {
        // The login status carries no real MAC, so it is taken from the router's parameter list
        if ("00:00:00:00:00:00".equals(connState.getLoginStatus().getMAC())) {
            boolean isSupportEncryption = connState.getWifiInfo().isSupportEncryption();
            RouterSettingRequests.getSysInfoRemote(
                    isSupportEncryption,
                    connState.isRemoteMode() ?
                            RouterSession.getInstance().buildRequestUrl("parameterlist.asp") :
                            RouterSession.getInstance().buildNetTypeUrl("parameterlist.asp"),
                    connState.isRemoteMode() ?
                            SettingRouterInfoGetModel.getRequestParamsString(isSupportEncryption) :
                            RouterSession.getInstance().wrapParams("parameterlist.asp", SettingRouterInfoGetModel.getRequestParamsString(isSupportEncryption)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int what, Object object) {
                            if (NetHelper.NetCode_OK == what) {
                                SettingRouterInfoGetModel.Response response =
                                        (SettingRouterInfoGetModel.Response) object;
                                if (null != response && response.getRetSysInfo() != null) {
                                    connState.setRouterInfo(response.getRetSysInfo());
                                    // Copies the parameter list's MAC into the login status, so
                                    // readers such as buildLocalRouter find a real address there.
                                    connState.getLoginStatus().setMAC(connState.getRouterInfo().getMAC());

                                    // Router mode is reported only on this branch, because
                                    // routerInfo is fetched nowhere else.
                                    reportRouterMode(connState.getRouterInfo().isWisp());

                                    reportRemoteState("REMOTE_CLIENT_CONN_SUCCESS");

                                    callback.onResult(connState);
                                    return;
                                }
                            }
                            reportRemoteState("REMOTE_CLIENT_CONN_FAIL");
                            callback.onResult(null);
                        }
                    });
        } else {
            reportRemoteState("REMOTE_CLIENT_CONN_SUCCESS");
            callback.onResult(connState);
        }
    }

    /**
     * Needs a state from a successful chain, since loginStatus must be set. The model string fills
     * both the device type and the display name.
     */
    public CloudBindRouterListGetModel.Router buildLocalRouter(RouterConnState statusContainer) {
        CloudBindRouterListGetModel.Router router = new CloudBindRouterListGetModel.Router();
        router.setMode(RouterNetMode.LOCAL);
        router.setMacAdd(statusContainer.getLoginStatus().getMAC());
        router.setDevcTyp(statusContainer.getLoginStatus().getMODEL());
        router.setOtherNm(statusContainer.getLoginStatus().getMODEL());
        return router;
    }

    /**
     * Checks the session's current router, not the router passed to connectRouter. Events are
     * logged only when that current router is remote-access-only.
     */
    private void reportRemoteState(String stateName) {
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        if (router != null && router.isRemoteAccessOnly()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), stateName);
        }
    }

    private void reportRouterMode(boolean isWisp) {
        if (isWisp) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_MODE_WISP");
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_MODE_ROUTE");
        }
    }

    /**
     * Receives the filled state on success, or null when any step fails.
     */
    public interface ConnectCallback {
        void onResult(RouterConnState connState);
    }

    /**
     * Inner class tied to the manager instance. On success wifiInfo and loginStatus are set, in
     * that order; routerInfo is set only when the MAC lookup ran.
     */
    public class RouterConnState {
        private SettingWifiInfoGetModel.ResponseBean wifiInfo;
        private LoginStatusModel.ResponseBean loginStatus;
        private SettingRouterInfoGetModel.ResponseBean routerInfo;

        private boolean isRemote;

        public SettingWifiInfoGetModel.ResponseBean getWifiInfo() {
            return wifiInfo;
        }

        public void setWifiInfo(SettingWifiInfoGetModel.ResponseBean wifiInfo) {
            this.wifiInfo = wifiInfo;
        }

        public LoginStatusModel.ResponseBean getLoginStatus() {
            return loginStatus;
        }

        public void setLoginStatus(LoginStatusModel.ResponseBean loginStatus) {
            this.loginStatus = loginStatus;
        }

        public SettingRouterInfoGetModel.ResponseBean getRouterInfo() {
            return routerInfo;
        }

        public void setRouterInfo(SettingRouterInfoGetModel.ResponseBean routerInfo) {
            this.routerInfo = routerInfo;
        }

        public boolean isRemoteMode() {
            return isRemote;
        }

        public void setRemote(boolean remote) {
            isRemote = remote;
        }
    }
}
