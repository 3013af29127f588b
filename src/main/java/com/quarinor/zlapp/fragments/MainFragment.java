/*
 * Runs the home screen for the managed routers. `initData` registers for EventBus events and calls
 * `resetAndLoad`, which asks `RouterListManager` for the router list, fills `mRouters` and passes
 * its head entry to `loadRouter`. `RouterLoadManager` then reports through `onLoadSuccess` or
 * `onLoadFail`, which show or hide the module grid, banners, speed rates, internet status icons
 * and the signal button. The rest of the code keeps `mRouters` and the `RouterSession` singleton
 * in step: discovery callbacks, EventBus handlers and user taps reorder the list so that index 0
 * is always the router being managed, and make it the session's current router. The lifecycle
 * callbacks start and stop `DeviceMonitor` polling and schedule a delayed reachability check while
 * the screen is started.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.RouterGuideActivity;
import com.quarinor.zlapp.adapter.BannerPagerAdapter;
import com.quarinor.zlapp.adapter.MainModuleAdapter;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.data.BannerCache;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.events.AddRouterEvent;
import com.quarinor.zlapp.events.BindCheckEvent;
import com.quarinor.zlapp.events.BindRouterSuccessEvent;
import com.quarinor.zlapp.events.CloudRouterListEvent;
import com.quarinor.zlapp.events.FirmwareAvailableEvent;
import com.quarinor.zlapp.events.FirmwareUpdateStartEvent;
import com.quarinor.zlapp.events.FirmwareUpdateSuccessEvent;
import com.quarinor.zlapp.events.FirmwareUpgradeResultEvent;
import com.quarinor.zlapp.events.FirstLoginEvent;
import com.quarinor.zlapp.events.InternetStatusEvent;
import com.quarinor.zlapp.events.ModuleSupportChangedEvent;
import com.quarinor.zlapp.events.NetworkBrokenEvent;
import com.quarinor.zlapp.events.NetworkChangedEvent;
import com.quarinor.zlapp.events.NetworkCheckEvent;
import com.quarinor.zlapp.events.RefreshMainEvent;
import com.quarinor.zlapp.events.RemoteAuthFailEvent;
import com.quarinor.zlapp.events.RemoteConnectedEvent;
import com.quarinor.zlapp.events.RemoteDisconnectEvent;
import com.quarinor.zlapp.events.RequestReconnectEvent;
import com.quarinor.zlapp.events.RouterInfoUpdateEvent;
import com.quarinor.zlapp.events.RouterUnboundEvent;
import com.quarinor.zlapp.events.SessionExpiredEvent;
import com.quarinor.zlapp.events.ShowNotBindRouterEvent;
import com.quarinor.zlapp.events.SignalEnhancementEvent;
import com.quarinor.zlapp.events.SwitchRemoteEvent;
import com.quarinor.zlapp.events.TrafficSpeedEvent;
import com.quarinor.zlapp.events.WifiStateChangedEvent;
import com.quarinor.zlapp.events.WispEnabledEvent;
import com.quarinor.zlapp.events.WispResultEvent;
import com.quarinor.zlapp.helpers.ConnectGuideHelper;
import com.quarinor.zlapp.jsbridge.BridgeImpl;
import com.quarinor.zlapp.jsbridge.FXJSBridge;
import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.managers.DeviceMonitor;
import com.quarinor.zlapp.managers.RouterDiscoveryManager;
import com.quarinor.zlapp.managers.RouterListManager;
import com.quarinor.zlapp.managers.RouterLoadManager;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.MainModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.presenters.DeviceReconnector;
import com.quarinor.zlapp.presenters.FirmwareCheckHelper;
import com.quarinor.zlapp.presenters.MainPresenter;
import com.quarinor.zlapp.presenters.RemoteCheckPresenter;
import com.quarinor.zlapp.presenter.view.BindDeviceView;
import com.quarinor.zlapp.presenters.callbacks.MainView;
import com.quarinor.zlapp.presenters.callbacks.NetworkStatusView;
import com.quarinor.zlapp.presenters.callbacks.SignalSettingView;
import com.quarinor.zlapp.utils.AppManager;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.RouterDataHelper;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.utils.WebPageUtils;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.BindDialog;
import com.quarinor.zlapp.views.CheckInternetView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.DotsView;
import com.quarinor.zlapp.views.PullDownList;
import com.quarinor.zlapp.views.SignalView;
import com.quarinor.zlapp.views.TipDialog2;
import com.quarinor.zlapp.utils.PackageUtils2;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页fragment
 */
public class MainFragment extends BaseFragment implements RouterDiscoveryManager.Callback, MainView,
        SignalSettingView, NetworkStatusView, BindDeviceView, PullDownList.OnCurrentRouterChangedListener {
    private boolean mLoadedOnce = false;
    /**
     * Set only after the first-login event has been handled; `refreshBindState` returns early
     * until it is true, so no bind check or bind prompt runs before that point.
     */
    private boolean mGuideShown = false;
    /**
     * True between `onStop` and `onStart`; `checkNetworkRunnable` and `refreshBindState` both skip
     * their work while it is set.
     */
    private boolean mStopped = false;
    /**
     * Chooses the fail-line icon variants in `updateInternetIcon`. It is reset by `resetAndLoad`,
     * recomputed from the router info on every icon update, and forced true by `WispEnabledEvent`.
     */
    private boolean mIsWisp = false;
    private boolean mPendingRefresh = false;

    private String mPendingText = null;

    /**
     * Routers shown in the pull-down list. Index 0 is the router being loaded or managed, and many
     * handlers reorder entries to keep it there. `mergeRouters`, `RemoteDisconnectEvent` and
     * `NetworkCheckEvent` read `get(0)`, so they expect the list to be non-empty when they run.
     */
    private List<CloudBindRouterListGetModel.Router> mRouters = new ArrayList<>();

    /**
     * Bound to the looper of the thread that creates the fragment. It runs the 50 ms deferred
     * error displays and the two delayed runnables that `onRouterSelected` and `onStop` cancel.
     */
    private Handler mHandler = new Handler();

    /**
     * True from the start of a list load begun while the connect guide was showing until the list
     * callback arrives; `showGuideLoadingIfNeeded` reads it.
     */
    private boolean mGuideLoading = false;

    private ImageView mConnectPointImage;

    private GridView mModulesGrid;
    private RelativeLayout mRouterStatusLayout;
    private LinearLayout mBannersLayout;
    private ViewPager mBannersPager;
    private ImageView mDefaultBannerView;
    private DotsView mDotsView;
    private TextView mRemoteManageText;
    private Button mSignalButton;
    private SignalView mSignalView;

    private ImageView mConnetStatusImage;
    private LinearLayout mLlUpRate;
    private LinearLayout mLlDownRate;
    private TextView mUpRateText;
    private TextView mDownRateText;

    private MainModuleAdapter mModulesAdapter;

    /**
     * Shared singleton that owns router-list polling and speed polling; this fragment only starts
     * and stops the two polls.
     */
    private DeviceMonitor mTrafficMonitor;
    private MainPresenter mRouterController;
    private RemoteCheckPresenter mNetController;
    private ImageView mInternetStatusImage;
    private CheckInternetView leftCheckView;
    private CheckInternetView rightCheckView;
    /**
     * Holds the `NetworkPinger` singleton once `checkInternet` or `applyWifiInfo` has run;
     * `onStart` re-pings only if its state is 2.
     */
    private NetworkPinger mNetworkChecker;

    /**
     * Null until `applyWifiInfo` sees "ON" or "OFF". The signal button's click handler acts only
     * on those two values, so a null status makes taps do nothing.
     */
    private com.quarinor.zlapp.enums.Status mSignalStatus;

    private ConnectGuideHelper mGuideView;

    /**
     * Assigned in the `pingTest` task's `onPreExecute`, which runs before `doInBackground` reads
     * it.
     */
    private NetworkPinger mPingChecker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_device, container, false);
        // `initView` is the base-class step that turns the inflated layout into the fragment's
        // view.
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        titleView.setTextColor(getResources().getColor(R.color.white));
        view.findViewById(R.id.actionbar).setBackgroundResource(R.color.theme_orange);

        mConnectPointImage = (ImageView) view.findViewById(R.id.connect_point);

        mModulesGrid = (GridView) view.findViewById(R.id.gv_modules);
        mRouterStatusLayout = (RelativeLayout) view.findViewById(R.id.rl_router_status);

        mBannersLayout = (LinearLayout) view.findViewById(R.id.ll_banners_modules);
        mBannersPager = (ViewPager) view.findViewById(R.id.vp_banners);
        mDefaultBannerView = (ImageView) view.findViewById(R.id.iv_banner_default);
        mDotsView = (DotsView) view.findViewById(R.id.dotsview);

        pullDownList = (PullDownList) view.findViewById(R.id.pulldownlist);
        mSignalView = (SignalView) view.findViewById(R.id.signalView);

        mSignalButton = (Button) view.findViewById(R.id.bt_through_wall);
        mConnetStatusImage = (ImageView) view.findViewById(R.id.iv_connect_internet_status);
        // Taps on the right-hand status image go to `onClick`; `updateInternetIcon` disables this
        // view whenever the internet is shown as reachable.
        mConnetStatusImage.setOnClickListener(this);

        mRemoteManageText = (TextView) view.findViewById(R.id.tv_remote_manage);
        mLlUpRate = (LinearLayout) view.findViewById(R.id.ll_uprate);
        mLlDownRate = (LinearLayout) view.findViewById(R.id.ll_downrate);
        mUpRateText = (TextView) view.findViewById(R.id.tv_uprate);
        mDownRateText = (TextView) view.findViewById(R.id.tv_downrate);

        mInternetStatusImage = (ImageView) view.findViewById(R.id.iv_connect_internet_status_left);
        leftCheckView = (CheckInternetView) view.findViewById(R.id.view_check_internet_left);
        rightCheckView = (CheckInternetView) view.findViewById(R.id.view_check_internet_right);

        // The helper wraps the connect-guide layout; its `isShowing` state decides whether a
        // reload shows the guide dialog or the plain loading view.
        mGuideView = new ConnectGuideHelper();
        mGuideView.init(view.findViewById(R.id.rl_connect_guide));
    }

    @Override
    protected void initData() {
        super.initData();
        // EventBus throws if the same subscriber is registered twice, so registration is guarded
        // in case `initData` runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // This action-bar text becomes the bind button; its visibility and tag are later set by
        // the bind-state checks and bind events.
        rightTextView.setText("绑定");
        titleView.setText(R.string.main_device);
        backButton.setVisibility(View.GONE);

        mSignalButton.setOnClickListener(this);
        mDefaultBannerView.setOnClickListener(this);

        mRouterController = new MainPresenter(this, this, this);
        mNetController = new RemoteCheckPresenter(this);
        mTrafficMonitor = DeviceMonitor.getInstance();

        // Grid item taps are handed to the presenter, not handled in this fragment.
        mModulesGrid.setOnItemClickListener(mRouterController);
        pullDownList.setOnCurrentRouterChangedListener(this);

        // The guide flag is cleared before the first load so `resetAndLoad` reads the guide view's
        // own state rather than a stale session value.
        RouterSession.getInstance().setShowConnectGuide(false);
        loadDevices();
    }

    private void loadDevices() {
        resetAndLoad(false);
    }

    /**
     * Clears all router state and reloads the router list; `showToast` only controls the "no
     * router found" toast shown when the guide was already visible. Callback outcomes: success
     * with routers fills the list, starts router polling and loads the first entry; failure that
     * still reports routers goes straight to `onLoadSuccess`; failure without routers shows the
     * load-failure screen after 50 ms for cloud accounts, or the connect guide otherwise; success
     * without routers shows the guide without a cloud account, or the "no managed routers" error
     * with one.
     */
    private void resetAndLoad(final boolean showToast) {
        mIsWisp = false;
        mRouters.clear();
        // Both polls stop first so that data from the previously managed router cannot reach the
        // views while the list reloads.
        mTrafficMonitor.stopRouterPolling();
        mTrafficMonitor.stopSpeedPolling();

        mBannersLayout.setVisibility(View.GONE);
        mRouterStatusLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        pullDownList.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);

        // The session has no current router until a load result picks one; handlers that read the
        // current router see null in between.
        RouterSession.getInstance().setCurrentRouter((CloudBindRouterListGetModel.Router) null);
        RouterSession.getInstance().setShowConnectGuide(mGuideView.isShowing());
        FileLogger.log("connectGuide--start", RouterSession.getInstance().isShowConnectGuide() + "");
        if (RouterSession.getInstance().isShowConnectGuide()) {
            // The guide's loading dialog appears only when the hosting `MainActivity` is showing
            // its main page. The cast assumes the fragment is hosted by `MainActivity`.
            if (getActivity() != null && ((MainActivity) getActivity()).isMainPage()) {
                showDialog(R.string.loading_guide);
            }
            mGuideLoading = true;
        } else {
            showLoading2();
        }
        FXJSBridge.register("JsInvokeJavaScope", BridgeImpl.class);
        // The presenter is told a load is in progress before the asynchronous list request starts.
        mRouterController.setLoading(true);
        RouterListManager.getInstance().load(new RouterListManager.Callback() {
            @Override
            public void onResult(boolean success, boolean hasRouters, List<CloudBindRouterListGetModel.Router> routers) {
                FileLogger.log("connectGuide---doing", success + ":" + hasRouters);
                mGuideLoading = false;
                // In this branch the list request did not succeed, and `hasRouters` alone decides
                // between showing loaded content and showing the failure screen.
                if (!success) {
                    RouterSession.getInstance().setCurrentRouter((CloudBindRouterListGetModel.Router) null);
                    if (hasRouters) {
                        UMengUtils.logEvent(getContext(), "MAIN_PAGE_DEVICE_LOAD_SUCCESS");
                        onLoadSuccess();
                    } else {
                        UMengUtils.logEvent(getContext(), "MAIN_PAGE_DEVICE_LOAD_FAIL");
                        if (AppManager.getInstance().hasCloudAccount()) {
                            // The failure screen is posted to `mHandler` with a 50 ms delay rather
                            // than shown inside the list callback.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadFail();
                                }
                            }, 50);
                        } else {
                            // The toast appears only on a reload requested while the guide was
                            // already on screen, so the first automatic load stays silent.
                            if (mGuideView.isShowing() && showToast) {
                                ToastUtils.showToastText(ZLApplication.getInstance(), "局域网内未发现斐讯路由器");
                            }
                            mGuideView.setVisibility(View.VISIBLE);
                            RouterSession.getInstance().setShowConnectGuide(true);
                            hideLoading2();
                        }
                    }
                } else {
                    if (hasRouters) {
                        UMengUtils.logEvent(getContext(), "MAIN_PAGE_DEVICE_LOAD_SUCCESS");

                        pullDownList.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.GONE);
                        // `mRouters` was cleared at the start of this method, so it now holds
                        // exactly the returned routers, in the order returned.
                        mRouters.addAll(routers);
                        pullDownList.setRouters(mRouters);
                        mTrafficMonitor.startRouterPolling(MainFragment.this);

                        // Load state is reset and the guide hidden before the first router's own
                        // load starts.
                        AppManager.getInstance().resetLoadState();

                        RouterSession.getInstance().setShowConnectGuide(false);
                        mGuideView.setVisibility(View.GONE);
                        // The head of the freshly filled list becomes the router to load;
                        // `onRouterSelected` later reorders the list to change it.
                        loadRouter(mRouters.get(0));
                    } else {
                        UMengUtils.logEvent(getContext(), "MAIN_PAGE_DEVICE_LOAD_FAIL");
                        if (!AppManager.getInstance().hasCloudAccount()) {
                            if (mGuideView.isShowing() && showToast) {
                                ToastUtils.showToastText(ZLApplication.getInstance(), "局域网内未发现斐讯路由器");
                            }
                            mGuideView.setVisibility(View.VISIBLE);
                            RouterSession.getInstance().setShowConnectGuide(true);
                            hideLoading2();
                        } else {
                            // With a cloud account but no routers, the error is shown instead of
                            // the connect guide, again deferred by 50 ms.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showError(R.string.no_manage_routers, true);
                                    hideRouterViews();
                                }
                            }, 50);
                        }
                    }
                }
            }
        });
    }

    /**
     * Lets the host re-show the guide loading dialog if it appears while the list request begun in
     * `resetAndLoad` is still pending.
     */
    public void showGuideLoadingIfNeeded() {
        if (mGuideLoading)
            showDialog(R.string.loading_guide);
    }

    /**
     * Loads one router's data through `RouterLoadManager`; `onRetry` passes null when no cloud
     * login exists. Speed polling stops first so the old router's rates stop updating. On success
     * the data helper refreshes before `onLoadSuccess` reads the session's Wi-Fi info. On failure
     * a session without a cloud account gets the connect guide, and one with a cloud account gets
     * `onLoadFail` after 50 ms.
     */
    private void loadRouter(CloudBindRouterListGetModel.Router router) {
        FileLogger.log("goLoad", ".....");
        mTrafficMonitor.stopSpeedPolling();
        mRouterController.setLoading(true);

        hideReloadView();
        RouterLoadManager.getInstance().load(router, new RouterLoadManager.Callback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    UMengUtils.logEvent(getContext(), "MAIN_PAGE_DEVICE_LOAD_SUCCESS");

                    RouterDataHelper.getInstance().refresh();
                    onLoadSuccess();
                } else {
                    UMengUtils.logEvent(getContext(), "MAIN_PAGE_DEVICE_LOAD_FAIL");
                    if (!AppManager.getInstance().hasCloudAccount()) {
                        mGuideView.setVisibility(View.VISIBLE);
                        RouterSession.getInstance().setShowConnectGuide(true);
                        hideLoading2();
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onLoadFail();
                            }
                        }, 50);
                    }
                }
            }
        });
    }

    /**
     * Retry tap handler. Offline shows a toast. Without a cloud login it loads with a null router.
     * With a cloud login and an empty list it reloads everything. Otherwise remote mode starts a
     * network check and local mode reloads the head router.
     */
    private void onRetry() {
        if (NetworkHelper.getInstance(getActivity()).isConnected()) {
            if (AppManager.getInstance().isCloudLogin()) {
                if (mRouters.size() == 0) {
                    loadDevices();
                } else {
                    showLoading2();
                    if (RouterSession.getInstance().isRemoteMode()) {
                        // In remote mode this branch does not call `loadRouter` itself; it only
                        // starts the pinger check.
                        NetworkPinger.getInstance().startCheck(1, 2, 2, true);
                    } else {
                        loadRouter(mRouters.get(0));
                    }
                }
            } else {
                showLoading2();
                loadRouter((CloudBindRouterListGetModel.Router) null);
            }
        } else {
            ToastUtils.showToast(getActivity(), R.string.common_network_unavailable);
        }
    }

    /**
     * Discovery callback. Results are merged only when discovery finished and a list already
     * exists, so an empty list is left for `resetAndLoad` to fill. Cloud status and bind state are
     * refreshed each time, and `sessionExpired` under a cloud login posts `SessionExpiredEvent`.
     */
    @Override
    public void onRouterStateChanged(boolean sessionExpired, boolean timeout,
                                     boolean discoverReqCompleted, List<CloudBindRouterListGetModel.Router> routers) {
        if (discoverReqCompleted && mRouters.size() > 0) {
            mergeRouters(routers);
        }
        updateRouterCache();
        if (!RouterSession.getInstance().isLocalMode()) {
            UMengUtils.logEvent(getActivity(), "REMOTE_CLIENT_CONN");
        }
        refreshBindState(false);
        if (sessionExpired && AppManager.getInstance().isCloudLogin()) {
            EventBus.getDefault().post(new SessionExpiredEvent());
            FileLogger.log("expired", "disconver");
        }
    }

    /**
     * Asks the bind manager for status only when the current router is not local-access-only and
     * its MAC maps to a non-empty cloud router id.
     */
    private void updateRouterCache() {
        CloudBindRouterListGetModel.Router currentRouter = RouterSession.getInstance().getCurrentRouter();
        if (currentRouter != null && !currentRouter.isLocalAccessOnly() && !TextUtils.isEmpty(AppManager.getInstance()
                .getRouterIdByMac(currentRouter.getMacAdd()))) {
            String routerId = AppManager.getInstance().getRouterIdByMac(currentRouter.getMacAdd());
            RouterBindManager.getInstance().queryRouterStatus(routerId, null);
        }
    }

    /**
     * Rebuilds `mRouters` from the discovered routers while keeping the current router's place.
     * Example: `mRouters` = [R(remote-only, MAC A), L(MAC B)] and discovered = [X(A), Y(C)]. R is
     * remote-only, so `currentRemote` becomes L. X matches A and moves to the front, giving [X,
     * Y]. B is not discovered, so L is demoted to LOCAL with its remote fields cleared and
     * inserted at index 1, giving [X, L, Y]. X becomes the current router.
     */
    private void mergeRouters(List<CloudBindRouterListGetModel.Router> routers) {
        // Removing the head is safe only because the caller checks that `mRouters` is not empty.
        CloudBindRouterListGetModel.Router currentRouter = mRouters.remove(0);
        CloudBindRouterListGetModel.Router currentRemote = null;
        boolean reloadLocal = false;
        boolean isRemoteOnly = currentRouter.isRemoteAccessOnly();
        // For a remote-only head, the first later entry that is not remote-only is kept aside so
        // it can be re-added after the rebuild.
        if (isRemoteOnly) {
            for (CloudBindRouterListGetModel.Router router : mRouters) {
                if (router.isRemoteAccessOnly()) {
                    continue;
                }
                currentRemote = router;
                break;
            }
        } else {
            currentRemote = currentRouter;
        }
        mRouters.clear();
        if (isRemoteOnly) {
            CloudBindRouterListGetModel.Router preRouter = null;
            boolean found = false;
            for (CloudBindRouterListGetModel.Router router : routers) {
                // MACs are compared without regard to case; null entries in the discovered list
                // are skipped here.
                if (router != null && currentRouter.getMacAdd().equalsIgnoreCase(router.getMacAdd())) {
                    preRouter = router;
                    found = true;
                    break;
                }
            }
            if (found) {
                // Moving the match to index 0 keeps the previously current router at the head of
                // the rebuilt list.
                routers.remove(preRouter);
                routers.add(0, preRouter);
            } else {
                // The current remote-only router was not discovered, so the new head must be
                // loaded again at the end of this method.
                reloadLocal = true;
            }
        }
        mRouters.addAll(routers);
        if (currentRemote != null) {
            boolean foundRemote = false;
            for (CloudBindRouterListGetModel.Router router : routers) {
                // The loop breaks right after removing from `routers`, so the for-each iterator is
                // never advanced over the changed list.
                if (currentRemote.getMacAdd().equalsIgnoreCase(router.getMacAdd())) {
                    foundRemote = true;
                    // A router known both from before and from discovery is marked ALL and
                    // re-inserted below at its own position rather than where discovery listed it.
                    router.setMode(RouterNetMode.ALL);
                    routers.remove(router);
                    mRouters.remove(router);
                    currentRemote = router;
                    break;
                }
            }
            // Not rediscovered: the entry is demoted to LOCAL and its remote-only fields are
            // blanked with empty strings.
            if (!foundRemote) {
                currentRemote.setMode(RouterNetMode.LOCAL);
                currentRemote.setOtherNm("");
                currentRemote.setDevcCntro("");
                currentRemote.setNetType("");
                currentRemote.setPort("");
            }
            // Index 1 keeps the rediscovered remote-only router at the head. Otherwise the kept
            // router goes to the front. Example: a non-remote-only head that is found again is
            // removed from both lists and re-added at 0 with mode ALL.
            if (isRemoteOnly && !reloadLocal) {
                mRouters.add(1, currentRemote);
            } else {
                mRouters.add(0, currentRemote);
            }
        }
        pullDownList.setRouters(mRouters);

        // An empty result restores the plain title and shows the "no managed routers" error, with
        // the retry flag taken from the cloud-login state.
        if (mRouters.size() == 0) {
            hideRouterViews();
            pullDownList.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            showError(R.string.no_manage_routers, AppManager.getInstance().isCloudLogin());
        } else {
            RouterSession.getInstance().setCurrentRouter(mRouters.get(0));
            // Only the case where the old head vanished forces a reload; otherwise the loaded data
            // is kept and only the session's current router changes.
            if (reloadLocal) {
                hideRouterViews();
                showLoading2();
                loadRouter(mRouters.get(0));
                FileLogger.log("goLoad", "merge");
            }
        }
    }

    /**
     * Hides the banner and status areas and the bind button but leaves the pull-down list as it
     * is.
     */
    private void hideRouterViews() {
        mBannersLayout.setVisibility(View.GONE);
        mRouterStatusLayout.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
    }

    /**
     * Runs only when the fragment is attached and the session has Wi-Fi info; otherwise it does
     * nothing and the loading view stays. Speed polling starts here only if the status layout is
     * already visible. On a first load `resetAndLoad` has hidden it, so `applySpeedStatus` starts
     * the poll instead.
     */
    private void onLoadSuccess() {
        FileLogger.log("connectGuide---end", RouterSession.getInstance().isShowConnectGuide() + "");
        if (getActivity() != null && RouterSession.getInstance().getWifiInfo() != null) {
            if (RouterSession.getInstance().getWifiInfo() != null) {
                if (RouterSession.getInstance().getWifiInfo().isSupportSpeedStatus() &&
                        (mRouterStatusLayout.getVisibility() == View.VISIBLE)) {
                    mTrafficMonitor.startSpeedPolling(mRouterController);
                }
            }
            // Router-list polling needs a cloud login, so it starts only then.
            if (AppManager.getInstance().isCloudLogin()) {
                mTrafficMonitor.startRouterPolling(this);
            }
            mGuideView.setVisibility(View.GONE);
            RouterSession.getInstance().setShowConnectGuide(false);
            AppManager.getInstance().resetLoadState();
            SettingWifiInfoGetModel.ResponseBean responseBean = RouterSession.getInstance().getWifiInfo();
            hideLoading2();
            // The presenter is told the load finished before the layouts become visible and the
            // grid adapter is rebuilt from the Wi-Fi info.
            mRouterController.onRouterLoaded();
            pullDownList.setLoaded();
            mRouterStatusLayout.setVisibility(View.VISIBLE);
            mBannersLayout.setVisibility(View.VISIBLE);
            mRouterController.setWifiInfo(responseBean);
            applyWifiInfo(responseBean);
            // Banners load last; the presenter reports back through `onBannersLoaded` or
            // `onBannersEmpty`.
            mRouterController.loadBanners();
        }
    }

    /**
     * Shows the failure state. A firmware check runs when not in local mode and a current router
     * exists. Error text: cloud login with local mode or a live connection gets the retry prompt;
     * cloud login in remote mode while offline gets the check-network prompt; no cloud login gets
     * "no managed routers" without retry.
     */
    private void onLoadFail() {
        if (!RouterSession.getInstance().isLocalMode() && RouterSession.getInstance().getCurrentRouter() != null) {
            FirmwareCheckHelper.check(false);
        }
        mRouterController.onRouterLoadFailed();
        pullDownList.setLoaded();

        hideRouterViews();

        if (AppManager.getInstance().isCloudLogin()) {
            if (RouterSession.getInstance().isLocalMode() || NetworkHelper.getInstance(getActivity()).isConnected()) {
                showError(R.string.load_fail_click_screen_retry, true);
            } else {
                showError(R.string.load_fail_check_network, true);
            }
        } else {
            showError(R.string.no_manage_routers, false);
        }
    }


    /**
     * Pull-down selection. If the chosen router is not already at the head, any entry with the
     * same MAC is removed and the chosen router is put at index 0. Example: [A, B, C] with B
     * chosen gives [B, A, C], then B is loaded. Pending connection checks are cancelled. Choosing
     * the head again only marks the list loaded.
     */
    @Override
    public void onRouterSelected(CloudBindRouterListGetModel.Router router) {
        if (mRouters == null || mRouters.size() <= 0 || !router.getMacAdd().equalsIgnoreCase(mRouters.get(0).getMacAdd())) {
            for (CloudBindRouterListGetModel.Router cRouter : mRouters) {
                if (cRouter.getMacAdd().equalsIgnoreCase(router.getMacAdd())) {
                    mRouters.remove(cRouter);
                    break;
                }
            }
            mRouters.add(0, router);
            pullDownList.setRouters(mRouters);
            hideRouterViews();
            showLoading2();
            loadRouter(mRouters.get(0));
            mHandler.removeCallbacks(pingRunnable);
            mHandler.removeCallbacks(checkNetworkRunnable);
        } else {
            pullDownList.setLoaded();
        }
    }

    /**
     * Updates the existing adapter's guest and storage module flags from session Wi-Fi info. It
     * does nothing before `applyWifiInfo` has created the adapter or when no Wi-Fi info exists.
     */
    private void updateModules() {
        SettingWifiInfoGetModel.ResponseBean info = RouterSession.getInstance().getWifiInfo();
        if (info != null) {
            boolean showDiskModule = info.isSupportStorageManage();
            boolean showVisitorModule = info.isSupportGuestNetwork();
            if (mModulesAdapter != null) {
                mModulesAdapter.updateModules(showVisitorModule, showDiskModule);
            }
        }
    }

    /**
     * Rebuilds the module grid and the signal, speed and internet-status views from one Wi-Fi info
     * bean; a new adapter is created on each call. Local mode pings to set the internet state.
     * Remote mode sets state 1 without pinging, so remote sessions always show as reachable.
     */
    public void applyWifiInfo(SettingWifiInfoGetModel.ResponseBean info) {
        info.getSSID();
        boolean showDiskModule = info.isSupportStorageManage();
        boolean showVisitorModule = info.isSupportGuestNetwork();
        boolean supportWisp = info.isSupportWisp();
        mModulesAdapter = new MainModuleAdapter(getActivity(), showVisitorModule, supportWisp,
                showDiskModule);
        mModulesGrid.setAdapter(mModulesAdapter);
        if (info.isSupportSignalEnhancement()) {
            mSignalButton.setVisibility(View.VISIBLE);
            String wifiSignal = info.getWIFISignalEnhancement();
            // Only "ON" and "OFF" change the button and `mSignalStatus`; any other value leaves
            // both as they were.
            switch (wifiSignal) {
                case "ON":
                    // The session flag is kept in step with the button so other screens see the
                    // same enhancement state.
                    RouterSession.getInstance().setSignalEnhancementOn(true);
                    mSignalStatus = com.quarinor.zlapp.enums.Status.ON;
                    mSignalButton.setBackgroundResource(R.drawable.button_signalenhancement_open_bg);
                    mSignalButton.setText(R.string.close_through_wall);
                    mSignalView.setVisibility(View.VISIBLE);
                    mSignalView.startAnim();
                    break;
                case "OFF":
                    RouterSession.getInstance().setSignalEnhancementOn(false);
                    mSignalStatus = com.quarinor.zlapp.enums.Status.OFF;
                    mSignalButton.setBackgroundResource(
                            R.drawable.button_signalenhancement_close_bg);
                    mSignalButton.setText(R.string.open_through_wall);
                    mSignalView.stopAnim();
                    mSignalView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            mSignalButton.setVisibility(View.GONE);
            mSignalView.setVisibility(View.GONE);
        }
        updateManageText();
        applySpeedStatus(info);

        if (!RouterSession.getInstance().isRemoteMode()) {
            checkInternet();
        } else {
            // The pinger field may still be null if no local ping has run yet, so it is fetched
            // here before its state is set.
            if (mNetworkChecker == null) {
                mNetworkChecker = NetworkPinger.getInstance();
            }
            mNetworkChecker.setState(1);
            updateInternetIcon();
        }
    }

    /**
     * Shows the up and down rate rows only when the router supports speed status, and starts speed
     * polling in that case.
     */
    private void applySpeedStatus(SettingWifiInfoGetModel.ResponseBean info) {
        boolean showSpeed = info.isSupportSpeedStatus();
        mLlUpRate.setVisibility(showSpeed ? View.VISIBLE : View.GONE);
        mLlDownRate.setVisibility(showSpeed ? View.VISIBLE : View.GONE);

        if (showSpeed) {
            mTrafficMonitor.startSpeedPolling(mRouterController);
        }
    }

    /**
     * The label follows the session mode at the moment of the call and is refreshed on each
     * `applyWifiInfo`.
     */
    private void updateManageText() {
        if (!RouterSession.getInstance().isRemoteMode()) {
            mRemoteManageText.setText(R.string.local_management);
        } else {
            mRemoteManageText.setText(R.string.remote_check);
        }
    }

    /**
     * The internet state lives on the NetworkPinger singleton: 0 means checking, 1 means reachable,
     * anything else means failed. updateInternetIcon reads it through NetworkPinger.getInstance(), so
     * the state must be set on that same instance.
     */
    private void checkInternet() {
        // `onPreExecute` runs on the UI thread before `doInBackground`, so `mNetworkChecker` is
        // set to the singleton and the checking animation is shown before the background ping
        // reads the field.
        new AsyncTask<String, Void, String>() {
            @Override
            @SuppressWarnings("unchecked")
            protected String doInBackground(String... params) {
                mNetworkChecker.ping(params[0]);
                return mNetworkChecker.getResult();
            }

            @Override
            protected void onPostExecute(String result) {
                handlePingResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mNetworkChecker = NetworkPinger.getInstance();
                mNetworkChecker.setState(0);
                updateInternetIcon();
            }

            protected void handlePingResult(String result) {
                // The pinger reports failure as the literal text "null", not a null reference, so
                // the check is a string compare.
                if ("null".equals(result)) {
                    mNetworkChecker.setState(2);
                } else {
                    mNetworkChecker.setState(1);
                }
                updateInternetIcon();
            }
        }.execute(NetworkPinger.DEFAULT_HOST);
    }

    /**
     * Chooses between three icon states. A remote-only current router and state 1 both show a
     * connected line (the fail line if `mIsWisp`). State 0 shows both animated check views. Any
     * other state shows the failure icons, with the red variant when `mIsWisp`. The right icon is
     * clickable only in the last two cases.
     */
    private void updateInternetIcon() {
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
        mIsWisp = info != null && info.isWisp();

        // A remote-only router is drawn as connected whatever the ping state, because remote
        // sessions are not pinged here.
        if (router != null && router.isRemoteAccessOnly()) {
            leftCheckView.stopCheck();
            leftCheckView.setVisibility(View.GONE);
            mInternetStatusImage.setVisibility(View.VISIBLE);
            rightCheckView.stopCheck();
            rightCheckView.setVisibility(View.GONE);
            mConnetStatusImage.setVisibility(View.VISIBLE);
            if (mIsWisp) {
                mConnetStatusImage.setImageResource(R.mipmap.fail_line);
            } else {
                mConnetStatusImage.setImageResource(R.mipmap.connect_line_ok);
            }
            // Disabling the icon stops taps from reaching `onClick` while the link is shown as
            // working.
            mConnetStatusImage.setEnabled(false);
        } else if (NetworkPinger.getInstance().getState() == 1) {
            leftCheckView.stopCheck();
            leftCheckView.setVisibility(View.GONE);
            mInternetStatusImage.setVisibility(View.VISIBLE);
            rightCheckView.stopCheck();
            rightCheckView.setVisibility(View.GONE);
            mConnetStatusImage.setVisibility(View.VISIBLE);
            if (mIsWisp) {
                mConnetStatusImage.setImageResource(R.mipmap.fail_line);
            } else {
                mConnetStatusImage.setImageResource(R.mipmap.connect_line_ok);
            }
            mConnetStatusImage.setEnabled(false);
        } else {
            mConnetStatusImage.setEnabled(true);
            // State 0 is the in-progress value set by `checkInternet` before its ping finishes.
            if (NetworkPinger.getInstance().getState() == 0) {
                mInternetStatusImage.setVisibility(View.GONE);
                leftCheckView.setVisibility(View.VISIBLE);
                leftCheckView.startCheck();
                mConnetStatusImage.setVisibility(View.GONE);
                rightCheckView.setVisibility(View.VISIBLE);
                rightCheckView.startCheck();
            } else {
                leftCheckView.stopCheck();
                leftCheckView.setVisibility(View.GONE);
                mInternetStatusImage.setVisibility(View.VISIBLE);
                rightCheckView.stopCheck();
                rightCheckView.setVisibility(View.GONE);
                mConnetStatusImage.setVisibility(View.VISIBLE);
                if (mIsWisp) {
                    mConnetStatusImage.setImageResource(R.mipmap.red_fail_line);
                } else {
                    mConnetStatusImage.setImageResource(R.mipmap.connect_line_fail);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_connect_internet_status:
                if (RouterSession.getInstance().isReady()) {
                    SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
                    // For a router in wisp mode, tapping the status icon only reports the wisp
                    // connection result and opens no page.
                    if (info != null && info.isWisp()) {
                        if (RouterSession.getInstance().isWispConnected()) {
                            ToastUtils.showToast(getActivity(), R.string.expand_success_topology);
                        } else {
                            ToastUtils.showToast(getActivity(), R.string.expand_fail_topology);
                        }
                    } else {
                        startDelegateActivity(112);
                    }
                } else {
                    openLoginIfNeeded();
                }
                break;
            case R.id.bt_through_wall:
                if (RouterSession.getInstance().isReady()) {
                    // Sends the opposite state and shows an in-progress look. `mSignalStatus` is
                    // not changed here; `onSignalEnabled` flips it later, and
                    // `onSignalStatusUpdated` restores the look without flipping.
                    if (mSignalStatus == com.quarinor.zlapp.enums.Status.OFF) {
                        mRouterController.setSignalEnhancement(com.quarinor.zlapp.enums.Status.ON);
                        mSignalButton.setBackgroundResource(
                                R.drawable.button_signalenhancement_disable_bg);
                        mSignalButton.setText(R.string.opening);
                    } else if (mSignalStatus == com.quarinor.zlapp.enums.Status.ON) {
                        mRouterController.setSignalEnhancement(com.quarinor.zlapp.enums.Status.OFF);
                        mSignalButton.setBackgroundResource(
                                R.drawable.button_signalenhancement_disable_bg);
                        mSignalButton.setText(R.string.closing);
                    }
                } else {
                    openLoginIfNeeded();
                }
                break;
            case R.id.iv_banner_default:
                WebPageUtils.open(getContext(), WebPageUtils.BANNER_URL);
                break;
            case R.id.tv_actionbar_right:
                // The tag is set by `refreshBindState` and the bind events. "freedom" and an
                // untagged button both start a bind, "other" shows the session's hint text, and
                // "unknown" re-runs the check with error messages.
                if ("freedom".equals(rightTextView.getTag())) {
                    bindRouter(false);
                } else if ("other".equals(rightTextView.getTag())) {
                    showMessageDialog(RouterSession.getInstance().getBindOtherHint(), R.string.known, null);
                } else if ("unknown".equals(rightTextView.getTag())) {
                    refreshBindState(true);
                } else {
                    bindRouter(false);
                }
                break;
            case R.id.iv_right:
                showConfirmDialog(R.string.go_bind, new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                // Binding needs a cloud login. Without router info the bind is
                                // reported as failed and the info is requested again, so a later
                                // tap can succeed.
                                if (AppManager.getInstance().isCloudLogin()) {
                                    SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
                                    if (info != null) {
                                        String routerId = AppManager.getInstance().getRouterIdByMac(info.getMAC());
                                        mRouterController.bindRouter(info.getMAC(),
                                                info.getMODEL(), routerId);
                                    } else {
                                        onBindFail();
                                        mRouterController.requestRouterInfo();
                                    }
                                }
                            }
                        }
                );
                break;
            case R.id.ll_retry:
                onRetry();
                break;
            case R.id.tv_login:
                startDelegateActivityWithFlags(115, false, false);
                break;
        }
    }

    @Override
    public void onOpenRouterPage() {
        startDelegateActivity(102);
    }

    @Override
    public void onOpenPage101() {
        startDelegateActivity(101);
    }

    @Override
    public void onOpenPage108() {
        startDelegateActivity(108);
    }

    @Override
    public void onOpenPage122() {
        startDelegateActivity(122);
    }

    /**
     * "status" is true when enhancement is currently off.
     */
    @Override
    public void onOpenPage106() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", mSignalStatus == com.quarinor.zlapp.enums.Status.OFF);
        startDelegateActivityWithBundle(106, bundle);
    }

    @Override
    public void onOpenPage104() {
        startDelegateActivity(104);
    }

    @Override
    public void onOpenPage105() {
        startDelegateActivity(105);
    }

    @Override
    public void onOpenPage103() {
        startDelegateActivity(103);
    }

    @Override
    public void onOpenPage107() {
        startDelegateActivity(107);
    }

    @Override
    public void onOpenPage119() {
        startDelegateActivity(119);
    }

    @Override
    public void onOpenPage120() {
        startDelegateActivity(120);
    }

    @Override
    public void onOpenPage110() {
        startDelegateActivity(110);
    }

    @Override
    public void onOpenPage109() {
        startDelegateActivity(109);
    }

    @Override
    public void onRefreshRequested() {
        mRouterController.refresh();
    }

    /**
     * Compares the router's reported firmware version with the one saved in `FirmwareUpdatePrefs`.
     * A different version counts as success: the new version is saved and
     * `FirmwareUpdateSuccessEvent` clears the badge through this fragment's own handler. The same
     * version counts as failure, and a dialog offers to open page 168.
     */
    private void onFirmwareUpdated() {
        if (!RouterSession.getInstance().getRouterInfo().getSWVER().equals(FirmwareUpdatePrefs.getInstance().getString("Cur_Router_Fw_Ver"))) {
            UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_SUCCESS");
            ToastUtils.showSnackbar(getView(), "升级成功");
            CheckFwUpdatePresenter.getInstance().saveCurrentFirmwareVersion();
            EventBus.getDefault().post(new FirmwareUpdateSuccessEvent());
        } else {
            UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_FAIL");
            showChoiceDialog(R.string.dialog_title_firmware_update, R.string.upgrade_fail_tips, R.string.sure,
                    R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            startDelegateActivity(168);
                        }
                    });
        }
    }

    @Override
    public void openLoginIfNeeded() {
        if (getActivity() != null && isResumed() && !RouterSession.getInstance().isReady() &&
                !RouterSession.getInstance().isCurrentActivity(DelegateActivity.class.getName())) {
            startDelegateActivity(100);
        }

    }

    @Override
    public void onNetworkChanged(int networkType) {
        showLoading2();
    }

    @Override
    public void onEmptyCallback() {

    }

    @Override
    public void showAutoLogin() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).isMainPage()) {
                showDialog(R.string.autologin);
            }
        }
    }

    /**
     * 登录成功
     */
    @Override
    public void onLoginSuccess() {
        // In remote mode one analytics event records which access path was used: WLAN, private
        // network, or the remaining path.
        if (RouterSession.getInstance().isRemoteMode()) {
            if (RouterSession.getInstance().isWlanAccess()) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REMOTE_CLIENT_LOGIN_WLAN_SUCCESS");
            } else if (RouterSession.getInstance().isPrivateNet()) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REMOTE_CLIENT_LOGIN_LONG_SUCCESS");
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REMOTE_CLIENT_LOGIN_UPNP_SUCCESS");
            }
        }
        dismissDialog();
        // The session is marked ready before the firmware check and the presenter run, because
        // `openLoginIfNeeded` and the click handlers test `isReady`.
        RouterSession.getInstance().markReady();
        final SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
        if (info != null && info.getSWVER() != null) {
            FirmwareCheckHelper.check(true);
        } else {
            // The second firmware-check attempt runs 5000 ms later on a handler bound to the
            // calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (info != null && info.getSWVER() != null) {
                        FirmwareCheckHelper.check(true);
                    }
                }
            }, 5000);
        }

        // The presenter gets the phone's current SSID along with the login result.
        mRouterController.handleLoginSuccess(ToastUtils.getCurrentSsid(getContext()));
    }

    /**
     * 登录失败，通知重新登录
     */
    @Override
    public void onLoginFail(int errCode) {
        // Analytics mirror `onLoginSuccess`, with fail event names.
        if (RouterSession.getInstance().isRemoteMode()) {
            if (RouterSession.getInstance().isWlanAccess()) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REMOTE_CLIENT_LOGIN_WLAN_FAIL");
            } else if (RouterSession.getInstance().isPrivateNet()) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REMOTE_CLIENT_LOGIN_LONG_FAIL");
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REMOTE_CLIENT_LOGIN_UPNP_FAIL");
            }
        }
        dismissDialog();
        // Error code 1 suppresses the failure toast; every other code shows it.
        if (errCode != 1) {
            ToastUtils.showToast(getActivity(), R.string.auto_login_fail);
        }
        Handler handler = new Handler() {

        };
        // The login page opens after 500 ms, and only if `openLoginIfNeeded`'s conditions still
        // hold then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openLoginIfNeeded();
            }
        }, 500);

    }

    /**
     * 路由器穿墙开关操作完成回调
     */
    @Override
    public void onSignalEnabled() {
        // After 1000 ms, flips `mSignalStatus` to the opposite of what it was when the request was
        // sent and updates button, session flag and animation. Example: OFF, tap (button reads
        // "opening"), then this callback turns it ON with the wave animation running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSignalStatus == com.quarinor.zlapp.enums.Status.OFF) {
                    mSignalButton.setBackgroundResource(R.drawable.button_signalenhancement_open_bg);
                    mSignalButton.setText(R.string.close_through_wall);
                    mSignalStatus = com.quarinor.zlapp.enums.Status.ON;
                    RouterSession.getInstance().setSignalEnhancementOn(true);

                    mSignalView.setVisibility(View.VISIBLE);
                    mSignalView.startAnim();
                } else if (mSignalStatus == com.quarinor.zlapp.enums.Status.ON) {
                    mSignalButton.setBackgroundResource(R.drawable.button_signalenhancement_close_bg);
                    mSignalButton.setText(R.string.open_through_wall);
                    mSignalStatus = com.quarinor.zlapp.enums.Status.OFF;
                    RouterSession.getInstance().setSignalEnhancementOn(false);

                    mSignalView.stopAnim();
                    mSignalView.setVisibility(View.GONE);
                }
            }
        }, 1000);
    }

    /**
     * 刷新穿墙按钮
     */
    @Override
    public void onSignalStatusUpdated() {
        // Restores the button look for the unchanged `mSignalStatus` after 1000 ms, undoing the
        // "opening" or "closing" style set by `onClick`.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSignalStatus == com.quarinor.zlapp.enums.Status.OFF) {
                    mSignalButton.setBackgroundResource(R.drawable.button_signalenhancement_close_bg);
                    mSignalButton.setText(R.string.open_through_wall);
                } else if (mSignalStatus == com.quarinor.zlapp.enums.Status.ON) {
                    mSignalButton.setBackgroundResource(R.drawable.button_signalenhancement_open_bg);
                    mSignalButton.setText(R.string.close_through_wall);
                }
            }
        }, 1000);
    }

    @Subscribe
    public void onEventMainThread(WispEnabledEvent newWispEvent) {
        mIsWisp = true;
        updateInternetIcon();
    }

    /**
     * 刷新首页设备
     *
     * @param event 刷新事件
     */
    @Subscribe
    public void onEventMainThread(final RefreshMainEvent event) {
        FileLogger.log("refreshMain", "start----");

        if (RouterSession.getInstance().isShowConnectGuide()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!WifiUtils.isWifiConnected(ZLApplication.getInstance())) {
                        FileLogger.log("refreshMain", "middle----");
                    } else {
                        FileLogger.log("refreshMain", "end----");
                        resetAndLoad(event.isShowToast());
                    }

                }
            }, 1200);
        } else {
            loadDevices();
        }
    }

    @Subscribe
    public void onEventMainThread(RemoteConnectedEvent event) {
        // The first remote reachability check runs 10 s after a remote connection is made;
        // `onRouterSelected` cancels it.
        mHandler.postDelayed(pingRunnable, 10000);
    }

    @Subscribe
    public void onEventMainThread(FirmwareUpdateStartEvent event) {
        // The router page opens in firmware-update mode only when `MainActivity` is the current
        // activity and the event asks for it.
        if (event.isShowUpdate() && RouterSession.getInstance().isCurrentActivity(MainActivity.class.getName())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("firmwareUpdate", true);
            startDelegateActivityWithBundle(102, bundle);
        }
    }

    /**
     * 远程连接失败
     *
     * @param event 远程连接事件
     */
    @Subscribe
    public void onEventMainThread(RemoteDisconnectEvent event) {
        RouterSession.getInstance().markNotReady();
        RouterSession.getInstance().setCurrentRouter(mRouters.get(0));
        setContentVisible(false);
        hideRouterViews();
        showErrorInfo(R.string.load_fail_check_network);
    }

    /**
     * 远程/本地流量变化事件
     *
     * @param event 流量变化事件
     */
    @Subscribe
    public void onEventMainThread(TrafficSpeedEvent event) {
        long upSpeed = event.getUpSpeed();
        if (upSpeed < 1024) {
            if (upSpeed <= 0) {
                upSpeed = 0;
            }
            mUpRateText.setText(String.format("上行：%sB/s", upSpeed));
        } else {
            mUpRateText.setText(String.format("上行：%sKB/s", upSpeed / 1024));
        }
        long downSpeed = event.getDownSpeed();
        if (downSpeed < 1024) {
            if (downSpeed <= 0) {
                downSpeed = 0;
            }
            mDownRateText.setText(String.format("下行：%sB/s", downSpeed));
        } else {
            mDownRateText.setText(String.format("下行：%sKB/s", downSpeed / 1024));
        }
    }

    @Subscribe
    public void onEventMainThread(FirmwareUpdateSuccessEvent event) {
        FileLogger.log("Fw", "hide");
        FileLogger.log("outside", Thread.currentThread().getName());
        // Uses the adapter created by `applyWifiInfo`, so this handler expects at least one
        // successful load to have happened.
        mModulesAdapter.setModuleBadge(MainModule.ModuleType.RouterSetting, false);
    }

    /**
     * 有固件更新，显示路由设置模块的提示
     *
     * @param event 有固件更新事件
     */
    @Subscribe
    public void onEventMainThread(FirmwareAvailableEvent event) {
        FileLogger.log("Fw", "show");
        FileLogger.log("outside", Thread.currentThread().getName());
        // The firmware badge is shown only in local mode; `onStart` applies the same rule when it
        // refreshes the badge.
        if (!RouterSession.getInstance().isRemoteMode()) {
            mModulesAdapter.setModuleBadge(MainModule.ModuleType.RouterSetting, true);
        }
    }

    /**
     * 检查绑定状态
     *
     * @param event 检查绑定事件
     */
    @Subscribe
    public void onEventMainThread(BindCheckEvent event) {
        // The bind check is skipped while the fragment is detached.
        if (getActivity() != null) {
            refreshBindState(false);
        }
    }

    /**
     * 首次登录后打开路由器向导
     *
     * @param event 首次登录事件
     */
    @Subscribe
    public void onEventMainThread(FirstLoginEvent event) {
        String mac = RouterSession.getInstance().getRouterInfo() == null ? "" : RouterSession.getInstance().getRouterInfo().getMAC();

        if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) {
            if (RouterSession.getInstance().getRouterInfo() != null) {
                mac = RouterSession.getInstance().getRouterInfo().getMAC();
            }
        }
        // Routers without a stored record are treated like a first login, so the guide opens for
        // them too.
        boolean isLocalRouter = AppManager.getInstance().hasRouterRecord(mac);
        if (getActivity() != null) {
            if (event.isFirstLogin() || !isLocalRouter) {
                // The guide opens after 500 ms. `mGuideShown` is set even if the fragment was
                // detached by then, so later bind checks are no longer held back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), RouterGuideActivity.class);
                            intent.putExtra("isFirstLogin", true);
                            startActivity(intent);
                        }
                        mGuideShown = true;
                    }
                }, 500);
            } else {
                mGuideShown = true;
                // No guide is needed, so the bind check can run right away now that `mGuideShown`
                // is true.
                refreshBindState(false);
            }
        }
    }

    /**
     * 路由器信息更新事件
     *
     * @param event 路由器信息更新事件
     */
    @Subscribe
    public void onEventMainThread(RouterInfoUpdateEvent event) {
        if (event != null) {
            // `event` is never null when delivered by EventBus, so the presenter always re-reads
            // router info here.
            mRouterController.refreshRouterInfo(true);
        }
    }

    /**
     * 固件升级完成事件
     *
     * @param event 固件升级完成事件
     */
    @Subscribe
    public void onEventMainThread(FirmwareUpgradeResultEvent event) {
        if (event != null) {
            onFirmwareUpdated();
        }
    }

    @Subscribe
    public void onEventMainThread(CloudRouterListEvent bindSuccessEvent) {
        if (mRouters.size() != 0) {
            boolean isLocal = false;
            for (CloudBindRouterListGetModel.Router router : bindSuccessEvent.getRouters()) {
                if (mRouters.get(0).getMacAdd().equalsIgnoreCase(router.getMacAdd())) {
                    isLocal = true;
                    break;
                }
            }
            if (!isLocal && mRouters.get(0).getMode() == RouterNetMode.ALL) {
                mRouters.get(0).setMode(RouterNetMode.LOCAL);
                pullDownList.setRouters(mRouters);
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setTextColor(Color.WHITE);
                rightTextView.setTag("freedom");
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ShowNotBindRouterEvent showNotBindRouterEvent) {
        // Re-running discovery reports back through `onRouterStateChanged`, `onRouterAdded` or
        // `onRouterRemoved`.
        RouterDiscoveryManager.getInstance().discover(false, this);
    }

    @Subscribe
    public void onEventMainThread(RequestReconnectEvent reconnectEvent) {
        RouterDiscoveryManager.getInstance().discover(false, this);
    }

    @Subscribe
    public void onEventMainThread(NetworkChangedEvent event) {
        if (AppManager.getInstance().isCloudLogin()) {
            final CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
            if (router != null && router.isRemoteAccessOnly()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkHelper.getInstance(getActivity()).isWifi()) {
                            mNetController.check();
                        }
                    }
                }, 1500);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(final WifiStateChangedEvent event) {
        // Wi-Fi state changes take the same path as general network changes.
        onEventMainThread(new NetworkChangedEvent());
    }

    @Subscribe
    public void onEventMainThread(WispResultEvent event) {
        // Result 1 shows an IP-conflict dialog when conflict text exists, or a success toast
        // otherwise; result 2 shows a toast. Every result then re-pings to refresh the internet
        // icons.
        if (event.getResult() == 1) {
            if (!event.getConflictInfo().isEmpty()) {
                new TipDialog2(getActivity()).setButtonText(R.string.i_have_know).setContent(getString(R.string.expand_ip_conflict) + event.getConflictInfo()).show();
            } else {
                ToastUtils.showSuccessToast(getActivity(), "无线扩展成功");
            }
        } else if (event.getResult() == 2) {
            ToastUtils.showToast(getActivity(), R.string.have_close_expand);
        }
        checkInternet();
    }

    @Subscribe
    public void onEventMainThread(ModuleSupportChangedEvent event) {
        updateModules();
    }

    @Subscribe
    public void onEventMainThread(NetworkCheckEvent event) {
        // Only type-1 checks are handled. An available network reloads the head router; otherwise
        // loading stops with a toast.
        if (event.getType() == 1) {
            if (event.isAvailable()) {
                loadRouter(mRouters.get(0));
            } else {
                hideLoading2();
                ToastUtils.showToast(getActivity(), R.string.common_network_unavailable);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(SignalEnhancementEvent event) {
        // Sets button, animation, session flag and `mSignalStatus` straight from the event, with
        // no 1000 ms delay as in the presenter callbacks.
        RouterSession.getInstance().setSignalEnhancementOn(event.getStatus() == com.quarinor.zlapp.enums.Status.ON);
        if (event.getStatus() == com.quarinor.zlapp.enums.Status.OFF) {
            mSignalButton.setBackgroundResource(R.drawable.button_signalenhancement_close_bg);
            mSignalButton.setText(R.string.open_through_wall);

            mSignalStatus = com.quarinor.zlapp.enums.Status.OFF;

            mSignalView.setVisibility(View.GONE);
            mSignalView.stopAnim();
        } else if (event.getStatus() == com.quarinor.zlapp.enums.Status.ON) {
            mSignalButton.setBackgroundResource(R.drawable.button_signalenhancement_open_bg);
            mSignalButton.setText(R.string.close_through_wall);
            mSignalStatus = com.quarinor.zlapp.enums.Status.ON;

            mSignalView.setVisibility(View.VISIBLE);
            mSignalView.startAnim();
        }
    }

    /**
     * 从管理的路由器列表中被删除
     *
     * @param event 解绑事件
     */
    @Subscribe
    public void onEventMainThread(RouterUnboundEvent event) {
        if (AppManager.getInstance().isCloudLogin()) {
            final CloudBindRouterListGetModel.Router currentRouter = RouterSession.getInstance().getCurrentRouter();
            if (currentRouter.getMode() == RouterNetMode.ALL) {
                currentRouter.setMode(RouterNetMode.LOCAL);
            }
            currentRouter.setOtherNm(null);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setTextColor(Color.WHITE);
            rightTextView.setTag("freedom");
            rightTextView.setEnabled(true);
        }
    }

    @Subscribe
    public void onEventMainThread(RemoteAuthFailEvent event) {
        RouterDiscoveryManager.getInstance().discover(false, this);
    }

    /**
     * 切换为远程管理
     *
     * @param event 切换事件
     */
    @Subscribe
    public void onEventMainThread(SwitchRemoteEvent event) {
        CloudBindRouterListGetModel.Router temp = null;
        for (CloudBindRouterListGetModel.Router router : mRouters) {
            if (router.getMode() == RouterNetMode.ALL) {
                router.setMode(RouterNetMode.REMOTE);
            }
            if (router.getMode() == RouterNetMode.LOCAL) {
                temp = router;
            }
        }
        if (temp != null) {
            if (RouterSession.getInstance().isRemoteMode()) {
                mRouters.remove(temp);
            }
        }
        pullDownList.setRouters(mRouters);

        if (mRouters.size() > 0) {
            RouterSession.getInstance().setCurrentRouter(mRouters.get(0));
        }
        if (RouterSession.getInstance().getWifiInfo() != null) {
            applyWifiInfo(RouterSession.getInstance().getWifiInfo());
        }
    }

    /**
     * 刷新外网连接状态
     *
     * @param event 外网状态事件
     */
    @Subscribe
    public void onEventMainThread(InternetStatusEvent event) {
        updateInternetIcon();
    }

    /**
     * 重新加载设备
     *
     * @param event 添加路由器事件
     */
    @Subscribe
    public void onEventMainThread(AddRouterEvent event) {
        loadDevices();
    }

    @Subscribe
    public void onEventMainThread(BindRouterSuccessEvent bindRouterSuccessEvent) {

    }

    /**
     * 广告Banner加载完成回调
     */
    @Override
    public void onBannersLoaded(List<BussinessBannerListGetModel.ResponseBean> banners) {
        if (banners != null && banners.size() > 0 && getActivity() != null) {
            BannerCache.getInstance().setState(1);
            BannerCache.getInstance().setBanners(banners);
            setupBanners(banners);

            mDefaultBannerView.setVisibility(View.GONE);
        }

        if (banners != null && banners.size() >= 2) {
            mDotsView.setVisibility(View.VISIBLE);
        } else {
            mDotsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannersEmpty() {
        mDefaultBannerView.setVisibility(View.VISIBLE);
        mDotsView.setVisibility(View.GONE);
    }

    @Override
    public void onBindStart() {
        showDialog(R.string.binding);
    }

    @Override
    public void onBindSuccess() {
        ToastUtils.showToast(getActivity(), R.string.bind_ok);
        dismissDialog();
    }

    @Override
    public void onBindFail() {
        ToastUtils.showToast(getActivity(), R.string.bind_fail);
        dismissDialog();
    }

    @Override
    public void onModuleInit(MainModule module) {
        showDialog(R.string.initialize);
        mRouterController.initModule(module);
    }

    @Override
    public void onModuleInitDone(MainModule module) {
        dismissDialog();
        mRouterController.openModule(module);
    }

    @Override
    public void onModuleInitFail(MainModule module) {
        dismissDialog();
        ToastUtils.showToastText(getActivity(), "初始化路由信息失败，请重试");
    }

    /**
     * Binds the banner pager and starts auto-scrolling through the presenter. A drag stops
     * scrolling and the idle state restarts it. A listener is added on every call.
     */
    private void setupBanners(final List<BussinessBannerListGetModel.ResponseBean> banners) {
        mBannersPager.setAdapter(
                new BannerPagerAdapter(getActivity(), banners));
        mDotsView.setDotCount(banners.size());
        mRouterController.startBannerScroll(mBannersPager);

        mBannersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The modulo maps any pager position onto a dot index, so positions beyond the
                // banner count wrap. Example: with 3 banners, position 7 selects dot 1.
                int index = position % banners.size();
                mDotsView.setCurrentIndex(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        mRouterController.stopBannerScroll();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        mRouterController.startBannerScroll(mBannersPager);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mStopped = false;

        if (mNetworkChecker != null && mNetworkChecker.getState() == 2) {
            checkInternet();
        }

        if (AppManager.getInstance().isCloudLogin()) {
            mTrafficMonitor.startRouterPolling(this);
        }
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportSpeedStatus() &&
                (mRouterStatusLayout.getVisibility() == View.VISIBLE)) {
            mTrafficMonitor.startSpeedPolling(mRouterController);
        }
        if (mModulesAdapter != null && !RouterSession.getInstance().isRemoteMode()) {
            mModulesAdapter.setModuleBadge(MainModule.ModuleType.RouterSetting, CheckFwUpdatePresenter.getInstance().isUpgradeRequired());
        }
        if (pullDownList != null) {
            pullDownList.refresh();
        }

        if (AppManager.getInstance().isCloudLogin()) {
            RouterDiscoveryManager.getInstance().discover(false, this);
        }
        mHandler.postDelayed(checkNetworkRunnable, 10000);
    }

    /**
     * Skips the check if the fragment was stopped before the 10 s delay ran out; `onStop` also
     * removes it.
     */
    private Runnable checkNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mStopped) {
                checkConnection();
            }
        }
    };

    /**
     * Only remote sessions with visible router content are checked; the ping is posted to
     * `mHandler` instead of running inside the caller.
     */
    private void checkConnection() {
        if (RouterSession.getInstance().isRemoteMode() && mRouterStatusLayout.getVisibility() == View.VISIBLE) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pingTest();
                }
            });
        }
    }

    /**
     * Without a network connection the broken-network state is reported at once. If
     * `DelegateActivity` is current a `NetworkBrokenEvent` is posted; otherwise a tip dialog
     * appears when the status area is visible, and its button posts `RemoteDisconnectEvent`, which
     * the handler above turns into the check-network error. With a connection the same reporting
     * follows only a failed ping; a successful ping changes nothing.
     */
    private void pingTest() {
        if (!NetworkHelper.getInstance(getActivity()).isConnected()) {
            FileLogger.log("pingTest", "net");
            if (RouterSession.getInstance().isCurrentActivity(DelegateActivity.class.getName())) {
                FileLogger.log("pingTest", "delegate");
                EventBus.getDefault().post(new NetworkBrokenEvent());
            } else {
                FileLogger.log("pingTest", "main");
                if (mRouterStatusLayout.getVisibility() == View.VISIBLE) {
                    showTipDialog(R.string.network_broken_please_check, R.string.known, new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {
                            EventBus.getDefault().post(new RemoteDisconnectEvent());
                        }
                    });
                }
            }
        } else {
            new AsyncTask<String, Void, String>() {
                @Override
                @SuppressWarnings("unchecked")
                protected String doInBackground(String... params) {
                    mPingChecker.ping(params[0]);
                    return mPingChecker.getResult();
                }

                @Override
                protected void onPostExecute(String result) {
                    handlePingResult(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Set on the UI thread in `onPreExecute`, which runs before `doInBackground`
                    // uses the field.
                    mPingChecker = NetworkPinger.getInstance();
                }

                protected void handlePingResult(String result) {
                    if ("null".equals(result)) {
                        FileLogger.log("pingTest", "ping_fail");
                        if (RouterSession.getInstance().isCurrentActivity(DelegateActivity.class.getName())) {
                            EventBus.getDefault().post(new NetworkBrokenEvent());
                        } else {
                            if (mRouterStatusLayout.getVisibility() == View.VISIBLE) {
                                showTipDialog(R.string.network_broken_please_check, R.string.known, new TipDialog2.ClickListener() {
                                    @Override
                                    public void onClick() {
                                        EventBus.getDefault().post(new RemoteDisconnectEvent());
                                    }
                                });
                            }
                        }
                    }
                }
            }.execute(NetworkPinger.DEFAULT_HOST);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mStopped = true;
        mHandler.removeCallbacks(checkNetworkRunnable);
        if (getActivity() != null && !PackageUtils2.isAppInForeground(ZLApplication.getInstance())) {
            FileLogger.log("进入后台", "轮训暂停");
            if (AppManager.getInstance().isCloudLogin()) {
                mTrafficMonitor.stopRouterPolling();
            }
            mTrafficMonitor.stopSpeedPolling();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceReconnector.setState(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mRouterController.destroy();

        mTrafficMonitor.stopSpeedPolling();
        mTrafficMonitor.stopRouterPolling();
    }

    /**
     * Runs `checkConnection` only when `MainActivity` shows page 0, a cloud login exists, router
     * content is visible and the current router is remote-only; `checkConnection` adds its own
     * remote-mode test.
     */
    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && ((MainActivity) getActivity()).getCurrentPage() ==
                    0 && AppManager.getInstance().isCloudLogin() && (mRouterStatusLayout.getVisibility() ==
                    View.VISIBLE) && RouterSession.getInstance().getCurrentRouter() != null &&
                    RouterSession.getInstance().getCurrentRouter().isRemoteAccessOnly()) {
                checkConnection();
            }
        }
    };

    @Override
    public void onRouterAdded(CloudBindRouterListGetModel.Router router) {
        boolean found = false;
        for (CloudBindRouterListGetModel.Router cRouter : mRouters) {
            if (cRouter.getMacAdd().equalsIgnoreCase(router.getMacAdd())) {
                if (cRouter.getMode() == RouterNetMode.REMOTE) {
                    cRouter.setMode(RouterNetMode.ALL);
                }
                found = true;
                break;
            }
        }
        if (!found) {
            mRouters.add(router);
        }
        RouterDataHelper.getInstance().refresh();

        pullDownList.setRouters(mRouters);
        if (mRouters.size() > 0) {
            RouterSession.getInstance().setCurrentRouter(mRouters.get(0));
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showError(R.string.no_manage_routers, true);
                    hideRouterViews();
                }
            }, 50);

        }
        if (RouterSession.getInstance().getWifiInfo() != null) {
            applyWifiInfo(RouterSession.getInstance().getWifiInfo());
        }
    }

    @Override
    public void onRouterRemoved() {
        if (mRouters != null) {
            for (CloudBindRouterListGetModel.Router router : mRouters) {
                if (router.getMode() == RouterNetMode.LOCAL) {
                    mRouters.remove(router);
                    break;
                }
            }
        }
        pullDownList.setRouters(mRouters);
        if (mRouters.size() > 0) {
            RouterSession.getInstance().setCurrentRouter(mRouters.get(0));
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showError(R.string.no_manage_routers, true);
                    hideRouterViews();
                }
            }, 50);
        }
    }

    /**
     * Binds the current router to the cloud account. `remind` only picks which analytics events
     * are logged. On code 20 the current router is marked ALL, discovery reruns, a success
     * snackbar appears and the bind button is hidden. Any other code goes to the presenter's
     * failure handling and shows the returned message resource as a toast.
     */
    private void bindRouter(final boolean remind) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLoadingDialog("绑定中，请稍候...");
        }
        if (remind) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_REMIND_START");
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_ACTIVE_START");
        }
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_START");
        RouterBindManager.getInstance().bindRouter(new RouterBindManager.StatusCallback() {
            @Override
            public void onStatus(int code, int resIdErrorMsg) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoadingDialog();
                }
                if (code == 20) {
                    CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
                    String modelPrefix = router != null ? router.getDevcTyp() : null;
                    String modelSuffix = router != null ? router.getMacAdd().substring(12) : null;
                    String model = modelPrefix + modelSuffix;

                    if (router != null) {
                        router.setMode(RouterNetMode.ALL);
                    }

                    RouterDiscoveryManager.getInstance().discover(false, MainFragment.this);
                    pullDownList.setRouters(mRouters);
                    ToastUtils.showSnackbar(getView(), "绑定成功");
                    rightTextView.setVisibility(View.GONE);

                    if (remind) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_REMIND_SUCCESS");
                    } else {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_ACTIVE_SUCCESS");
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_SUCCESS");

                } else {
                    mRouterController.handleBindFail(code, remind);
                    ToastUtils.showToast(getActivity(), resIdErrorMsg);
                    if (remind) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_REMIND_FAIL");
                    } else {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_ACTIVE_FAIL");
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_FAIL");
                }
            }
        });
    }

    /**
     * Runs only for a cloud-logged-in session whose current router is local-access-only; otherwise
     * the bind button is hidden. It also returns early while the session is not ready, the guide
     * has not been handled, the fragment is stopped or the device is offline.
     */
    private void refreshBindState(final boolean showErrorMsg) {
        if (AppManager.getInstance().isCloudLogin() && RouterSession.getInstance().getCurrentRouter() != null && RouterSession.getInstance()
                .getCurrentRouter().isLocalAccessOnly()) {
            if (!RouterSession.getInstance().isReady() || !mGuideShown || mStopped || !NetworkHelper.getInstance(ZLApplication.getInstance
                    ()).isConnected()) {
                return;
            }
            if (showErrorMsg && getActivity() != null) {
                ((BaseActivity) getActivity()).showLoadingDialog("绑定中，请稍候...");
            }
            RouterDataHelper.getInstance().setMode(1);
            RouterBindManager.getInstance().checkRouterBinding(pullDownList.getRouters(), new RouterBindManager.CheckCallback() {
                @Override
                public void onCheckResult(int status, String errorMsg) {
                    // The loading dialog opened for an explicit request is closed here only for
                    // statuses 11 and 12; the other branches close it themselves or move on to
                    // binding.
                    if (showErrorMsg && (status == 12 || status == 11) && getActivity() != null) {
                        ((BaseActivity) getActivity()).hideLoadingDialog();
                    }
                    // Status 12 hides the button. Status 11 greys it, tags it "other" and stops
                    // further checks. Status 10 tags it "freedom" and, for an explicit request,
                    // binds at once. Any other status tags it "unknown" and hides it; for an
                    // explicit request it then shows a toast chosen by the status and returns.
                    if (status == 12) {
                        rightTextView.setVisibility(View.GONE);
                    } else if (status == 11) {
                        rightTextView.setVisibility(View.VISIBLE);
                        rightTextView.setTextColor(Color.LTGRAY);
                        rightTextView.setTag("other");
                        RouterBindManager.getInstance().cancelCheck();
                    } else {
                        String id = RouterSession.getInstance().getRouterMac();
                        String userId = AppManager.getInstance().getUserId();
                        rightTextView.setVisibility(View.VISIBLE);
                        rightTextView.setTextColor(Color.WHITE);
                        rightTextView.setEnabled(true);
                        if (status == 10) {
                            rightTextView.setTag("freedom");
                            if (showErrorMsg) {
                                bindRouter(false);
                                return;
                            }
                        } else {
                            rightTextView.setTag("unknown");

                            rightTextView.setVisibility(View.GONE);

                            if (showErrorMsg) {
                                if (status == 15) {
                                    ToastUtils.showToast(getActivity(), R.string.bind_fail_reason_service_busy);
                                } else if (status == 16) {
                                    ToastUtils.showToast(getActivity(), R.string.bind_fail_reason_net_broken);
                                } else if (status == 14) {
                                    ToastUtils.showToast(getActivity(), R.string.bind_fail_reason_dns_error);
                                } else {
                                    ToastUtils.showToast(getActivity(), R.string.bind_fail_reason_net_broken);
                                }

                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).hideLoadingDialog();
                                }
                                return;
                            }
                        }
                        // The bind prompt is shown at most once per router MAC and user id. If the
                        // main page is not showing, the session is asked to show it later and the
                        // "shown" mark is not set.
                        if (!AppManager.getInstance().isBindTipShown(id, userId)) {
                            final MainActivity activity = (MainActivity) getActivity();
                            if (activity != null && activity.isMainPage()) {
                                AppManager.getInstance().setBindTipShown(id, userId);
                                if (getActivity() != null) {
                                    BindDialog bindDialog = new BindDialog(getActivity());
                                    bindDialog.setOnBindDialogListener(new BindDialog.BindDialogListener() {

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onSure() {
                                            retryBind();
                                        }
                                    });
                                    bindDialog.show();
                                }
                            } else {
                                RouterSession.getInstance().setShowBindDialogLater(true);
                            }
                        }
                    }

                }
            });
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A button tagged "freedom" binds with `remind` set; any other tag re-runs the bind check with
     * error messages shown.
     */
    public void retryBind() {
        if (rightTextView.getTag().equals("freedom")) {
            bindRouter(true);
        } else {
            refreshBindState(true);
        }
    }

    /**
     * Shows the shared confirm dialog (popupWindow) with the given message.
     */
    private void showConfirmDialog(int messageId, ConfirmDialog2.ConfirmClickCallback callback) {
        // Each dialog helper returns without showing anything when the fragment is detached,
        // because the dialogs need an activity.
        if (getActivity() == null) {
            return;
        }
        popupWindow = new ConfirmDialog2(getActivity());
        popupWindow.setContent(messageId);
        popupWindow.setCallback(callback);
        popupWindow.show();
    }

    /**
     * Shows the shared confirm dialog (popupWindow) with title, message and both button texts.
     */
    private void showChoiceDialog(int titleId, int messageId, int sureTextId, int cancelTextId,
            ConfirmDialog2.ConfirmClickCallback callback) {
        if (getActivity() == null) {
            return;
        }
        popupWindow = new ConfirmDialog2(getActivity());
        popupWindow.setTitle(titleId);
        popupWindow.setContent(messageId);
        popupWindow.setButtonTexts(sureTextId, cancelTextId);
        popupWindow.setCallback(callback);
        popupWindow.show();
    }

    /**
     * Shows the shared tip dialog (hideableDialog) with the message and button text.
     */
    private void showTipDialog(int messageId, int buttonTextId, TipDialog2.ClickListener listener) {
        if (getActivity() == null) {
            return;
        }
        hideableDialog = new TipDialog2(getActivity());
        hideableDialog.setContent(messageId).setButtonText(buttonTextId);
        hideableDialog.setClickListener(listener);
        hideableDialog.show();
    }

    /**
     * Shows or hides the router content (module grid) below the action bar.
     */
    private void setContentVisible(boolean visible) {
        mModulesGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the shared tip dialog (hideableDialog) with the given text and button text.
     */
    private void showMessageDialog(String message, int buttonTextId, TipDialog2.ClickListener listener) {
        if (getActivity() == null) {
            return;
        }
        hideableDialog = new TipDialog2(getActivity());
        hideableDialog.setContent(message).setButtonText(buttonTextId);
        hideableDialog.setClickListener(listener);
        hideableDialog.show();
    }
}
