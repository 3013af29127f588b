/*
 * Drives the home page from router events. onRouterLoaded ends the loading phase and then reports
 * an existing session, logs in automatically, or asks for a login. loadRouterInfo fetches the
 * router's system info into RouterSession and, when it is started for a module, tells the view
 * whether that module can open. Signal enhancement, speed readings and binding each send one
 * router or cloud request and turn its callback into a view call or an event. The loading flag
 * blocks item clicks, destroyed stops the callbacks that check it after destroy(), and querySpeed
 * keeps a second speed request from starting while one is outstanding.
 */
package com.quarinor.zlapp.presenters;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.TrafficSpeedEvent;
import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.models.custom.MainModule;
import com.quarinor.zlapp.models.router.OneKeySignalEnhancementModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingSpeedStatusGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterApi;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.BannerPresenter;
import com.quarinor.zlapp.presenter.RouterLoginHelper;
import com.quarinor.zlapp.presenter.view.BannerCallback;
import com.quarinor.zlapp.presenter.view.IntPairCallback;
import com.quarinor.zlapp.presenters.callbacks.MainView;
import com.quarinor.zlapp.presenters.callbacks.NetworkStatusView;
import com.quarinor.zlapp.presenters.callbacks.SignalSettingView;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.RouterDataHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 首页的控制器：路由器加载后的登录、banner、穿墙开关、绑定、模块入口和实时网速。
 * Module clicks are ignored while a router is loading. A module needs the router logged in and
 * its router info loaded; without the info it is initialised first (onModuleInit) and opened once
 * the info arrives.
 */
public class MainPresenter implements AdapterView.OnItemClickListener {
    private static final String TAG = "MainPresenter";

    /**
     * Three views are kept apart: mainView for pages, banners and modules, signalView for the
     * switch, and networkView for login state.
     */
    private final MainView mainView;
    private final SignalSettingView signalView;
    private final NetworkStatusView networkView;
    /**
     * Owned here; destroy stops its auto play through stopBannerScroll.
     */
    private final BannerPresenter bannerPresenter = new BannerPresenter();
    /**
     * When set, loadRouterInfo uses it instead of RouterSession's Wi-Fi info to pick the
     * encryption flag; null falls back to the session.
     */
    private SettingWifiInfoGetModel.ResponseBean wifiInfo;
    /**
     * The page sets it through setLoading, and onRouterLoaded and onRouterLoadFailed clear it;
     * while it is true, onItemClick ignores every click.
     */
    private boolean loading;
    /**
     * Set by destroy and never cleared; callbacks that arrive later check it before touching a
     * view.
     */
    private boolean destroyed;
    /**
     * Makes refreshSpeed return at once while a reading is outstanding; the reply clears it
     * whether it succeeded or not.
     */
    private boolean querySpeed;

    public MainPresenter(MainView mainView, SignalSettingView signalView, NetworkStatusView networkView) {
        this.mainView = mainView;
        this.signalView = signalView;
        this.networkView = networkView;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setWifiInfo(SettingWifiInfoGetModel.ResponseBean wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    /** The router answered: log in with the saved admin password, or ask for it. */
    public void onRouterLoaded() {
        // Cleared before branching so module clicks work again whatever the login outcome.
        loading = false;
        // Order matters: a session that is already ready skips the login, a saved router logs in
        // with stored credentials, and only otherwise is the user asked.
        if (RouterSession.getInstance().isReady()) {
            networkView.onLoginSuccess();
        } else if (RouterSession.getInstance().hasSavedRouter()) {
            networkView.showAutoLogin();
            RouterLoginHelper.login(new IntPairCallback() {
                @Override
                public void onPair(int result, int unused) {
                    // The login may finish after destroy; its answer is then dropped.
                    if (destroyed) {
                        return;
                    }
                    // Only 1 counts as success; any other value is passed on as the failure code,
                    // so 3 reaches onLoginFail(3).
                    if (result == 1) {
                        networkView.onLoginSuccess();
                    } else {
                        networkView.onLoginFail(result);
                    }
                }
            });
        } else {
            networkView.openLoginIfNeeded();
        }
    }

    public void onRouterLoadFailed() {
        loading = false;
    }

    /** After the router login: the router info is reloaded for the connected network. */
    public void handleLoginSuccess(String ssid) {
        FileLogger.verbose(TAG, "login ok on " + ssid);
        // Forced, so the info is fetched again even when info from before the login is still
        // cached.
        refreshRouterInfo(true);
    }

    public void loadBanners() {
        bannerPresenter.loadBanners(new BannerCallback() {
            @Override
            public void onLoading() {
                // While loading, the view shows the empty banner state until a list arrives.
                if (!destroyed) {
                    mainView.onBannersEmpty();
                }
            }

            @Override
            public void onBannersLoaded(List<BussinessBannerListGetModel.ResponseBean> list) {
                if (destroyed) {
                    return;
                }
                // A null or empty list is treated as no banners, so onBannersLoaded never receives
                // an empty list.
                if (list == null || list.isEmpty()) {
                    mainView.onBannersEmpty();
                } else {
                    mainView.onBannersLoaded(list);
                }
            }
        });
    }

    public void startBannerScroll(ViewPager pager) {
        bannerPresenter.startAutoPlay(pager);
    }

    public void stopBannerScroll() {
        bannerPresenter.stopAutoPlay();
    }

    /** Switches the router's signal enhancement; the view is told when the router confirms. */
    public void setSignalEnhancement(final Status target) {
        SettingWifiInfoGetModel.ResponseBean info = RouterSession.getInstance().getWifiInfo();
        // Without Wi-Fi info the request is sent encrypted; it goes plain only when the info says
        // encryption is unsupported.
        boolean encrypt = info == null || info.isSupportEncryption();
        RouterApi.setSignalEnhancement(encrypt,
                RouterSession.getInstance().buildRequestUrl("WIFISignalEnhancement.asp"),
                RouterSession.getInstance().wrapRemoteParams("WIFISignalEnhancement.asp",
                        OneKeySignalEnhancementModel.getRequestParamsString(encrypt, target.getStatus())),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        // A code other than OK leaves rsp null, so network failures take the same
                        // path as a router refusal.
                        OneKeySignalEnhancementModel.Response rsp = code == NetHelper.NetCode_OK
                                ? (OneKeySignalEnhancementModel.Response) data : null;
                        // Success needs the nested result to be the string "1"; "0" or a missing
                        // result object leads to onSignalStatusUpdated.
                        if (rsp != null && rsp.getRetWIFISignalEnhancementSetResult() != null
                                && "1".equals(rsp.getRetWIFISignalEnhancementSetResult()
                                .getWIFISignalEnhancementResult())) {
                            // The cached Wi-Fi info takes the target status only after the router
                            // confirms, which keeps the session in step with the router.
                            if (RouterSession.getInstance().getWifiInfo() != null) {
                                RouterSession.getInstance().getWifiInfo().setWIFISignalEnhancement(target.getStatus());
                            }
                            signalView.onSignalEnabled();
                        } else {
                            signalView.onSignalStatusUpdated();
                        }
                    }
                });
    }

    /** Binds the logged-in router to the cloud account; a bound router joins the router list. */
    public void bindRouter(String mac, String model, String routerId) {
        FileLogger.verbose(TAG, "bind " + mac + " " + model + " " + routerId);
        RouterBindManager.getInstance().bindRouter(new RouterBindManager.StatusCallback() {
            @Override
            public void onStatus(int result, int reason) {
                // A bind that succeeds but leaves no current router in the session is handled as a
                // failure with that result code.
                if (result == RouterBindManager.RESULT_BIND_OK
                        && RouterSession.getInstance().getCurrentRouter() != null) {
                    mainView.onRouterAdded(RouterSession.getInstance().getCurrentRouter());
                } else {
                    // remind is false here; handleBindFail uses it only in the log line.
                    handleBindFail(result, false);
                }
            }
        });
    }

    /** A bind that failed for stale session data reloads the router info. */
    public void handleBindFail(int code, boolean remind) {
        FileLogger.verbose(TAG, "bind failed " + code + (remind ? " (reminded)" : ""));
        // Only RESULT_RELOAD_NEEDED leads to an action; every other failure code is just logged.
        if (code == RouterBindManager.RESULT_RELOAD_NEEDED) {
            requestRouterInfo();
        }
    }

    public void requestRouterInfo() {
        // Passes no module, so the reply only updates RouterSession and the view is not told.
        loadRouterInfo(null);
    }

    /** force reloads even when the router info is already known. */
    public void refreshRouterInfo(boolean force) {
        // For example, force false with info already cached sends no request.
        if (force || RouterSession.getInstance().getRouterInfo() == null) {
            loadRouterInfo(null);
        }
    }

    public void refresh() {
        // The shared router data is refreshed first, and then the router info is always reloaded.
        RouterDataHelper.getInstance().refresh();
        requestRouterInfo();
    }

    /** Loads the router info a module needs, then opens it. */
    public void initModule(final MainModule module) {
        // When the reply comes, the view gets onModuleInitDone or onModuleInitFail for this
        // module, unless the presenter has been destroyed by then.
        loadRouterInfo(module);
    }

    public void openModule(MainModule module) {
        // Each module type listed opens one page; any other type falls to default and opens
        // nothing.
        switch (module.getType()) {
            case ClientManagement: mainView.onOpenPage101(); break;
            case RouterSetting: mainView.onOpenRouterPage(); break;
            case WifiSetting: mainView.onOpenPage103(); break;
            case ParentControl: mainView.onOpenPage104(); break;
            case SpeedTest: mainView.onOpenPage105(); break;
            case HealthSaving: mainView.onOpenPage106(); break;
            case GuestNetwork: mainView.onOpenPage107(); break;
            case Examination: mainView.onOpenPage108(); break;
            case RouterInfo: mainView.onOpenPage109(); break;
            case AdminPwd: mainView.onOpenPage110(); break;
            case WirelessExtend: mainView.onOpenPage119(); break;
            case StorageManage: mainView.onOpenPage120(); break;
            case WirelessChannel: mainView.onOpenPage122(); break;
            default: break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not modules are ignored, and so is every click while a router is loading.
        if (loading || !(item instanceof MainModule)) {
            return;
        }
        MainModule module = (MainModule) item;
        // Checked in order: no session asks for a login, missing info hands the module to the view
        // to set up first, and only with both in place does the page open.
        if (!RouterSession.getInstance().isReady()) {
            networkView.openLoginIfNeeded();
        } else if (RouterSession.getInstance().getRouterInfo() == null) {
            mainView.onModuleInit(module);
        } else {
            openModule(module);
        }
    }

    /** One speed reading of the router's WAN, posted as a TrafficSpeedEvent (bytes per second). */
    public void refreshSpeed() {
        if (querySpeed || destroyed) {
            return;
        }
        querySpeed = true;
        RouterSettingRequests.getSpeedStatus(
                RouterSession.getInstance().buildRequestUrl("LocalCheckInetSpeedStatus.asp"),
                RouterSession.getInstance().wrapRemoteParams("LocalCheckInetSpeedStatus.asp",
                        SettingSpeedStatusGetModel.getRequestParamsString()),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        querySpeed = false;
                        if (code == NetHelper.NetCode_OK && data != null) {
                            SettingSpeedStatusGetModel.Response speed = (SettingSpeedStatusGetModel.Response) data;
                            // The transmit rate is passed first and the receive rate second.
                            EventBus.getDefault().post(new TrafficSpeedEvent(speed.getTx_rate(), speed.getRx_rate()));
                        }
                    }
                });
    }

    public void destroy() {
        // Requests already sent are not cancelled; the callbacks that check this flag skip the
        // view when they return.
        destroyed = true;
        stopBannerScroll();
    }

    private void loadRouterInfo(final MainModule module) {
        // The Wi-Fi info set on this presenter wins over the session's, and either may be missing.
        SettingWifiInfoGetModel.ResponseBean info = wifiInfo != null ? wifiInfo
                : RouterSession.getInstance().getWifiInfo();
        // Same rule as setSignalEnhancement: the request is encrypted unless the info says
        // encryption is unsupported.
        boolean encrypt = info == null || info.isSupportEncryption();
        RouterSettingRequests.getSysInfo(encrypt,
                RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                        SettingRouterInfoGetModel.getRequestParamsString(encrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        SettingRouterInfoGetModel.Response rsp = code == NetHelper.NetCode_OK
                                ? (SettingRouterInfoGetModel.Response) data : null;
                        // An OK reply without a system-info block counts as a failure and leaves
                        // the cached info untouched.
                        boolean ok = rsp != null && rsp.getRetSysInfo() != null;
                        if (ok) {
                            // Saved even after destroy, because the session outlives the page.
                            RouterSession.getInstance().setRouterInfo(rsp.getRetSysInfo());
                        }
                        // Only loads started for a module report to the view; plain refreshes end
                        // here.
                        if (module != null && !destroyed) {
                            if (ok) {
                                mainView.onModuleInitDone(module);
                            } else {
                                mainView.onModuleInitFail(module);
                            }
                        }
                    }
                });
    }
}
