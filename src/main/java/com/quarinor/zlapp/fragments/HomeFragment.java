/*
 * Runs the home tab: a router status header, a list of connected client devices, a news and alert
 * ticker, a sign-in entry and a satellite-router card, and it drives the connection to whichever
 * router is current. initData registers on EventBus, resets RouterSession and asks
 * CloudRouterManager2 for the bound routers. When the current router changes,
 * onCurrentRouterChanged resets the session and calls RouterConnManager.connectRouter. The
 * connection arrives in onResult, which applies login data, pings and asks HomePresenter for the
 * device list, whose results fill the shared clients list through onClientsLoaded or onHomeEmpty.
 * initData uses views and routerStatusHelper created in bindViews, so it must run after bindViews,
 * and onDestroy unregisters from EventBus and stops polling.
 */
package com.quarinor.zlapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ClientListAdapter4;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.advertising.FunctionDispatcher;
import com.quarinor.zlapp.advertising.CloudBindManager;
import com.quarinor.zlapp.advertising.RouterStatusPage;
import com.quarinor.zlapp.backup.BackupManager;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.ActiveEvent;
import com.quarinor.zlapp.events.ActivationEvent;
import com.quarinor.zlapp.events.ArrayPairEvent;
import com.quarinor.zlapp.events.BindCheckEvent;
import com.quarinor.zlapp.events.BoundRouterEvent;
import com.quarinor.zlapp.events.ClientEvent;
import com.quarinor.zlapp.events.ClientHolderEvent;
import com.quarinor.zlapp.events.ClientListEvent;
import com.quarinor.zlapp.events.CodeEvent;
import com.quarinor.zlapp.events.FirstConfigWifiDisconnectedEvent;
import com.quarinor.zlapp.events.RouterLoginSuccessEvent;
import com.quarinor.zlapp.events.WifiSwitchFailedEvent;
import com.quarinor.zlapp.events.AutoBackupDueEvent;
import com.quarinor.zlapp.events.TabClickEvent;
import com.quarinor.zlapp.events.ModeEvent;
import com.quarinor.zlapp.events.NoteEvent;
import com.quarinor.zlapp.events.OptionEvent;
import com.quarinor.zlapp.events.ReconnectEvent;
import com.quarinor.zlapp.events.ReloadRouterEvent;
import com.quarinor.zlapp.events.RouterListEvent;
import com.quarinor.zlapp.events.RouterListUpdateEvent;
import com.quarinor.zlapp.events.RouterRefreshEvent;
import com.quarinor.zlapp.events.RouterRenameEvent;
import com.quarinor.zlapp.events.SatRouterListEvent;
import com.quarinor.zlapp.events.SpeedEvent;
import com.quarinor.zlapp.events.TagEvent;
import com.quarinor.zlapp.events.TextEvent;
import com.quarinor.zlapp.events.VisibleEvent;
import com.quarinor.zlapp.events.WifiInfoLoadStateChangedEvent;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.CloudRouterManager2;
import com.quarinor.zlapp.manager.DeviceTypeManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.DomainInterceptManager;
import com.quarinor.zlapp.manager.LocationPermissionManager;
import com.quarinor.zlapp.manager.PollingManager;
import com.quarinor.zlapp.manager.RouterConnManager;
import com.quarinor.zlapp.manager.RouterMacCollector;
import com.quarinor.zlapp.manager.WifiSwitchHelper;
import com.quarinor.zlapp.manager.WifiSwitchManager;
import com.quarinor.zlapp.models.bussiness.HiddenModuleInfoModel;
import com.quarinor.zlapp.models.bussiness.PopupListGetModel;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.ArticleInfo;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.net.CommandResultListener;
import com.quarinor.zlapp.presenter.AppDataReporter;
import com.quarinor.zlapp.presenter.CheckInPresenter;
import com.quarinor.zlapp.presenter.DeviceReportPresenter;
import com.quarinor.zlapp.presenter.HomePresenter;
import com.quarinor.zlapp.presenter.PopupPresenter;
import com.quarinor.zlapp.presenter.view.HomeView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.PopupView;
import com.quarinor.zlapp.presenter.view.SceneCallback;
import com.quarinor.zlapp.presenter.view.StartEndAltCallback;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.presenter.view.ToastView;
import com.quarinor.zlapp.presenter.view.TopBottomCallback;
import com.quarinor.zlapp.utils.ActivityLauncher;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.StatusBarUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.ViewUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.WifiConnector;
import com.quarinor.zlapp.utils.WifiPrefs;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.BindDialog;
import com.quarinor.zlapp.views.DragFloatActionBar;
import com.quarinor.zlapp.views.RouterListView;
import com.quarinor.zlapp.views.TipsDialog;
import com.quarinor.zlapp.views.WlanGuideView;
import com.quarinor.zlapp.views.XListView;
import com.quarinor.zlapp.net.WifiNetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements many callback interfaces so that presenters, managers, custom views and the Wi-Fi
 * helpers can all call back into this one instance, which owns every view and list the callbacks
 * update.
 */
public class HomeFragment extends BaseFragment implements ToastView, HomeView, LoadingView, PopupView, TopBottomCallback,
        CloudRouterManager2.RouterListCallback, RouterConnManager.ConnectCallback, CommandResultListener,
        WifiConnector.ConnectListener, RouterListView.OnCurrentRouterChangedListener, XListView.RefreshListener {
    private static final String TAG = "HomeFragment";
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALTERNATE = 1;
    /**
     * The three sign-lottery statics are shared by every instance of the fragment.
     * onHiddenModulesLoaded overwrites them and the static getters at the end of the class expose
     * them. signLotteryEnabled and signLotteryDisabled are always written as opposites there, but
     * they keep their initial values until a matching module entry arrives.
     */
    private static boolean signLotteryEnabled = true;
    private static boolean signLotteryDisabled = false;
    private static String signLotteryUrl = "https://routerfile.example/apph5/signlotto.html\u200b";
    private LinearLayout routerStatusLayout;
    private RouterStatusPage routerStatusHelper;
    private XListView clientListView;
    private WlanGuideView wlanGuideView;
    private ImageView addDeviceIcon;
    private TextView emptyText;
    private ImageView emptyIcon;
    /**
     * This same list instance is handed to ClientListAdapter4, so it is only ever changed in place
     * (clear, addAll, add) and followed by notifyDataSetChanged. Assigning a new list here would
     * leave the adapter showing the old one.
     */
    private List<Client> clients = new ArrayList();
    private ClientListAdapter4 clientAdapter;
    private TextView switchTipsText;
    private TextView wifiSwitchText;
    private RouterListView routerListView;
    private RelativeLayout titleBar;
    private RelativeLayout headerLayout;
    private RelativeLayout routerListContainer;
    private RelativeLayout footLayout;
    private RelativeLayout newsAndSignInLayout;
    private RelativeLayout signInTreasureLayout;
    private ImageView signInTipIcon;
    private RelativeLayout satLayout;
    private TextView satNameText;
    private TextView satText;

    /**
     * Holds the list most recently passed to onSatRoutersLoaded. RouterRenameEvent patches only
     * element 0 and redraws the card from it.
     */
    private List<SatRouterListModel.SatRouterInfo> satRouters = new ArrayList<>();
    /**
     * Stays true until the first connection result or the first null current router. While it is
     * true, those paths also run checkBindState. The early return in onResult for the NOROUTER
     * scene leaves it true.
     */
    private boolean firstLoad = true;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. Delayed UI work (Wi-Fi switch tips, switch results, scan handling) is
     * posted here.
     */
    private Handler handler = new Handler();
    private PollingManager routerManager;
    private Client selectedClient;
    private PopupPresenter wifiGuideHelper;
    private HomePresenter homePresenter;
    private DeviceReportPresenter reportHelper;
    private CheckInPresenter checkInPresenter;
    /**
     * Timestamp in milliseconds of the last automatic header scroll, used to throttle scrolls to
     * one per 300 ms.
     */
    private long lastScrollTime = 0;
    /**
     * Mirrors the last ActivationEvent. The scroll listener shows the floating bar again on idle
     * only while this is true.
     */
    private boolean showFloatBar = false;

    /**
     * Set from the hidden-module entry whose status is 0. It decides whether the news header views
     * are hidden.
     */
    private boolean newsEnabled = false;
    /**
     * Guards against a second check-in request while one is pending. showToast, onBack and
     * showMessage clear it.
     */
    private boolean signInRunning = false;
    private String newsUrl = "https://routerfile.example\u200b/apph5/information.html";
    private List<ArticleInfo> newsList = new ArrayList<>();
    private List<ArticleInfo> alertList = new ArrayList<>();
    private DragFloatActionBar mFloatActionBar;
    private int cardHeight;
    private RelativeLayout quarinorNewsLayout;
    private ViewFlipper newsFlipper;
    private ViewFlipper alertsFlipper;
    private ImageView quarinorInfoIcon;
    private View bottomBackground;
    private BackupManager storageManager;
    /**
     * Last code received in a CodeEvent. It starts at 0, so a first event with code 0 is not
     * reported.
     */
    private int extenderState;

    /**
     * bannerShown records that the header module settings were loaded (or failed) with news or
     * sign-in turned on. popupShown makes sure the login-flow check below runs at most once per
     * fragment instance.
     */
    private boolean bannerShown = false;
    private boolean popupShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the home layout without attaching it. initView, inherited from BaseFragment,
        // finishes the setup and returns the view that is used.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        // The analytics event is logged each time the views are bound, that is, once per view
        // creation.
        super.bindViews(view);
        UMengUtils.logEvent(getActivity(), "MAIN_HOMEPAGE_SHOW");
        clientListView = view.findViewById(R.id.lv_client_list);
        emptyText = view.findViewById(R.id.tv_empty);
        emptyIcon = view.findViewById(R.id.iv_empty);
        bottomBackground = view.findViewById(R.id.bg_bottom);
        // Head and foot views must be bound first: attach below uses routerStatusLayout, which
        // initHeadViews finds.
        initHeadViews(view);
        initFootViews(view);
        routerStatusHelper = new RouterStatusPage();
        routerStatusHelper.attach(routerStatusLayout);

        // The adapter reads the shared clients list directly, so later updates only need
        // notifyDataSetChanged.
        clientAdapter = new ClientListAdapter4(getActivity(), clients);
        clientListView.setAdapter(clientAdapter);
        // Pull-to-refresh callbacks from the list arrive in onRefresh3.
        clientListView.setXListViewListener(this);
        mFloatActionBar = (DragFloatActionBar) view.findViewById(R.id.fab);
        mFloatActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records position 3 in the session before dispatching the "FUNC_1" function, so
                // the dispatched code can read where the request came from.
                RouterSession.getInstance().setPosition(3);
                FunctionDispatcher functionDispatcher = new FunctionDispatcher(getContext());
                functionDispatcher.dispatchFunction("FUNC_1");
            }
        });
        // Places the floating bar once the header has been laid out; see updateFabPosition.
        updateFabPosition();
    }

    private void initHeadViews(View v) {
        View headView = v.findViewById(R.id.layout_home_head);
        routerStatusLayout = headView.findViewById(R.id.ll_router_status);
        addDeviceIcon = headView.findViewById(R.id.iv_add_device);
        wlanGuideView = headView.findViewById(R.id.wgv);

        newsAndSignInLayout = headView.findViewById(R.id.rl_news_and_sign_in);
        quarinorNewsLayout = headView.findViewById(R.id.rl_quarinor_news_root);
        quarinorInfoIcon = headView.findViewById(R.id.iv_quarinor_info_icon);
        signInTreasureLayout = headView.findViewById(R.id.rl_sign_in_for_treasure);
        newsFlipper = headView.findViewById(R.id.vf_news_scroll);
        alertsFlipper = headView.findViewById(R.id.vf_alerts_scroll);
        signInTipIcon = headView.findViewById(R.id.iv_sign_in_for_treasure_tip);
        satLayout = headView.findViewById(R.id.rl_sat);
        satNameText = headView.findViewById(R.id.tv_sat_name);
        satText = headView.findViewById(R.id.tv_sat);
        // The sign-in tip icon comes from a local mipmap resource through the image loader, with
        // -1 passed as the placeholder argument.
        ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(), R.mipmap.icon_sign_in_for_treasure_tip, signInTipIcon, -1);
        // The check-in presenter reports back through this fragment's showToast, onBack,
        // showMessage and showTitle methods.
        checkInPresenter = new CheckInPresenter(this);
        quarinorNewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.logEvent(getActivity(), "HOMEPAGE_PHI_INFO_CLICK");
                // newsUrl starts with a built-in address and is replaced by the URL of the
                // matching hidden-module entry once one is loaded.
                WebViewUtils2.openUrl(getActivity(), newsUrl, "小新资讯");
            }
        });
        signInTreasureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.logEvent(getActivity(), "HOMEPAGE_SIGN_CLICK");
                // Only the first tap starts a check-in. Further taps are ignored until a result
                // handler clears signInRunning.
                if (!signInRunning) {
                    signInRunning = true;
                    checkInPresenter.checkIn("https://routerfile.example/apph5/signlotto.html\u200b");
                }
            }
        });
        addDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMengUtils.logEvent(getContext(), "HOMEPAGE_NEW_DEVICE_CLICK");
                // The "OPEN_WIFI_IN_HOME_ACTION" key passed here is the same WifiPrefs flag that
                // onResult(String, String) checks. The Wi-Fi state results for this tap therefore
                // reach that method, and it opens the first-config screen with the "HomeBanner"
                // source.
                LocationPermissionManager.getInstance().checkWifiThenProceed(
                        getContext(), HomeFragment.this, HomeFragment.this, "OPEN_WIFI_IN_HOME_ACTION", "HomeBanner");
            }
        });
        satLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDelegateActivity(167);
            }
        });

        // Both tickers use the same animation pair, so each new item enters from below and the old
        // one leaves at the top.
        newsFlipper.setInAnimation(getActivity(), R.anim.enter_from_down);
        newsFlipper.setOutAnimation(getActivity(), R.anim.exit_from_top);
        alertsFlipper.setInAnimation(getActivity(), R.anim.enter_from_down);
        alertsFlipper.setOutAnimation(getActivity(), R.anim.exit_from_top);
        // CloudBindManager is a singleton. Giving it the current activity here lets its bind
        // checks and dialogs, started later from this fragment, use that activity.
        CloudBindManager.getInstance().setContext(getActivity());
        // First estimate of the empty-state position, made before the header has been measured.
        // adjustEmptyViewMarginsByHead replaces it once real heights exist.
        adjustEmptyViewMargins();
        clientListView.addHeaderViews(null);
    }

    /**
     * Waits 300 ms so that layout has placed the news and sign-in bar. It then limits the floating
     * bar to the area below that bar's bottom edge on screen. For example, with the bar's top at
     * 400 px and a height of 120 px, the interval is 520.
     */
    private void updateFabPosition() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] coordinate = new int[2];
                newsAndSignInLayout.getLocationOnScreen(coordinate);
                mFloatActionBar.setmInterval(coordinate[1] + newsAndSignInLayout.getHeight());
            }
        }, 300);
    }

    private void initFootViews(View v) {
        View footView = v.findViewById(R.id.layout_home_foot);
        footLayout = (RelativeLayout) footView;
        switchTipsText = footView.findViewById(R.id.tv_switch_tips);
        wifiSwitchText = footView.findViewById(R.id.tv_wifi_switch);

        wifiSwitchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip footer is hidden before the band switch starts, so it cannot be tapped
                // twice. The switch result comes back through onConnectSuccess or
                // onConnectFailure.
                footLayout.setVisibility(View.GONE);
                WifiSwitchHelper.switchWifiBand(HomeFragment.this.getActivity(), HomeFragment.this, HomeFragment.this);
            }
        });
    }

    /**
     * Centres the empty icon and text in the space left below a fixed-size header. Example on a
     * 1920 px screen at 3 px per dp on Lollipop or later: titleHeight is 0, 161 dp is 483 px and
     * 60 dp is 180 px, so clientListHeight is 1920 - 483 - 180 = 1257. The icon's bottom margin is
     * then 628 and the text's is (1257 - 180) / 2 = 538.
     */
    private void adjustEmptyViewMargins() {
        int screenHeight = DeviceUtils.getScreenHeight(getActivity());
        int titleHeight = 0;
        int routerGuideMargin = DeviceUtils.dpToPx(getActivity(), 161.0F);
        // Before Lollipop the status bar is subtracted as well, and a smaller 145 dp header margin
        // is used instead of 161 dp.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            titleHeight = DeviceUtils.getStatusBarHeight(getActivity());
            routerGuideMargin = DeviceUtils.dpToPx(getActivity(), 145.0F);
        }
        int clientListHeight = screenHeight - titleHeight - routerGuideMargin - DeviceUtils.dpToPx(getActivity(), 60.0F);

        //icon params
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) emptyIcon.getLayoutParams();
        iconParams.bottomMargin = clientListHeight / 2;
        emptyIcon.setLayoutParams(iconParams);

        //text params
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
        textParams.bottomMargin = (clientListHeight - DeviceUtils.dpToPx(getActivity(), 60.0F)) / 2;
        emptyText.setLayoutParams(textParams);
    }

    /**
     * Same centring as adjustEmptyViewMargins, but it uses the measured heights of the status and
     * news sections, with no status-bar term. Before the first measure pass both heights are 0, so
     * the result is the full screen minus 60 dp. With a 1920 px screen, heights of 600 and 150 px
     * and 60 dp = 180 px, clientListHeight is 990, giving margins of 495 and 405.
     */
    private void adjustEmptyViewMarginsByHead() {
        int screenHeight = DeviceUtils.getScreenHeight(getActivity());
        int routerGuideMargin = routerStatusLayout.getMeasuredHeight() + newsAndSignInLayout.getMeasuredHeight();
        int clientListHeight = screenHeight - routerGuideMargin - DeviceUtils.dpToPx(getActivity(), 60.0F);

        //icon params
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) emptyIcon.getLayoutParams();
        iconParams.bottomMargin = clientListHeight / 2;
        emptyIcon.setLayoutParams(iconParams);

        //text params
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
        textParams.bottomMargin = (clientListHeight - DeviceUtils.dpToPx(getActivity(), 60.0F)) / 2;
        emptyText.setLayoutParams(textParams);
    }

    private void refreshNewsFlippers() {
        // getLayoutInflater needs the fragment to be attached, so nothing is added once the host
        // activity is gone.
        if (getActivity() == null) {
            return;
        }
        // 刷新资讯
        for (ArticleInfo articleInfo : newsList) {
            View view = getLayoutInflater().inflate(R.layout.item_quarinor_news_list, null);
            TextView news_title = view.findViewById(R.id.tv_news_title);
            news_title.setText(articleInfo.getArticle());
            newsFlipper.addView(view);
        }
        // 刷新快讯消息
        for (ArticleInfo articleInfo : alertList) {
            View view = getLayoutInflater().inflate(R.layout.item_quarinor_news_list, null);
            TextView news_title = view.findViewById(R.id.tv_news_title);
            news_title.setText(articleInfo.getArticle());
            alertsFlipper.addView(view);
        }
        // A flipper with a single item is left still. Only two or more items start flipping.
        if (newsList.size() > 1) {
            newsFlipper.startFlipping();
        }
        if (alertList.size() > 1) {
            alertsFlipper.startFlipping();
        }
    }

    private void layoutHeadAndFab() {
        int screenHeight = DeviceUtils.getScreenHeight(getActivity());
        DeviceUtils.getScreenWidth(getActivity());
        int footHeight = DeviceUtils.dpToPx(getActivity(), 60.0F);
        int titleBarHeight = DeviceUtils.dpToPx(getActivity(), 40.0F);
        int blankHeight = DeviceUtils.dpToPx(getActivity(), 60.0F);
        int titleHeight = DeviceUtils.getStatusBarHeight(getActivity());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            titleHeight = 0;
        }
        cardHeight = (int) (0.25F * (screenHeight - blankHeight - footHeight - titleBarHeight - titleHeight));
        int mainHeight = (int) (0.75F * (screenHeight - blankHeight - footHeight - titleBarHeight - titleHeight));

        //router guide params
        LinearLayout.LayoutParams guideParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        guideParams.height = cardHeight;
        headerLayout.setLayoutParams(guideParams);
        //wlan Guide view params
        LinearLayout.LayoutParams guideViewParams = (LinearLayout.LayoutParams) wlanGuideView.getLayoutParams();
        guideViewParams.height = mainHeight;
        wlanGuideView.setLayoutParams(guideViewParams);

        //icon params
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) emptyIcon.getLayoutParams();
        iconParams.bottomMargin = mainHeight / 2;
        emptyIcon.setLayoutParams(iconParams);

        //text params
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
        textParams.bottomMargin = (mainHeight - DeviceUtils.dpToPx(getActivity(), 60.0F)) / 2;
        emptyText.setLayoutParams(textParams);
        // bg params
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bottomBackground.getLayoutParams();
        bgParams.height = screenHeight - titleHeight - footHeight - titleBarHeight - cardHeight + blankHeight;
        bgParams.topMargin = titleHeight + footHeight + cardHeight;
        bottomBackground.setLayoutParams(bgParams);
        bottomBackground.setBackgroundColor(getResources().getColor(com.quarinor.communitynative.R.color.gray));
        bottomBackground.setAlpha(0f);

    }

    @Override
    protected void initData() {
        super.initData();
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // a previous initData already did it. onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Kept for the AutoBackupDueEvent handler, which checks isRunning before scheduling a
        // backup.
        storageManager = BackupManager.getInstance(getContext());

        wifiSwitchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                footLayout.setVisibility(View.GONE);
                WifiSwitchHelper.switchWifiBand(HomeFragment.this.getActivity(), HomeFragment.this, HomeFragment.this);
            }
        });

        // Polling starts at the end of initData and stops in onDestroy. onCurrentRouterChanged
        // hides it during a reconnect and onClientsLoaded shows it again.
        routerManager = PollingManager.getInstance();

        homePresenter = new HomePresenter(this, this);
        reportHelper = new DeviceReportPresenter(this, this);
        // Router picks made in the status header reach onCurrentRouterChanged.
        routerStatusHelper.setCurrentRouterListener(this);

        routerStatusHelper.setListClickListener(new RouterListView.OnListClickListener() {
            @Override
            public void onPopupVisibilityChanged(boolean visible) {
            }
        });
        // Shows the loading scene before anything is fetched, so the guide view never shows a
        // stale state while routers load.
        updateLoadingIndicator(WlanGuideView.Scene.LOADING, ZLApplication.getInstance().getString(R.string.loading));
        // Clears any session left over from an earlier run before the router list is loaded.
        // Results come back through the RouterListCallback methods onCurrentRouter and onRouters.
        RouterSession.getInstance().reset();
        CloudRouterManager2.getInstance().loadRouters(this);
        clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClientItemClick(position);
            }
        });
        clientListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll movement hides the floating bar. On idle it comes back and is
                // repositioned, but only while the last ActivationEvent turned it on.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (showFloatBar) {
                        mFloatActionBar.setVisibility(View.VISIBLE);
                        updateFabPosition();
                    }
                } else {
                    mFloatActionBar.setVisibility(View.GONE);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        wlanGuideView.setWifiGuideRefreshListener(new SceneCallback() {
            @Override
            public void onSceneChanged(WlanGuideView.Scene scene) {
                // Every scene change in the guide view is handled by onSceneChanged2, which
                // decides what to reload.
                onSceneChanged2(scene);
            }
        });
        wlanGuideView.setWifiGuideSettingListener(new StartEndAltCallback() {
            @Override
            public void onOpenWifiSettings() {
                // Opens the system Wi-Fi settings through the standard settings action.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }

            @Override
            public void onEnd() {
                // With a ready session it opens the DelegateActivity page for request 251 and
                // marks the entry page. Otherwise it re-runs the router login check without
                // auto-login.
                if (RouterSession.getInstance().isReady()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("enterPage", "HOME_FRAGMENT");
                    ActivityLauncher.getInstance().startActivityWithBundle(getActivity(), DelegateActivity.class, 251, bundle);
                } else {
                    RouterLoginFlow flow = RouterLoginFlow.getInstance(getActivity());
                    flow.setAutoLogin(false);
                    flow.checkRouterState();
                }
            }
        });

        // Starts the shared polling with false as its argument. Because routerManager is a
        // singleton, onDestroy stopping it affects every other user of it too.
        routerManager.startPolling(false);
        wifiGuideHelper = new PopupPresenter(this);
        // Registers for the Wi-Fi state strings that arrive in onResult(String, String).
        WifiNetworkManager.getInstance().addStringListener(this);
        // These two requests load the hidden-module settings and the articles that drive the news
        // and sign-in header.
        homePresenter.loadHiddenModuleInfo();
        homePresenter.loadArticle();
    }

    /**
     * Reports the on-screen position and size of the sign-in area in an ArrayPairEvent tagged 1,
     * but only while the sign-in preference is false. Global layout fires on every layout pass, so
     * the listener removes itself only after a pass gives a non-negative position. When the
     * preference is true, the listener stays registered but does nothing.
     */
    private void addLayoutListener(final View view) {
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!AppPreferences.getInstance().isSignInForTreasure()) {
                        int[] location = new int[2];
                        int[] size = new int[2];
                        // Before API 21 the status bar height is added to the y position. For
                        // example, a view at y 300 with a 72 px status bar is reported at 372.
                        int statusBarHeight = Build.VERSION.SDK_INT < 21 ? DeviceUtils.getStatusBarHeight(getActivity()) : 0;
                        signInTreasureLayout.getLocationOnScreen(location);
                        location[1] = statusBarHeight + location[1];
                        size[0] = signInTreasureLayout.getMeasuredWidth();
                        size[1] = signInTreasureLayout.getMeasuredHeight();
                        // 等控件位置确定后再通知，并移除监听
                        if (location[0] >= 0 && location[1] >= 0) {
                            EventBus.getDefault().post(new ArrayPairEvent(1, location, size));
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Every scene change first shows the loading scene. NOROUTER restarts from scratch, LOADFAIL
     * retries the connection to the current router, and CLIENTFAIL only reloads the device list.
     * Any other scene is left on the loading indicator.
     */
    private void onSceneChanged2(WlanGuideView.Scene scene) {
        updateLoadingIndicator(WlanGuideView.Scene.LOADING, ZLApplication.getInstance().getString(R.string.loading));
        if (scene == WlanGuideView.Scene.NOROUTER) {
            resetToStartup();
        } else if (scene == WlanGuideView.Scene.LOADFAIL) {
            // 同步等待
            EventBus.getDefault().post(new WifiInfoLoadStateChangedEvent(WifiInfoLoadStateChangedEvent.State.WAITING));
            updateLoadStep(10);
            // The extender check decides which host the session uses before connecting. A
            // non-repeater uses the phone's local IP, and a repeater uses a fixed host name.
            // Either way the connection result comes back to onResult(RouterConnState).
            DomainInterceptManager.getInstance().checkExtenderSsid(new DomainInterceptManager.DomainInterceptCallback() {
                @Override
                public void onNotRepeater() {
                    RouterSession.getInstance().setRouterHost(DeviceUtils.getLocalIp());
                    RouterConnManager.getInstance().connectRouter(RouterSession.getInstance().getCurrentRouter(), HomeFragment.this);
                }

                @Override
                public void onRepeater() {
                    RouterSession.getInstance().setRouterHost("e.example");
                    RouterConnManager.getInstance().connectRouter(RouterSession.getInstance().getCurrentRouter(), HomeFragment.this);
                }
            });
        } else if (scene == WlanGuideView.Scene.CLIENTFAIL) {
            homePresenter.refreshDeviceList();
        }
    }

    /**
     * Step 10 is passed when a connection starts, 11 after a successful connection, 12 on failure
     * and 13 when the ping finishes. Every step except 10 also re-centres the empty views from the
     * measured header heights.
     */
    private void updateLoadStep(int step) {
        if (10 != step) {
            adjustEmptyViewMarginsByHead();
        }
        routerStatusHelper.onRouterTypeChanged(step);
    }


    private void autoScrollHead() {
        if (clientListView.getFirstVisiblePosition() == 0 && routerListView.getVisibility() != View.VISIBLE) {
            routerListContainer.setVisibility(View.VISIBLE);
            routerListView.setRoutersWithCurrent(routerStatusHelper.getRouters(), routerStatusHelper.getCurrentRouterName());
        }
        int currentImg2RootTop = ViewUtils.getLocationY(headerLayout);
        int test = 0;
        test = clientAdapter.getCount() > 0 ? (DeviceUtils.getScreenHeight(getActivity())) / DeviceUtils.dpToPx(getActivity(), 60.0F) : test;
        if (!clientListView.isTouching() && clientAdapter.getCount() > 0 && clientAdapter.getCount() >= test &&
                (System.currentTimeMillis() - lastScrollTime >= 300)) {
            lastScrollTime = System.currentTimeMillis();
            final int distance;
            if (currentImg2RootTop < titleBar.getHeight() / 2 && currentImg2RootTop > (routerListContainer.getHeight() - headerLayout.getHeight())) {
                distance = -routerListContainer.getHeight() + headerLayout.getHeight() + currentImg2RootTop;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clientListView.smoothScrollBy(distance, 200);
                    }
                }, 50);

            } else if (currentImg2RootTop >= titleBar.getHeight() / 2) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clientListView.smoothScrollToPositionFromTop(0, 0, 200);
                    }
                }, 50);
            }
        }
    }

    private void syncHeadOnScroll() {
        int currentImg2RootTop = ViewUtils.getLocationY(headerLayout) - DeviceUtils.getStatusBarHeight(getActivity());
        routerStatusHelper.updateScrollAlpha(currentImg2RootTop);
        int dpHeight = DeviceUtils.dpToPx(getActivity(), 48.0F);
        if (currentImg2RootTop + (headerLayout.getHeight() - dpHeight) > 0 && 0 == clientListView.getFirstVisiblePosition()) {
            routerListContainer.setVisibility(View.GONE);
            StatusBarUtils.applyStatusBarMode(getActivity(), false);
        } else {
            routerListContainer.setVisibility(View.VISIBLE);
            routerListView.setRoutersWithCurrent(routerStatusHelper.getRouters(), routerStatusHelper.getCurrentRouterName());
            StatusBarUtils.applyStatusBarMode(getActivity(), true);
        }
    }

    /**
     * Position 0 is skipped and clients are read at position - 1, because the first row of this
     * list view is not a client.
     */
    private void onClientItemClick(int position) {

        if (position - 1 >= 0) {
            if (RouterSession.getInstance().isReady()) {
                selectedClient = clients.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("client", selectedClient);
                // clientType is 1 only when Wi-Fi info exists, it supports a whitelist and the
                // session status is ON. Every other case, including missing Wi-Fi info, sends 0.
                if ((RouterSession.getInstance().getWifiInfo() != null &&
                        RouterSession.getInstance().getWifiInfo().isSupportWhiteList() &&
                        RouterSession.getInstance().getStatus() == Status.ON)) {
                    bundle.putInt("clientType", 1);
                } else {
                    bundle.putInt("clientType", 0);
                }
                // Request code 131 opens the client detail page with the selected client
                // serialized into the bundle.
                ActivityLauncher.getInstance().startActivityWithBundle(getActivity(), DelegateActivity.class, 131, bundle);
            } else {
                RouterLoginFlow flow = RouterLoginFlow.getInstance(getActivity());
                flow.setAutoLogin(false);
                flow.checkRouterState();
            }
        }
    }

    private void setContentTopMargin(int topMargin) {
        RelativeLayout.LayoutParams blurViewRelParams = (RelativeLayout.LayoutParams) bottomBackground.getLayoutParams();
        blurViewRelParams.topMargin = topMargin;
        blurViewRelParams.height = DeviceUtils.getScreenHeight(getActivity()) - topMargin;
        bottomBackground.setLayoutParams(blurViewRelParams);
        bottomBackground.setBackgroundColor(getResources().getColor(com.quarinor.communitynative.R.color.gray));
    }

    private void updateLoadingIndicator(WlanGuideView.Scene scene, String message) {
        wlanGuideView.setlayoutBaseOnScene(scene, message);
    }

    @Override
    public void onCurrentRouter(CloudBindRouterListGetModel.Router currentRouter, List<CloudBindRouterListGetModel.Router> routers) {
        // MACs of the current router and all bound routers are collected before the header shows
        // them, so later uploads include them.
        RouterMacCollector.getInstance().collectMacs(currentRouter, routers);
        routerStatusHelper.setRouterData(currentRouter, routers);
    }

    @Override
    public void onRouters(List<CloudBindRouterListGetModel.Router> routers) {
        // Same as onCurrentRouter but without a current router, so only the list is collected and
        // refreshed.
        RouterMacCollector.getInstance().collectMacs(null, routers);
        routerStatusHelper.updateRouterList(routers);
    }

    @Override
    public void onCurrentRouterChanged(CloudBindRouterListGetModel.Router router) {
        routerStatusHelper.setRouter(router);
        // Polling is enabled whether or not a router is present.
        PollingManager.getInstance().setEnabled(true);
        // No router: on the first load the bind state is checked, the header collapses, the guide
        // view asks the user to join the router's Wi-Fi, and listeners get a FAIL state. The
        // satellite card is hidden.
        if (router == null) {
            if (firstLoad) {
                checkBindState();
            }
            routerStatusHelper.collapse();
            routerStatusHelper.showRouterList(false);
            updateLoadingIndicator(WlanGuideView.Scene.NOROUTER, ZLApplication.getInstance().getString(R.string.please_connect_quarinor_wifi));
            firstLoad = false;
            EventBus.getDefault().post(new VisibleEvent(false));
            // 无路由器显示逻辑
            EventBus.getDefault().post(new WifiInfoLoadStateChangedEvent(WifiInfoLoadStateChangedEvent.State.FAIL));
            // 清理卫星路由
            satLayout.setVisibility(View.GONE);
        } else {

            FileLogger.verbose("loading name mac", RouterSession.getInstance().getRouterMac() + ":" + router.getMacAdd());

            routerStatusHelper.showRouterList(true);
            // A router whose MAC differs from the session's needs a full reconnect. A router with
            // the same MAC only replaces the session's router object, so the same router picked
            // again does not reload anything.
            if (!router.getMacAdd().equals(RouterSession.getInstance().getRouterMac())) {
                // 连接中
                emptyText.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.GONE);
                routerStatusHelper.collapse();
                // Polling is hidden during the reconnect. onClientsLoaded shows it again once a
                // device list arrives.
                routerManager.setVisible(false);
                // setCurrentRouter comes after reset, so the newly chosen router is the one left
                // in the session.
                RouterSession.getInstance().reset();
                RouterSession.getInstance().setCurrentRouter(router);

                updateLoadStep(10);
                FileLogger.verbose("loading", "loading---");
                updateLoadingIndicator(WlanGuideView.Scene.LOADING, ZLApplication.getInstance().getString(R.string.loading));
                // The old router's clients are cleared before connecting, so they are not shown
                // under the new router.
                clients.clear();
                clientAdapter.notifyDataSetChanged();
                // 清理卫星路由
                satLayout.setVisibility(View.GONE);
                // 尝试本地连接
                RouterConnManager.getInstance().connectRouter(router, this);
            } else {
                RouterSession.getInstance().setCurrentRouter(router);
            }
        }
    }

    @Override
    public void onResult(RouterConnManager.RouterConnState routerConnState) {
        // A null state means the connection failed. If the guide view already shows NOROUTER, the
        // method returns early, and firstLoad is not cleared.
        if (routerConnState == null) {
            if (WlanGuideView.Scene.NOROUTER == wlanGuideView.getCurrentScene()) {
                // 无路由器
                return;
            }
            EventBus.getDefault().post(new WifiInfoLoadStateChangedEvent(WifiInfoLoadStateChangedEvent.State.FAIL));
            FileLogger.verbose("!!loadFinish", "----------");
            AppDataReporter.reportAppData(false);
            updateLoadStep(12);
            updateLoadingIndicator(WlanGuideView.Scene.LOADFAIL, ZLApplication.getInstance().getString(R.string.connect_router_fail));
            routerStatusHelper.setLoading(false);
            if (firstLoad) {
                checkBindState();
            }
            EventBus.getDefault().post(new VisibleEvent(false));
        } else {
            String terminalMac = AppPreferences.getInstance().getTerminalMac();
            // The stored terminal MAC is replaced when it is empty, all zeros or
            // 02:00:00:00:00:00, the fixed value Android reports when the real Wi-Fi MAC is
            // hidden.
            if (terminalMac.isEmpty() || "00:00:00:00:00:00".equals(terminalMac)
                    || "02:00:00:00:00:00".equals(terminalMac)) {
                AppPreferences.getInstance().setTerminalMac(routerConnState.getWifiInfo().getAPPMAC());
            }
            // Login data goes into the session before anything below reads session state such as
            // the device type or ready flag.
            RouterSession.getInstance().applyLoginData(routerConnState);

            EventBus.getDefault().post(new WifiInfoLoadStateChangedEvent(WifiInfoLoadStateChangedEvent.State.SUCCESS));
            updateLoadStep(11);
            // Progress marks the router as reachable in the header. Finishing clears that mark and
            // moves the load step to 13.
            NetworkPinger.getInstance().ping(new ThreeStepCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress() {
                    routerStatusHelper.setPingResult(true);
                }

                @Override
                public void onFinish() {
                    routerStatusHelper.setPingResult(false);
                    updateLoadStep(13);
                }
            });

            // 刷新连接的客户端列表
            homePresenter.refreshDeviceList();
            routerStatusHelper.onRouterTypeChanged(11);
            // A repeater shows the extender light scene instead of a client list, and the refresh
            // and loading indicators are stopped.
            if (RouterSession.getInstance().isDeviceType("repeater")) {
                updateLoadingIndicator(WlanGuideView.Scene.EXTENDER_LIGHT_STATE, "");
                clientListView.stopRefresh();
                routerStatusHelper.setLoading(false);
            } else {
                homePresenter.refreshDeviceList();
            }
            // 更新卫星路由
            if (routerConnState.getWifiInfo() != null && routerConnState.getWifiInfo().isSupportRe()) {
                homePresenter.subscribeBindRouters();
                homePresenter.loadSatRouters();
            }

            homePresenter.checkFirmwareUpgrade(routerConnState.getWifiInfo());

            // The condition reduces to: sign-in preference true, or banner shown and no exit
            // pending. The login check then runs without auto-login.
            if (AppPreferences.getInstance().isSignInForTreasure() || (!AppPreferences.getInstance().isSignInForTreasure()
                    && bannerShown && !RouterSession.getInstance().isPendingExit())) {
                RouterLoginFlow flow = RouterLoginFlow.getInstance(getActivity());
                flow.setAutoLogin(false);
                flow.checkRouterState();
            }

            String macs = RouterMacCollector.getInstance().getMacs();
            // MACs go out only when shouldUploadMacs allows it. This path tags the upload "1", and
            // the RouterLoginSuccessEvent handler tags it "2".
            if (reportHelper.shouldUploadMacs(macs)) {
                reportHelper.uploadMacs(macs, "1");
            }
            // The band-switch tip is checked 3 s later, and only if the session is still ready,
            // not in local mode and not updating at that moment.
            if (AppPreferences.getInstance().isPermitWifiSwitch()) {
                // 根据信号强度提示切换频段
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (RouterSession.getInstance().isReady() && !RouterSession.getInstance().isLocalMode()
                                && !RouterSession.getInstance().isUpdating()) {
                            int level = WifiUtils.getSignalLevel(getActivity());
                            showWifiSwitchTip(level);
                        }
                    }
                }, 3000);
            }
        }
        firstLoad = false;
    }

    private void showWifiSwitchTip(int level) {
        // Signal levels 0, 1 and 3 hide the tip. Level 2 shows the 2.4 GHz text and level 4 or
        // above the 5 GHz text, provided both bands are on and a switch is possible.
        if (level == 3 || level < 2) {
            footLayout.setVisibility(View.GONE);
        } else {
            if (WifiSwitchManager.getInstance().isBothBandsOn()
                    && WifiSwitchManager.getInstance().canSwitchWifi(ZLApplication.getInstance().getApplicationContext(), level)) {
                footLayout.setVisibility(View.VISIBLE);
                if (level >= 4) {
                    switchTipsText.setText(R.string.wifi_switch_5G_tips);
                } else {
                    switchTipsText.setText(R.string.wifi_switch_24G_tips);
                }
                // Showing the tip clears the permission flag, so it appears at most once until
                // something sets the flag again. It hides itself after 5 s.
                AppPreferences.getInstance().setPermitWifiSwitch(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onPopupOpening() {
        homePresenter.refreshDeviceList();
    }

    @Override
    public void onLoadingRequired() {
        DeviceUtils.showToast(getActivity(), "请稍候重试");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//回到主线程
    public void onEventMainThread(RouterRefreshEvent event) {
        // Reconnects to the session's current router if there is one. Without one it falls back to
        // a full restart through resetToStartup.
        updateLoadingIndicator(WlanGuideView.Scene.LOADING, ZLApplication.getInstance().getString(R.string.loading));
        // 同步等待
        EventBus.getDefault().post(new WifiInfoLoadStateChangedEvent(WifiInfoLoadStateChangedEvent.State.WAITING));
        // 有当前路由器则进行连接，否则进行默认引导
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        if (router != null) {
            RouterConnManager.getInstance().connectRouter(router, this);
            updateLoadStep(10);
        } else {
            // 设置状态无路由器 ,重新检测默认值
            resetToStartup();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SpeedEvent event) {
        // The speed update is posted to the handler, so it runs on a later pass of the main loop
        // rather than inside event delivery.
        handler.post(new Runnable() {
            @Override
            public void run() {
                routerStatusHelper.updateSpeed(event.getUpload(), event.getDownload());
            }
        });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ClientListEvent event) {
        // The event's list is copied before it is split by status, so the sorting never changes
        // the list held by the event.
        final List<Client> clientList = new ArrayList<>();
        clientList.addAll(event.getClients());
        ClientListManager.getInstance().splitByStatus(clientList);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A true flag replaces the displayed clients and speeds, with the first rate
                // string going to the upload argument and the second to download. A false flag
                // changes the view only when the router is not locked and the list is empty; then
                // it shows the load-failure scene and hides the empty hint.
                if (event.getFlag()) {
                    String[] rates = homePresenter.sumRates(clientList);
                    routerStatusHelper.updateSpeed(Long.parseLong(rates[0]), Long.parseLong(rates[1]));
                    clients.clear();
                    clients.addAll(clientList);
                    clientAdapter.notifyDataSetChanged();
                    // 显示空提示
                    emptyText.setVisibility(clients.size() == 0 ? View.VISIBLE : View.GONE);
                    emptyIcon.setVisibility(clients.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    if (!RouterSession.getInstance().isRouterLocked() && clientList.size() == 0) {
                        updateLoadingIndicator(WlanGuideView.Scene.LOADFAIL, ZLApplication.getInstance().getString(R.string.load_devices_fail));
                        emptyText.setVisibility(View.GONE);
                        emptyIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientEvent event) {
        final boolean flag = event.getFlag();
        Client client = event.getClient();
        List<Client> clientList = new ArrayList<>();
        // A true flag appends the client. A false flag rebuilds the list, swapping in the event's
        // client wherever the MAC matches and keeping order. A client whose MAC is not in the list
        // is not added.
        if (flag) {
            clients.add(client);
        } else {
            for (int i = 0; i < clients.size(); i++) {
                if (clients.get(i).getMAC().equals(client.getMAC())) {
                    clientList.add(i, client);
                } else {
                    clientList.add(i, clients.get(i));
                }
            }
            clients.clear();
            clients.addAll(clientList);
        }
        ClientListManager.getInstance().splitByStatus(clients);
        String[] rates = homePresenter.sumRates(clientList);
        routerStatusHelper.updateSpeed(Long.parseLong(rates[0]), Long.parseLong(rates[1]));
        // The adapter is set again before the notify, which makes the list view rebuild its rows
        // from the updated list.
        clientListView.setAdapter(clientAdapter);
        clientAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterListUpdateEvent event) {
        List<CloudBindRouterListGetModel.Router> routers = event.getRouters();
        routerStatusHelper.updateRouterList(routers);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OptionEvent event) {
        resetToStartup();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientHolderEvent event) {
        if (null != event.getClient()) {
            homePresenter.refreshDeviceList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TextEvent event) {
        // Waits 2 s before the extender check. Each callback then posts handleScanResult to the
        // handler, so it runs on the handler's looper whichever thread the callback comes from.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DomainInterceptManager.getInstance().checkExtenderSsid(new DomainInterceptManager.DomainInterceptCallback() {
                    @Override
                    public void onNotRepeater() {
                        RouterSession.getInstance().setRouterHost(DeviceUtils.getLocalIp());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleScanResult(event);
                            }
                        });
                    }

                    @Override
                    public void onRepeater() {
                        RouterSession.getInstance().setRouterHost("e.example");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleScanResult(event);
                            }
                        });
                    }
                });
            }
        }, 2000);
    }

    /**
     * On failure only a "ROUTER_SCAN" request answers, with an empty BoundRouterEvent. On success
     * a local router is built from the state. "ROUTER_SCAN" loads it and broadcasts it, and any
     * other text only sets it as the local router.
     */
    private void handleScanResult(final TextEvent event) {
        RouterConnManager.getInstance().connectRouterDelayed(new RouterConnManager.ConnectCallback() {
            @Override
            public void onResult(RouterConnManager.RouterConnState state) {
                if (state == null) {
                    if ("ROUTER_SCAN".equals(event.getText())) {
                        EventBus.getDefault().post(new BoundRouterEvent(null));
                    }
                } else {
                    CloudBindRouterListGetModel.Router router = RouterConnManager.getInstance().buildLocalRouter(state);
                    if ("ROUTER_SCAN".equals(event.getText())) {
                        routerStatusHelper.setAndLoadLocalRouter(router);
                        EventBus.getDefault().post(new BoundRouterEvent(router));
                    } else {
                        FileLogger.verbose("extenderWifi", "mRouterStatusViewHelper.setLocalRouter(router)");
                        routerStatusHelper.setLocalRouter(router);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstConfigWifiDisconnectedEvent event) {
        FileLogger.verbose("extenderWifi", "mRouterStatusViewHelper.wifiDisconnect()");
        routerStatusHelper.startRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectEvent event) {
        // Clears the list and hides the empty hint, so only the connection-failure scene remains
        // visible.
        clients.clear();
        clientAdapter.notifyDataSetChanged();
        emptyIcon.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        updateLoadStep(12);
        updateLoadingIndicator(WlanGuideView.Scene.LOADFAIL, ZLApplication.getInstance().getString(R.string.connect_router_fail));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterListEvent event) {
        // The event's routers are copied so the header owns its own list.
        List<CloudBindRouterListGetModel.Router> routers = new ArrayList<CloudBindRouterListGetModel.Router>();
        routers.addAll(event.getRouters());

        routerStatusHelper.updateRouterList(routers);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoteEvent event) {
        // Runs only for a signed-in cloud account and this exact note. The per-router, per-user
        // device flag is set before the dialog is shown, so each router shows the bind dialog at
        // most once for each account.
        if (AppPreferences.getInstance().isCloudLoggedIn() && "UNBINDOTHERACCOUNT".equals(event.getNote())) {
            String mac = RouterSession.getInstance().getRouterMac();
            if (!AppPreferences.getInstance().isDeviceFlagSet(mac, AppPreferences.getInstance().getCloudUsername())) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null && activity.isMainPage()) {
                    AppPreferences.getInstance().setDeviceFlag(mac, AppPreferences.getInstance().getCloudUsername());
                    if (getActivity() != null) {
                        // The static bindDialogShown flag is later read by the BindCheckEvent
                        // handler to hold back other popups.
                        CloudBindManager.bindDialogShown = true;
                        DialogManager.getInstance().showAlertDialogWithResId(getActivity(), R.string.bind_title,
                                RouterSession.getInstance().isExtension() ? R.string.extension_bind_tip : R.string.bind_tip, new BindDialog.BindDialogListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onSure() {
                                        // Confirming binds the router through CloudBindManager
                                        // with true as its argument. Cancelling does nothing.
                                        CloudBindManager.getInstance().bind(true);
                                    }
                                });
                    }
                } else {
                    // 不是主页面
                    RouterSession.getInstance().setHasNetwork(true);
                }
            }
            routerStatusHelper.stopRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActiveEvent activeEvent) {
        routerStatusHelper.setPingResult(activeEvent.getActive());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VisibleEvent visibleEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TagEvent tagEvent) {
        final String name = tagEvent.getTag();
        routerStatusHelper.setCurrentName(name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReloadRouterEvent reloadRouterEvent) {
        checkBindState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindCheckEvent bindCheckEvent) {
        // Acts only while the home tab is showing. Popups load only after a Wi-Fi change and when
        // no bind dialog has been shown, and the first-launch flag is cleared either way.
        if (isLoggedIn()) {
            if (RouterSession.getInstance().isWifiChanged() && !CloudBindManager.bindDialogShown) {
                wifiGuideHelper.loadPopups();
            }
            RouterSession.getInstance().setFirstLaunch(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterLoginSuccessEvent event) {
        // The current router's MAC is appended before the list is read, so the upload includes it.
        RouterMacCollector.getInstance().appendCurrentRouterMac();
        String macs = RouterMacCollector.getInstance().getMacs();
        if (reportHelper.shouldUploadMacs(macs)) {
            reportHelper.uploadMacs(macs, "2");
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TabClickEvent event) {
        // The bind check on a tab click needs both the home page showing and router info already
        // in the session.
        if (DeviceTypeManager.getInstance().isHomePage() && null != RouterSession.getInstance().getRouterInfo()) {
            checkBindState();
        }

    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread. A backup is
     * scheduled only if the router supports storage management and none is running.
     */
    @Subscribe
    public void onEventMainThread(AutoBackupDueEvent event) {
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportStorageManage()
                && !storageManager.isRunning()) {
            storageManager.scheduleAutoBackup(getContext());
        }
    }

    @Subscribe
    public void onEventMainThread(final CodeEvent event) {
        // Reports only changes. Starting from 0, codes 2, 2, 1 report 2 and then 1.
        if (extenderState != event.getCode()) {
            extenderState = event.getCode();
            homePresenter.reportFamilyDeviceAmount(extenderState);
        }
    }

    @Subscribe
    public void onEventMainThread(ActivationEvent event) {
        // Delivered on the posting thread. The stored flag is what the scroll listener uses to
        // bring the bar back after scrolling.
        showFloatBar = event.getActive();
        if (event.getActive()) {
            mFloatActionBar.setVisibility(View.VISIBLE);
            updateFabPosition();
        } else {
            mFloatActionBar.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModeEvent event) {
        // Code 1 shows the extend-failure tips. Every other code shows the connect-failure tips,
        // and both have an empty confirm action.
        if (event.getCode() == 1) {
            DialogManager.getInstance().showTipsDialog(getContext(),
                    R.string.extender_extend_fail, R.string.try_below_intro, getString(R.string.extend_again), com.quarinor.communitynative.R.string.sure, new TipsDialog.TipsClickCallback() {
                        @Override
                        public void onSure() {
                        }
                    });
        } else {
            DialogManager.getInstance().showTipsDialog(getContext(),
                    R.string.extender_connect_fail, R.string.try_below_intro, getString(R.string.restore_again), com.quarinor.communitynative.R.string.sure, new TipsDialog.TipsClickCallback() {
                        @Override
                        public void onSure() {
                        }
                    });
        }
    }


    @Subscribe
    public void onEventMainThread(SatRouterListEvent event) {
        updateSatRouterView(event.getRouters());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterRenameEvent event) {
        // Only the first satellite router is matched by MAC. A rename of any other entry is
        // ignored.
        if (satRouters.size() > 0 && satRouters.get(0).getMac().equals(event.getMac())) {
            satRouters.get(0).setAlias(event.getAlias());
            updateSatRouterView(satRouters);
        }
    }

    private void resetToStartup() {
        FileLogger.verbose("startup", "home");
        // Resets the session and clears the list before asking for routers again, so the router
        // callbacks start from an empty state. Listeners are told to wait.
        RouterSession.getInstance().reset();
        clients.clear();
        clientAdapter.notifyDataSetChanged();
        routerStatusHelper.showConnecting();
        emptyText.setVisibility(View.GONE);
        emptyIcon.setVisibility(View.GONE);
        updateLoadingIndicator(WlanGuideView.Scene.LOADING, ZLApplication.getInstance().getString(R.string.loading));
        CloudRouterManager2.getInstance().loadRouters(this);
        EventBus.getDefault().post(new WifiInfoLoadStateChangedEvent(WifiInfoLoadStateChangedEvent.State.WAITING));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming clears the login-guide flag and lets CloudBindManager act again (onPause blocks
        // it), then refreshes the device list.
        RouterLoginFlow.guideLaunched = false;
        CloudBindManager.getInstance().setBusy(false);
        homePresenter.refreshDeviceList();
        // When another tab is showing, the cloud session is marked inactive.
        if (!DeviceTypeManager.getInstance().isHomePage()) {
            RouterSession.getInstance().setCloudSessionActive(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks CloudBindManager while the fragment is paused; onResume releases it.
        CloudBindManager.getInstance().setBusy(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops the shared polling started in initData.
        routerManager.stopPolling();

    }

    @Override
    public void onClientsLoaded(List<Client> clients) {
        // For a repeater the list is not shown. The extender light scene appears and the loading
        // indicators stop.
        if (RouterSession.getInstance().isDeviceType("repeater")) {
            updateLoadingIndicator(WlanGuideView.Scene.EXTENDER_LIGHT_STATE, "");
            clientListView.stopRefresh();
            routerStatusHelper.setLoading(false);
            return;
        } else {
            ClientListManager.getInstance().splitByStatus(clients);
            String[] rates = homePresenter.sumRates(clients);
            routerStatusHelper.updateSpeed(Long.parseLong(rates[0]), Long.parseLong(rates[1]));
            // Replaces the shared list in place, hides the guide view, enables list touch and
            // makes polling visible again. It shows the empty hint only when zero clients arrived.
            this.clients.clear();
            this.clients.addAll(clients);
            clientAdapter.notifyDataSetChanged();
            wlanGuideView.setVisibility(View.GONE);
            clientListView.enableTouch();
            routerManager.setVisible(true);
            clientListView.stopRefresh();
            // 显示空提示
            emptyText.setVisibility(this.clients.size() == 0 ? View.VISIBLE : View.GONE);
            emptyIcon.setVisibility(this.clients.size() == 0 ? View.VISIBLE : View.GONE);
            routerStatusHelper.setLoading(false);
        }
    }

    @Override
    public void onHomeEmpty() {
        if (RouterSession.getInstance().isDeviceType("repeater")) {
            updateLoadingIndicator(WlanGuideView.Scene.EXTENDER_LIGHT_STATE, "");
            clientListView.stopRefresh();
            routerStatusHelper.setLoading(false);
            return;
        } else {
            // The device-load failure scene appears only when no clients are shown and the empty
            // hint is hidden, meaning no successful empty load happened before.
            if (clients.size() == 0 && emptyText.getVisibility() == View.GONE) {
                updateLoadingIndicator(WlanGuideView.Scene.CLIENTFAIL, ZLApplication.getInstance().getString(R.string.load_devices_fail));
            }
            clientListView.stopRefresh();
            routerStatusHelper.setLoading(false);
        }
    }

    @Override
    public void onHiddenModulesLoaded(List<HiddenModuleInfoModel.ResponseBean> responseList) {
        // Entries are matched by their exact module-name strings, and a status of 0 turns the
        // matching flag on. Example: news status 0 and sign status 1 give newsEnabled true,
        // signLotteryEnabled false and signLotteryDisabled true.
        for (HiddenModuleInfoModel.ResponseBean item : responseList) {
            if ("小讯头条滚屏".equals(item.getName())) {
                newsEnabled = item.getStatus() == 0;
                newsUrl = item.getUrl();
            } else if ("签到抽奖".equals(item.getName())) {
                signLotteryEnabled = item.getStatus() == 0;
                signLotteryUrl = item.getUrl();
                signLotteryDisabled = item.getStatus() != 0;
            }
        }

        // With that example, the news bar and news layout are GONE, the info icon is GONE and the
        // sign-in layout is VISIBLE.
        newsAndSignInLayout.setVisibility(newsEnabled ? View.GONE : View.VISIBLE);
        quarinorNewsLayout.setVisibility(newsEnabled ? View.GONE : View.VISIBLE);
        quarinorInfoIcon.setVisibility(signLotteryEnabled ? View.VISIBLE : View.GONE);
        signInTreasureLayout.setVisibility(signLotteryEnabled ? View.GONE : View.VISIBLE);

        // check and show banner
        bannerShown = false;
        // With either module on, the banner counts as shown and the login check runs once per
        // fragment, only if the sign-in preference is false and a login status exists. With both
        // off, the sign-in area's position is reported after layout instead.
        if (newsEnabled || signLotteryEnabled) {
            bannerShown = true;
            if (!AppPreferences.getInstance().isSignInForTreasure() && !popupShown) {
                popupShown = true;
                if (RouterSession.getInstance().getLoginStatus() != null) {
                    RouterLoginFlow flow = RouterLoginFlow.getInstance(getActivity());
                    flow.setAutoLogin(false);
                    flow.checkRouterState();
                }
            }
        } else {
            addLayoutListener(getView());
        }
        // The header may have changed size, so the empty views are re-centred from the measured
        // heights.
        adjustEmptyViewMarginsByHead();
    }

    @Override
    public void onHomeFail() {
        // A failed module load still counts as banner shown and applies the current flags to the
        // header, just as a successful load does.
        bannerShown = true;
        if (!AppPreferences.getInstance().isSignInForTreasure() && !popupShown) {
            popupShown = true;
            if (RouterSession.getInstance().getLoginStatus() != null) {
                RouterLoginFlow flow = RouterLoginFlow.getInstance(getActivity());
                flow.setAutoLogin(false);
                flow.checkRouterState();
            }
        }
        newsAndSignInLayout.setVisibility(newsEnabled ? View.GONE : View.VISIBLE);
        quarinorNewsLayout.setVisibility(newsEnabled ? View.GONE : View.VISIBLE);
        quarinorInfoIcon.setVisibility(signLotteryEnabled ? View.VISIBLE : View.GONE);
        signInTreasureLayout.setVisibility(signLotteryEnabled ? View.GONE : View.VISIBLE);
        adjustEmptyViewMarginsByHead();
    }

    @Override
    public void onArticlesLoaded(List<ArticleInfo> articles) {
        if (getActivity() != null) {
            newsList.clear();
            alertList.clear();
            if (articles != null && articles.size() != 0) {
                // Articles are sorted into news and alerts by their class string, and other
                // classes are dropped. A null or empty list puts one default item in each ticker.
                // Example: two news and one alert give a flipping news ticker and a still alert
                // ticker.
                for (ArticleInfo article : articles) {
                    if ("新闻".equals(article.getNewsClass())) {
                        newsList.add(article);
                    } else if ("快讯".equals(article.getNewsClass())) {
                        alertList.add(article);
                    }
                }
            } else {
                newsList.add(new ArticleInfo(getResources().getString(R.string.default_news_title), 0, "新闻"));
                alertList.add(new ArticleInfo(getResources().getString(R.string.default_alerts_title), 0, "快讯"));
            }
            refreshNewsFlippers();
        }
    }

    @Override
    public void onHomeStart() {
        if (getActivity() != null) {
            // Default items are added only to tickers that are still empty, so loaded articles are
            // kept.
            if (newsList.size() == 0) {
                newsList.add(new ArticleInfo(getResources().getString(R.string.default_news_title), 0, "新闻"));
            }
            if (alertList.size() == 0) {
                alertList.add(new ArticleInfo(getResources().getString(R.string.default_alerts_title), 0, "快讯"));
            }
            refreshNewsFlippers();
        }
    }

    @Override
    public void onSatRoutersLoaded(List<SatRouterListModel.SatRouterInfo> tempRouters) {
        // The list reference is kept for RouterRenameEvent, and the card is drawn from it.
        satRouters = tempRouters;
        updateSatRouterView(tempRouters);
    }

    @Override
    public void onHomeRetry() {
        // Draws the card in its no-satellite state.
        List<SatRouterListModel.SatRouterInfo> tempRouters = new ArrayList<>();
        updateSatRouterView(tempRouters);
    }

    @Override
    public void bindReloadViews(View view) {
        homePresenter.refreshDeviceList();
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
        showDialog(resId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onTop() {
        // onTop marks messages unread and stores the collected MAC list under the router-MAC
        // preference. onBottom only clears the unread mark.
        AppPreferences.getInstance().setMessageUnread(true);
        AppPreferences.getInstance().setRouterMac(RouterMacCollector.getInstance().getMacs());
    }

    @Override
    public void onBottom() {
        AppPreferences.getInstance().setMessageUnread(false);
    }

    @Override
    public void onDestroyView() {
        FileLogger.verbose("bannerTimer", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPopupsLoaded(PopupListGetModel.Response popups) {
        if (isLoggedIn()) {
            DialogManager.getInstance().showPopups(getActivity(), popups);
        }
    }

    @Override
    public void onClose() {
        if (isLoggedIn()) {
            // Closing shows the popup flow again with no popup data, and only while the home tab
            // is showing.
            DialogManager.getInstance().showPopups((Context) getActivity(), (PopupListGetModel.Response) null);
        }
    }

    /**
     * True while the home tab is the current page of MainActivity, not a login state.
     */
    private boolean isLoggedIn() {
        return DeviceTypeManager.getInstance().isHomePage();
    }

    /**
     * The dialog is dismissed 3 s after success. On failure it is dismissed after 2 s, and
     * WifiSwitchFailedEvent follows 1 s later.
     */
    @Override
    public void onConnectSuccess() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                DeviceUtils.showToast(getActivity(), R.string.wifi_switch_success);
            }
        }, 3000);
    }

    @Override
    public void onConnectFailure() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                DeviceUtils.showToast(getActivity(), R.string.wifi_switch_failed);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new WifiSwitchFailedEvent());
                    }
                }, 1000);
            }
        }, 2000);
    }


    /**
     * Runs only on the home page and only when the sign-in preference is true. A router not yet
     * flagged for this account gets a fresh bind-status check, with CloudBindManager unblocked
     * first. A flagged one goes straight to the BindCheckEvent handler.
     */
    private void checkBindState() {
        if (isLoggedIn() && AppPreferences.getInstance().isSignInForTreasure()) {
            String mac = RouterSession.getInstance().getRouterMac();
            if (!AppPreferences.getInstance().isDeviceFlagSet(mac, AppPreferences.getInstance().getCloudUsername())) {
                // 检测是否是该用户绑定的路由器
                CloudBindManager.getInstance().setBusy(false);
                CloudBindManager.getInstance().checkBindStatus(false);
            } else {
                onEventMainThread(new BindCheckEvent());
            }
        }
    }

    public void updateSatRouterView(List<SatRouterListModel.SatRouterInfo> routers) {
        if (routers.size() > 0) {
            // 有绑定的卫星路由器
            // 用Base64解码别名 获取卫星路由器别名
            String aliasName = Base64Codec.decode(routers.get(0).getAlias()) == null ?
                    routers.get(0).getAlias() : new String(Base64Codec.decode(routers.get(0).getAlias()));
            satNameText.setText(aliasName);
            satNameText.setTextSize(14.0F);
            satNameText.setTextColor(ZLApplication.getInstance().getResources().getColor(R.color.black));
            satText.setVisibility(View.VISIBLE);
        } else {
            // 无绑定的卫星路由器
            satNameText.setText(R.string.sat_router);
            satNameText.setTextSize(12.0F);
            satNameText.setTextColor(ZLApplication.getInstance().getResources().getColor(com.quarinor.communitynative.R.color.speed_gray));
            satText.setVisibility(View.GONE);
        }
        // 显示卫星路由器布局
        satLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(String ssid, final String wifiStatus) {
        // Acts only while attached and while the home-tab Wi-Fi flag set by the add-device tap is
        // on.
        if (getActivity() == null || !WifiPrefs.getInstance().getBoolean("OPEN_WIFI_IN_HOME_ACTION")) {
            return;
        }
        dismissDialog();
        // Disabling or Disabled asks the user to turn Wi-Fi on by hand. Enabled clears the flag,
        // so the first-config screen opens only once per tap, and marks the source as
        // "HomeBanner". Any other status only dismisses the dialog.
        switch (wifiStatus) {
            case "Disabling":
            case "Disabled":
                DeviceUtils.showToast(getContext(), getString(R.string.open_wifi_fail_please_manual_open_it));
                break;
            case "Enabled":
                WifiPrefs.getInstance().setBoolean("OPEN_WIFI_IN_HOME_ACTION", false);

                Intent intent = new Intent(getActivity(), RouterFirstConfigActivity.class);
                intent.putExtra("fromWhichPage", "HomeBanner");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1022 opens the first-config screen with the "AccountLogin" source only if
        // location is now on. Other request codes go to the default handling.
        if (requestCode == 1022) {// 从位置设置页返回
            if (LocationPermissionManager.getInstance().isLocationEnabled(getContext())) {
                Intent intent = new Intent(getContext(), RouterFirstConfigActivity.class);
                intent.putExtra("fromWhichPage", "AccountLogin");
                startActivity(intent);
            } else {
                DeviceUtils.showToast(getContext(), "打开位置信息失败，请手动打开");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showToast(String message) {
        // Shows the fixed success text, not the message. The status check then uses signLotteryUrl
        // when it is non-empty and falls back to the message.
        DeviceUtils.showToast(getContext(), R.string.sign_in_success);
        if (!TextUtils.isEmpty(signLotteryUrl)) {
            checkInPresenter.checkStatus(signLotteryUrl);
        } else {
            checkInPresenter.checkStatus(message);
        }
        signInRunning = false;
    }

    @Override
    public void onBack() {
        // Failure shows the fixed failure text and allows a new check-in.
        DeviceUtils.showToast(getContext(), R.string.sign_in_fail);
        signInRunning = false;
    }

    @Override
    public void showMessage(String message) {
        // Clears the guard first, then checks status with the same URL-or-message choice as
        // showToast.
        signInRunning = false;
        if (!TextUtils.isEmpty(signLotteryUrl)) {
            checkInPresenter.checkStatus(signLotteryUrl);
        } else {
            checkInPresenter.checkStatus(message);
        }
    }

    @Override
    public void showTitle(String message) {
        // Opens the given URL in the in-app web view with a fixed title.
        WebViewUtils2.openUrl(getContext(), message, "签到夺宝");
    }

    @Override
    public void onRefresh3() {
        // A pull-to-refresh on the client list opens the delegate page with request 166 instead of
        // reloading in place.
        startDelegateActivity(166);
    }

    /**
     * Reads the static flag written in onHiddenModulesLoaded. It stays false until a sign-in
     * module entry has been seen.
     */
    public static boolean isSignLotteryDisabled() {
        return signLotteryDisabled;
    }

    public static String getSignLotteryUrl() {
        return signLotteryUrl;
    }
}
