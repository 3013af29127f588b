/*
 * MainActivity hosts the app's five-tab main screen: a ViewPager that can't be swiped, whose pages
 * are driven by a bottom navigation bar. It also reacts to Wi-Fi callbacks and many EventBus
 * events by showing dialogs, switching tabs or posting further events. initViews builds the bar
 * and the pager, and initData registers the activity for events and network callbacks. Launch and
 * new intents pick the starting tab through handleIntent. pageState records the page on screen.
 * The network handlers read it to decide whether to show a dialog now or set a pending flag.
 * resumePendingDialogs uses that flag once the user taps the home or tools tab.
 */
package com.quarinor.zlapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.entry.CommunityEntry;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.NetStatusChangeReceiver;
import com.quarinor.zlapp.WifiStatusChangeReceiver;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.FragmentListPagerAdapter;
import com.quarinor.zlapp.advertising.CloudBindManager;
import com.quarinor.zlapp.backup.BackupManager;
import com.quarinor.zlapp.backup.TransferManager;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.BroadcastMessageDao;
import com.quarinor.zlapp.database.ChatMessageDao;
import com.quarinor.zlapp.database.MessageDao;
import com.quarinor.zlapp.events.ArrayPairEvent;
import com.quarinor.zlapp.events.BindDeviceEvent;
import com.quarinor.zlapp.events.BackupNoSpaceEvent;
import com.quarinor.zlapp.events.ActivationEvent;
import com.quarinor.zlapp.events.BackToHomeEvent;
import com.quarinor.zlapp.events.ConfirmBackupFolderEvent;
import com.quarinor.zlapp.events.CountEvent;
import com.quarinor.zlapp.events.DeviceBindEvent;
import com.quarinor.zlapp.events.EmptyEvent;
import com.quarinor.zlapp.events.EnvironmentChangeEvent;
import com.quarinor.zlapp.events.FunctionListEvent;
import com.quarinor.zlapp.events.ExitAppEvent;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.LeaveToolsTabEvent;
import com.quarinor.zlapp.events.LoginRequiredEvent;
import com.quarinor.zlapp.events.CloudLoginEvent;
import com.quarinor.zlapp.events.NameEvent;
import com.quarinor.zlapp.events.NetworkBrokenEvent;
import com.quarinor.zlapp.events.OpenMessageEvent;
import com.quarinor.zlapp.events.OptionEvent;
import com.quarinor.zlapp.events.ReadyEvent;
import com.quarinor.zlapp.events.ReconnectEvent;
import com.quarinor.zlapp.events.ReloadRouterEvent;
import com.quarinor.zlapp.events.RouterListUpdateEvent;
import com.quarinor.zlapp.events.SameWifiEvent;
import com.quarinor.zlapp.events.ShownEvent;
import com.quarinor.zlapp.events.TabClickEvent;
import com.quarinor.zlapp.events.TextEvent;
import com.quarinor.zlapp.events.ToolsSortSavedEvent;
import com.quarinor.zlapp.events.UnreadMessageEvent;
import com.quarinor.zlapp.events.WifiChangeCheckEvent;
import com.quarinor.zlapp.events.WifiDisconnectedEvent;
import com.quarinor.zlapp.events.AppUpdateManager;
import com.quarinor.zlapp.fragments.AccountCenterFragment;
import com.quarinor.zlapp.fragments.DiscoveryFragment;
import com.quarinor.zlapp.fragments.HomeFragment;
import com.quarinor.zlapp.fragments.ToolsFragment;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.manager.CloudRouterManager;
import com.quarinor.zlapp.manager.DeviceTypeManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.ExitPromptManager;
import com.quarinor.zlapp.manager.LocationPermissionManager;
import com.quarinor.zlapp.manager.NotificationHelper;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1RefreshToken;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.guidehelper.ViewInfo;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.models.scores.ModuleInfoDAO;
import com.quarinor.zlapp.presenter.MessageSyncManager;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.BindDialog;
import com.quarinor.zlapp.views.BottomNavigationBar;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.FXViewPager;
import com.quarinor.zlapp.views.FruitGuideView;
import com.quarinor.zlapp.views.TipDialog2;
import com.quarinor.zlapp.views.ToolsDragView;
import com.quarinor.zlapp.views.ToolsGuideView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements NetStatusChangeReceiver.WifiConnectionListener,
        WifiStatusChangeReceiver.WifiStateListener, BottomNavigationBar.OnBottomItemClickListener,
        ToolsDragView.SortConfirmListener {
    private static final String TAG = "MainActivity";
    /**
     * Stored as the last-known BSSID when a disconnect timeout expires. Because it is non-empty,
     * the handleWifiChanged call that follows still goes on to the dialog logic.
     */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

    /**
     * Holds the value from WifiUtils.getFrequencyBand, not an id. Together with currentWifiName it
     * forms the baseline that the next onWifiConnected compares against.
     */
    private int currentNetworkId = 0;

    private FXViewPager viewPager;
    private BottomNavigationBar bottomNavigationBar;
    /**
     * List order is the tab index: 0 home, 1 tools, 2 discovery, 3 community, 4 account center. It
     * must match the item order added in initViews.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Set when a Wi-Fi change happens while neither the home nor the tools page is showing.
     * resumePendingDialogs clears it and shows the dialog later.
     */
    private boolean pendingWifiChangeDialog = false;
    /**
     * Same deferral as pendingWifiChangeDialog, but for the remote-access network-broken dialog.
     */
    private boolean pendingNetworkBrokenDialog = false;
    /**
     * Made false each time the drag view is shown and true when a back press hides it.
     * onBackPressed reads it to decide whether back should close the drag view.
     */
    private boolean toolsSortActive = false;

    private BottomNavigationBar.BottomNavigationItem messageTabItem;
    /**
     * Shared page tracker. handlePageChange writes the current position into it, and the back,
     * Wi-Fi and network handlers read it.
     */
    private DeviceTypeManager pageState;
    /**
     * Despite the name, this holds a BSSID. It starts from getCurrentBssid and is overwritten on
     * every connect.
     */
    private String currentWifiName;

    private ToolsGuideView toolsGuideView;
    /**
     * Last sign-in guide event. Its first pair is used as the highlight's first two ViewInfo
     * arguments and its second pair as the next two.
     */
    private ArrayPairEvent guideInfo;
    private FruitGuideView fruitGuideView;
    /**
     * Main-looper handler, used for the delayed reload and for the delayed router login check.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the sign-in guide to at most one showing per activity instance.
     */
    private boolean guideNotShown = true;
    private ToolsDragView toolsDragView;
    private BackupManager backupHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initPage, because handleIntent then uses
        // bottomNavigationBar and viewPager, which must already be assigned.
        setContentView(R.layout.activity_main);
        initPage();
        handleIntent(getIntent());
        // Starts the sync for each of the three message kinds: account, broadcast and chat.
        MessageSyncManager.getInstance().syncAccountMessages();
        MessageSyncManager.getInstance().syncBroadcastMessages();
        MessageSyncManager.getInstance().syncChatMessages();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Applies the new intent's tab and extras, then handles its optional reload request.
        // setIntent is not called, so getIntent() still returns the launch intent.
        handleIntent(newIntent);
        scheduleReload(newIntent);
    }

    /**
     * Chooses the tab from the "position" extra, which defaults to 0 when there are no extras. The
     * same extras are attached as arguments to the fragment at that position when the index is
     * within the list. Example: position=2 gives the discovery fragment the extras and selects tab
     * 2. When the "message" flag is set, tab 4 is selected instead, although the fragment at the
     * given position has still received the extras.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // pass the intent extras on to the fragment at the given position
            int position = 0;
            if (intent.getExtras() != null) {
                position = intent.getExtras().getInt("position", 0);
                if (fragments.size() > position) {
                    fragments.get(position).setArguments(intent.getExtras());
                }
            }
            // opened from PHIHOME
            if (intent.getBooleanExtra("phihome", false)) {
                // Logs an analytics event and shows a confirm dialog with no callback, every time
                // the flag is present.
                UMengUtils.logEvent(this, "PHIHOME_OPEN_APP");
                DialogManager.getInstance().showConfirmDialogById(this, R.string.phihome_tip, null);
            }
            // to open message directly
            if (intent.getBooleanExtra("message", false)) {
                // Both the bar and the pager are set, because setting the pager alone leaves the
                // bar highlighting the old tab.
                bottomNavigationBar.setSelectItem(4);
                viewPager.setCurrentItem(4, false);
                // Sticky: on a cold launch the "me" tab subscribes only after this.
                EventBus.getDefault().postSticky(new OpenMessageEvent());
                AppPreferences.getInstance().setFlagSet(true);
            } else {
                bottomNavigationBar.setSelectItem(position);
                viewPager.setCurrentItem(position, false);
            }
        }
    }

    /**
     * Acts only when the "reload" extra is true. The delay defaults to 0 ms, which still defers
     * the OptionEvent to a later pass of the main loop, after the intent has been handled.
     */
    private void scheduleReload(Intent intent) {
        if (intent != null && intent.getBooleanExtra("reload", false)) {
            int delay = intent.getIntExtra("refreshDelayMillis", 0);
            mainHandler.postDelayed(new Runnable() { // delayed
                @Override
                public void run() {
                    EventBus.getDefault().post(new OptionEvent());
                }
            }, delay);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (FXViewPager) findViewById(R.id.vp);
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bnb);
        toolsGuideView = (ToolsGuideView) findViewById(R.id.tgv_tools_guide);
        fruitGuideView = (FruitGuideView) findViewById(R.id.fgv);
        // Clearing first keeps a repeated initViews from adding duplicate items.
        bottomNavigationBar.removeAllItems();
        // The order items are added in sets their indices: 0 device, 1 tools, 2 discovery, 3
        // community, 4 me. onBottomItemClick, the fragments list and getChildAt(4) below all rely
        // on this order.
        bottomNavigationBar
                .addItem(R.drawable.tab_main_device, R.string.main_device)
                .addItem(R.drawable.tab_main_tools, R.string.main_tools)
                .addItem(R.drawable.tab_main_discovery, R.string.main_discovery)
                .addItem(R.drawable.tab_main_community, R.string.main_community)
                .addItem(R.drawable.tab_main_me, R.string.main_center).setInited();
        bottomNavigationBar.setOnBottomItemClickListener(this);
        // The fifth child of the bar is the account-center item, whose red dot marks unread
        // messages.
        messageTabItem = (BottomNavigationBar.BottomNavigationItem) bottomNavigationBar.getChildAt(4);
        messageTabItem.setRedPointVisibility(hasUnreadMessages());
        toolsDragView = (ToolsDragView) findViewById(R.id.tools_drag_view);
        // Runs last, so the pager is created after the views it drives have been found.
        initTabs();
    }

    @Override
    protected void initData() {
        super.initData();
        // EventBus throws if an object registers twice, so registration is guarded in case
        // initData runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NetStatusChangeReceiver.getInstance().addListener(this);
        // Takes a snapshot of the current BSSID and band as the baseline for deciding later
        // whether a reconnect is to the same network.
        currentWifiName = WifiUtils.getCurrentBssid(this);
        currentNetworkId = WifiUtils.getFrequencyBand(this);
        pageState = DeviceTypeManager.getInstance();
        backupHelper = BackupManager.getInstance(this);
        // On the first launch after an upgrade, this records one module entry and then clears the
        // upgrade flag.
        reportStartupModule();
        loadModuleInfos();
        showTargetSdkVersionErrorTips();
        toolsDragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // not to hide ToolsDragView when parent
                // view click
            }
        });
        // The drag view reports onSortSure or onSortCancel back to this activity.
        toolsDragView.setmSortConfirmListener(this);
    }

    /**
     * Builds a single guide page with four ViewInfo entries. The first highlights the reported
     * rectangle. The second is a tip image 15 dp below first[1]+second[1], and the third is a
     * button 136 dp below it. The last entry has zero size and resource -1. Example:
     * first=(40,300) and second=(200,60) give the tip a y of 360 plus 15 dp in pixels. Nothing
     * happens while guideInfo is null.
     */
    private void showSignInGuide() {
        if (guideInfo != null) {
            List<List<ViewInfo>> infoList = new ArrayList<>();
            List<ViewInfo> info = new ArrayList<>();
            info.add(new ViewInfo(guideInfo.getFirst()[0], guideInfo.getFirst()[1],
                    guideInfo.getSecond()[0], guideInfo.getSecond()[1], R.mipmap.sign_in_guide_high_light));
            info.add(new ViewInfo(DeviceUtils.dpToPx(this, 103),
                    (guideInfo.getFirst()[1] + guideInfo.getSecond()[1] + DeviceUtils.dpToPx(this, 15)),
                    DeviceUtils.dpToPx(this, 220), DeviceUtils.dpToPx(this, 85),
                    R.mipmap.sign_in_guide_tip));
            info.add(new ViewInfo(DeviceUtils.dpToPx(this, 102),
                    (guideInfo.getFirst()[1] + guideInfo.getSecond()[1] + DeviceUtils.dpToPx(this, 136)),
                    DeviceUtils.dpToPx(this, 150), DeviceUtils.dpToPx(this, 50), R.mipmap.bt_known));
            info.add(new ViewInfo(0, 0, 0, 0, -1));
            infoList.add(info);
            // The pending-exit flag is set on the session before the guide is shown.
            RouterSession.getInstance().setPendingExit(true);
            toolsGuideView.setViewInfo(infoList);
            toolsGuideView.show();
        }
    }

    /**
     * init the tabs and page
     */
    private void initTabs() {
        // Fragments must exist before the pager, because the adapter is built from the fragments
        // list.
        initFragments();
        initViewPager();
    }

    /**
     * init the fragment list
     */
    private void initFragments() {
        // Clearing the list lets a repeated init replace the five fragments instead of appending
        // to them.
        fragments.clear();
        HomeFragment homeFragment = new HomeFragment();
        fragments.add(homeFragment);
        ToolsFragment toolsFragment = new ToolsFragment();
        fragments.add(toolsFragment);
        DiscoveryFragment discoveryFragment = new DiscoveryFragment();
        fragments.add(discoveryFragment);
        // The community page comes from the CommunityEntry factory and is kept only as a plain
        // Fragment.
        Fragment communityFragment = CommunityEntry.getCommunityFragment();
        fragments.add(communityFragment);
        AccountCenterFragment accountCenterFragment = new AccountCenterFragment();
        fragments.add(accountCenterFragment);
    }

    /**
     * init ViewPager
     */
    private void initViewPager() {
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of size-1 (4 for five fragments) keeps every page alive, so switching tabs
        // doesn't recreate them.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // Swiping is off, so pages change only through setCurrentItem calls from the bar and the
        // event handlers.
        viewPager.setScrollble(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager fires this only when the page actually changes. Re-selecting the
                // current tab does not reach handlePageChange.
                handlePageChange(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * pageState is updated first because all three checks below read it. Entering tools refreshes
     * the bound routers, and entering home may offer the bind dialog. Entering the account center
     * shows the fruit guide until its preference is set.
     */
    private void handlePageChange(int position) {
        pageState.setCurrentPage(position);
        if (pageState.isToolsPage()) {
            requestBoundRouters();
        }
        if (pageState.isHomePage()) {
            showBindRouterDialog();
        }
        if (pageState.isAccountCenterPage()) {
            if (!AppPreferences.getInstance().isSapientialFruitGuide()) {
                fruitGuideView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On success the router list is broadcast as a RouterListUpdateEvent. A failed load posts
     * nothing.
     */
    private void requestBoundRouters() {
        CloudRouterManager.getInstance().loadBindRouters(new CloudRouterManager.RouterListCallback() {
                @Override
                public void onRouterListResult(boolean success, List<CloudBindRouterListGetModel.Router> routerList) {
                    if (success) {
                        EventBus.getDefault().post(new RouterListUpdateEvent(routerList));
                    }
                }
            }
        );
    }

    /**
     * The dialog shows only when the session reports network, a current router exists and no other
     * dialog is open. The device flag is stored under the router's MAC with the cloud username.
     * hasNetwork is cleared before the dialog appears, so later visits to home don't repeat it
     * until something sets the flag again.
     */
    private void showBindRouterDialog() {
        if (RouterSession.getInstance().hasNetwork() && RouterSession.getInstance().getCurrentRouter() != null
                && !DialogManager.getInstance().isAnyDialogShowing()) {
            AppPreferences.getInstance().setDeviceFlag(RouterSession.getInstance().getCurrentRouter().getMacAdd(),
                    AppPreferences.getInstance().getCloudUsername());
            RouterSession.getInstance().setHasNetwork(false);
            DialogManager.getInstance().showAlertDialogWithResId(this, R.string.bind_title,
                    RouterSession.getInstance().isExtension() ? R.string.extension_bind_tip : R.string.bind_tip,
                    new BindDialog.BindDialogListener() {
                        @Override
                        public void onSure() {
                            CloudBindManager.getInstance().bind(true);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * Steps run in this order: switch the page, replay deferred dialogs for tabs 0 and 1, end a
     * tools sync when leaving tools, clear the first-launch flag for any tab but home, post
     * TabClickEvent, then log analytics. The bar's selection is not changed here, so callers
     * outside the bar set it themselves.
     */
    @Override
    public void onBottomItemClick(int position) {
        viewPager.setCurrentItem(position, false);
        resumePendingDialogs(position);
        onLeaveNonToolsTab(position);
        if (position != 0) {
            RouterSession.getInstance().setFirstLaunch(false);
        }
        EventBus.getDefault().post(new TabClickEvent());

        switch (position) { // report uMeng event.
            case 0: // home page
                UMengUtils.logEvent(this, "MAIN_HOMEPAGE_SHOW");
                break;
            case 1: // tool page
                UMengUtils.logEvent(this, "MAIN_TOOLPAGE_SHOW");
                break;
            case 2: // discovery page
                UMengUtils.logEvent(this, "FIND_TAB_CLICK");
                break;
            case 3: // community page
                UMengUtils.logEvent(this, "FORUM_TAB_CLICK");
                break;
            case 4: // account center
                // Every query below is scoped to the current cloud username, wrapped by
                // StringUtils2.sqlQuote before it is formatted into the SQL, and each filters on
                // unread=0.
                int unread;
                MessageDao.getInstance().countByQuery(
                        String.format("select * from message where unread=0 and userName=%s and (producer!=1 and type!=1004)",
                                StringUtils2.sqlQuote(AppPreferences.getInstance().getCloudUsername())));
                int unreadNotification = MessageDao.getInstance()
                        .countByQuery(
                                String.format(
                                        "select * from message where unread=0 and userName=%s and producer=1",
                                        StringUtils2.sqlQuote(AppPreferences.getInstance().getCloudUsername())));
                int unreadBroadcast = BroadcastMessageDao.getInstance().queryCount(
                        String.format("select * from broadcast_message where unread=0 and userName=%s and (producer=1 or msgId<0)",
                                StringUtils2.sqlQuote(AppPreferences.getInstance().getCloudUsername())));
                unread = unreadBroadcast + unreadNotification;
                ChatMessageDao.getInstance().queryCount(
                        String.format("select max(chatId), fromUserId, unread from chat_message where userName=%s group by fromTo " +
                                        "having toUserId=%s and unread=0",
                                StringUtils2.sqlQuote(AppPreferences.getInstance().getCloudUsername()),
                                String.valueOf(AppPreferences.getInstance().getCommunityUserId())));
                break;
            default:
                break;
        }
    }

    /**
     * Position 1 is the tools tab. Leaving it during a sync clears the syncing flag once and posts
     * LeaveToolsTabEvent.
     */
    private void onLeaveNonToolsTab(int position) {
        if (RouterSession.getInstance().isSyncing() && position != 1) {
            RouterSession.getInstance().setSyncing(false);
            EventBus.getDefault().post(new LeaveToolsTabEvent());
        }
    }

    /**
     * Only the home and tools tabs replay deferred dialogs. Each flag is cleared before its dialog
     * is shown, so every deferred dialog appears once. The Wi-Fi dialog goes before the
     * network-broken one.
     */
    private void resumePendingDialogs(int position) {
        if (position == 0 || position == 1) {
            if (pendingWifiChangeDialog) {
                pendingWifiChangeDialog = false;
                showWifiChangeDialog();
            }
            if (pendingNetworkBrokenDialog) {
                pendingNetworkBrokenDialog = false;
                showNetworkBrokenDialog();
            }
        }
    }

    @Override
    public void onWifiChanged(String ssid, String bssid) {
    }

    /**
     * Ignored while a rapid action is flagged. Otherwise any pending disconnect timeout is
     * cancelled and the old BSSID and band are compared with the new ones. The baseline is then
     * replaced, so the next connect compares against this network. Example: a disconnect starts
     * the timeout and the same access point returns before it expires; the timeout is cancelled
     * and only SameWifiEvent is posted.
     */
    @Override
    public void onWifiConnected(String ssid, String bssid) {
        if (LocationPermissionManager.getInstance().isRapidAction()) {
            return;
        }
        LocationPermissionManager.getInstance().cancelTimeout();
        boolean sameWifi = WifiUtils.isRelatedBssid(currentWifiName, currentNetworkId, bssid, WifiUtils.getFrequencyBand(this));
        currentWifiName = bssid;
        currentNetworkId = WifiUtils.getFrequencyBand(this);
        FileLogger.verbose(TAG, "onWifiConnected and isSameWiFi: " + sameWifi);
        if (sameWifi) {
            LocationPermissionManager.getInstance().cancelTimeout();
            EventBus.getDefault().post(new SameWifiEvent());
        } else {
            handleWifiChanged();
        }
    }

    /**
     * WifiDisconnectedEvent is posted right away. Change handling waits for the location timeout,
     * so a quick reconnect in onWifiConnected can cancel it.
     */
    @Override
    public void onWifiDisconnected() {
        if (LocationPermissionManager.getInstance().isRapidCheck()) {
            return;
        }
        EventBus.getDefault().post(new WifiDisconnectedEvent());
        FileLogger.verbose(TAG, "onWifiDisconnected");
        LocationPermissionManager.getInstance().startTimeout(new LocationPermissionManager.LocationTimeoutCallback() {
                @Override
                public void onTimeout() {
                    // The baseline is reset to the default address and band 0, so the next connect
                    // compares against these values.
                    currentWifiName = DEFAULT_MAC_ADDRESS;
                    currentNetworkId = 0;
                    handleWifiChanged();
                    FileLogger.verbose(TAG, "onWifiDisconnected then onDelayFinish");
                }
            }
        );
    }

    /**
     * Does nothing while currentWifiName is empty. Outside local mode a TextEvent is posted first.
     * The dialog is shown now on the home or tools page, and otherwise deferred through
     * pendingWifiChangeDialog. Both the disconnect timeout and WifiChangeCheckEvent lead here.
     */
    private void handleWifiChanged() {
        if (!TextUtils.isEmpty(currentWifiName)) {
            if (!RouterSession.getInstance().isLocalMode()) { // local to remote access,refresh data.
                EventBus.getDefault().post(new TextEvent());
            }
            if (pageState.isHomePage() || pageState.isToolsPage()) { // show dialog
                showWifiChangeDialog();
            } else { // not on a main page: show the dialog when returning to one
                pendingWifiChangeDialog = true;
            }
        }
    }

    public void showWifiChangeDialog() {
        // Pending backup tasks are cleared whether or not the dialog is shown below.
        if (BackupManager.getInstance(getApplicationContext()).hasPendingTasks()) {
            BackupManager.getInstance(getApplicationContext()).clearTasks();
        }
        // The environment-change dialog appears only in local mode. Elsewhere the call ends after
        // clearing backups, and a caller that cleared its pending flag gets no dialog.
        if (RouterSession.getInstance().isLocalMode()) {
            LocationPermissionManager.getInstance().cancelTimeout();
            // The dialog goes on the foreground activity tracked by the session, falling back to
            // this activity when none is recorded.
            Activity activity = RouterSession.getInstance().getCurrentActivity();
            if (activity == null) {
                activity = this;
            }
            DialogManager.getInstance().showConfirmDialogReplacing(activity, R.string.environment_change,
                    new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {
                            // Unlocks the dialog manager, drops active transfer queues and
                            // restarts the main screen. It then posts four reset events and closes
                            // the sort view.
                            DialogManager.setLocked(false);
                            if (TransferManager.getInstance(getApplicationContext()).hasActiveTasks()) {
                                TransferManager.getInstance(getApplicationContext()).clearQueues();
                            }
                            // restart the main page
                            startActivity(new Intent(MainActivity.this, MainActivity.class));
                            EventBus.getDefault().post(new EnvironmentChangeEvent());
                            EventBus.getDefault().post(new ReadyEvent(false));
                            EventBus.getDefault().post(new OptionEvent());
                            EventBus.getDefault().post(new ActivationEvent(false));
                            hideToolsDragView();
                        }
                    });
        }
    }

    /**
     * Unlike the Wi-Fi dialog, this one is shown with no mode check. Its button restarts the main
     * screen, posts ReconnectEvent and closes the sort view.
     */
    private void showNetworkBrokenDialog() {
        DialogManager.getInstance().showMessageDialogWithTwoIds(this, R.string.network_broken_please_check,
                R.string.known, new TipDialog2.ClickListener() {
                    @Override
                    public void onClick() {
                        startActivity(new Intent(MainActivity.this, MainActivity.class));
                        EventBus.getDefault().post(new ReconnectEvent());
                        hideToolsDragView();
                    }
                });
    }

    /**
     * Shows a warning if the target SDK version is 23 (Android M) or higher.
     */
    public void showTargetSdkVersionErrorTips() {
        if (AppInfoUtils.getTargetSdkVersion(this) >= 23) {
            DialogManager.getInstance().showMessageDialogWithTwoIds(this, R.string.target_sdk_warning, R.string.known,
                    new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Runs once per app upgrade. Clearing the flag keeps later launches from recording the module
     * again.
     */
    private void reportStartupModule() {
        if (AppPreferences.getInstance().isAppUpgrade()) {
            PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_008"));
            AppPreferences.getInstance().setAppUpgrade(false);
        }
    }

    /**
     * The database read and upload run on a new background thread. Stored module records for the
     * current uid are uploaded only when at least one exists.
     */
    private void loadModuleInfos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ModuleInfo> moduleInfos = ModuleInfoDAO.getInstance(ZLApplication.getInstance().getApplicationContext())
                        .getModule(AppPreferences.getInstance().getUid());
                if (moduleInfos.size() > 0) { // upload offline module info
                    PointUploader.uploadModules(moduleInfos);
                }
            }
        }).start();
    }

    /**
     * @return if there exist some unread messages or notification or private messages,return true,otherwise
     * false
     */
    private boolean hasUnreadMessages() {
        return AppPreferences.getInstance().isMessageUnread()
                || AppPreferences.getInstance().isNotificationUnread()
                || AppPreferences.getInstance().isPrivateMessageUnread();
    }

    /**
     * True only for the home tab, position 0, as tracked by pageState.
     */
    public boolean isMainPage() {
        return pageState.isHomePage();
    }

    /**
     * The tab shown now: 0 home, 1 tools, 2 discovery, 3 community, 4 account center.
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * When the drag view is visible and not yet closed by back, this press only hides it. On the
     * account center the fragment at index 4 handles back. Otherwise ExitPromptManager decides,
     * for example on a repeated press, whether to finish. Before finishing, the session's
     * cloud-router flag and two static CloudBindManager flags are reset.
     */
    @Override
    public void onBackPressed() {
        if (!toolsSortActive && toolsDragView.getVisibility() == View.VISIBLE) {
            toolsSortActive = true;
            hideToolsDragView();
        } else if (pageState.isAccountCenterPage()) {
            // when current view is personal center
            ((AccountCenterFragment) pagerAdapter.getItem(4)).handleBack();
        } else {
            if (ExitPromptManager.getInstance().handleExitPress(this)) {
                RouterSession.getInstance().setCloudRouter(false);
                CloudBindManager.bindDialogShown = false;
                CloudBindManager.notifyEnabled = true;
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar stays hidden while the account center is showing.
        showBottomBar();
        AppUpdateManager.getInstance().checkUpdateSilently(this);
        // Refreshed on every resume, because the unread preferences may have changed while another
        // screen was showing.
        messageTabItem.setRedPointVisibility(hasUnreadMessages());
    }

    private void showBottomBar() {
        if (bottomNavigationBar.getVisibility() != View.VISIBLE && !pageState.isAccountCenterPage()) {
            bottomNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Listener removal, session reset and EventBus unregistration all happen before
        // super.onDestroy, so no callback reaches a destroyed activity.
        NetStatusChangeReceiver.getInstance().removeListener(this);
        RouterSession.getInstance().reset();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The event's count is used as a tab index. onBottomItemClick leaves the bar's highlight
     * unchanged, so the bar is set here too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountEvent event) {
        onBottomItemClick(event.getCount());
        bottomNavigationBar.setSelectItem(event.getCount());
    }

    /**
     * Refreshes the access token with the stored authorization code and refresh token. Three
     * specific error codes post EmptyEvent, which opens the account-expired flow. Code "0" stores
     * the new token, its expiry and the time it was fetched. Any other code or a failed request
     * changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginRequiredEvent event) {
        CloudApiClient.requestRefreshToken(
                JsonUtils2.toStringMap(new CloudV1RefreshToken.Request(AppPreferences.getInstance().getAuthorizationCode())),
                AppPreferences.getInstance().getRefreshToken(), new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object response) {
                        CloudV1RefreshToken.Response refreshTokenResponse = (CloudV1RefreshToken.Response) response;
                        String error = refreshTokenResponse.getError();
                        if ("6".equals(error) || "26".equals(error) || "30".equals(error)) {
                            EventBus.getDefault().post(new EmptyEvent());
                        } else if ("0".equals(error)) { // reset token value
                            AppPreferences.getInstance().setAccessToken(refreshTokenResponse.getAccess_token());
                            AppPreferences.getInstance().setAccessTokenExpiredTime(refreshTokenResponse.getAccess_token_expire());
                            AppPreferences.getInstance().setAccessTokenGetTime(System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onRequestFail(boolean networkError) {
                        // do nothing
                    }
                });
    }

    /**
     * Acts only while a reboot is in progress and the reboot presenter is reconnecting. A hidden
     * result ends the reconnect through exitOnReconnectFailure. A shown result connects to the
     * stored router index with an empty string argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShownEvent event) {
        if (RebootManager.getInstance(this).isRebooting() && RemoteRebootPresenter.getInstance().isReconnecting()) {
            if (!event.shown) {
                RemoteRebootPresenter.getInstance().exitOnReconnectFailure(this);
            } else {
                RemoteRebootPresenter.getInstance().connectRemoteDevice(this, RemoteRebootPresenter.getInstance().getRouterIndex(), "");
            }
        }
    }

    /**
     * Only valid, successful binds are reported. When another activity is on top, the result is
     * forwarded as BindDeviceEvent for that screen. When this activity is current, it is shown as
     * a notification instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceBindEvent event) {
        if (event.isValid() && event.isSuccess()) {
            if (!RouterSession.getInstance().isCurrentActivity(MainActivity.class.getName())) {
                EventBus.getDefault().post(new BindDeviceEvent(event.getTitle(), event.getContent()));
            } else {
                NotificationHelper.getInstance().showNotification(this,
                        event.getTitle(), event.getContent(), true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntValueEvent event) {
        // getIntent() returns the launch intent, not one delivered later through onNewIntent, so
        // the tab comes from the original extras.
        handleIntent(getIntent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExitAppEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEvent event) {
        // The session is reset before the dialog, which is locked and shown on the foreground
        // activity or on this one.
        RouterSession.getInstance().reset();
        Activity activity = RouterSession.getInstance().getCurrentActivity();
        if (activity == null) {
            activity = this;
        }
        DialogManager.getInstance().showLockedMessageDialogWithTwoIds(activity, R.string.account_expired,
                R.string.known, new TipDialog2.ClickListener() {
                    @Override
                    public void onClick() {
                        // Unlocks dialogs, marks the cloud login as gone and drops any pending
                        // bind. The two flags start AccountActivity in a fresh task that clears
                        // the current task, this activity included.
                        DialogManager.setLocked(false);
                        AppPreferences.getInstance().setCloudLoggedIn(false);
                        RouterSession.getInstance().setPendingBind(false);
                        Intent intent = new Intent(MainActivity.this, AccountActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkBrokenEvent event) {
        // Handled only for remote-only access. The dialog is shown now on the home or tools page,
        // and otherwise deferred until the user taps one of them.
        if (RouterSession.getInstance().isRemoteAccessOnly()) { // remote access
            if (pageState.isHomePage() || pageState.isToolsPage()) { // show dialog
                showNetworkBrokenDialog();
            } else { // because of broken network when in another page,
                // show dialog if back main page
                pendingNetworkBrokenDialog = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackToHomeEvent event) {
        // hasNetwork is cleared before returning to home, so the page change does not open the
        // bind dialog, which requires that flag.
        RouterSession.getInstance().setHasNetwork(false);
        viewPager.setCurrentItem(0, false);
        bottomNavigationBar.setSelectItem(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnreadMessageEvent event) {
        messageTabItem.setRedPointVisibility(hasUnreadMessages());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WifiChangeCheckEvent event) {
        handleWifiChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ArrayPairEvent event) {
        // Ignored once the treasure sign-in is recorded, which CloudLoginEvent sets. The latest
        // event is always stored. The guide opens only for the first event whose first pair has
        // both values non-negative.
        if (!AppPreferences.getInstance().isSignInForTreasure()) {
            guideInfo = event;
            if (guideInfo.getFirst()[0] >= 0 && guideInfo.getFirst()[1] >= 0 && guideNotShown) { // view is shown
                guideNotShown = false;
                showSignInGuide();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackupNoSpaceEvent event) {
        Activity activity = RouterSession.getInstance().getCurrentActivity();
        if (activity == null) {
            activity = this;
        }
        // A one-button info dialog on the foreground activity; its button does nothing.
        DialogManager.getInstance().showMessageDialogWithTwoIds(activity, R.string.auto_backup_fail_no_enough_space,
                com.quarinor.communitynative.R.string.sure, new TipDialog2.ClickListener() {
                    @Override
                    public void onClick() {
                        // do nothing
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameEvent event) {
        Activity activity = RouterSession.getInstance().getCurrentActivity();
        if (activity == null) {
            activity = this;
        }
        String string = event.getName();
        // The event's name is formatted into the tip text. Confirming posts
        // ConfirmBackupFolderEvent. Cancelling clears the backup scanning and running flags, so
        // the backup stops waiting on this choice.
        DialogManager.getInstance().showFlaggedConfirmDialogFull(activity, true,
                R.string.create_new_backup_folder,
                String.format(getResources().getString(R.string.create_new_backup_folder_tip), string),
                com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        EventBus.getDefault().post(new ConfirmBackupFolderEvent());
                    }

                    @Override
                    public void onCancel() {
                        backupHelper.setScanning(false);
                        backupHelper.setRunning(false);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloudLoginEvent event) {
        // Recording this sign-in also stops later sign-in guide events, because of the check at
        // the start of the ArrayPairEvent handler.
        AppPreferences.getInstance().setSignInForTreasure(true);
        if (RouterSession.getInstance().getRouterInfo() != null) {
            EventBus.getDefault().post(new ReloadRouterEvent());
        }

        // After 2000 ms the router login flow checks router state with auto-login off. The delay
        // runs on the main handler and is not cancelled if the activity is destroyed first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RouterLoginFlow routerLoginFlow = RouterLoginFlow.getInstance(MainActivity.this);
                routerLoginFlow.setAutoLogin(false);
                routerLoginFlow.checkRouterState();
            }
        }, 2000);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FunctionListEvent event) {
        // A null function list is ignored. Otherwise the list is passed to the drag view, which is
        // then shown.
        List<FunctionModule> functions = event.getFunctions();
        if (functions != null) {
            toolsDragView.setmRouterToolsSortModules(functions);
            showToolsDragView();
        }
    }

    @Override
    public void onSortSure() {
        // Hides the view first, then posts ToolsSortSavedEvent so subscribers can act on the saved
        // order.
        hideToolsDragView();
        EventBus.getDefault().post(new ToolsSortSavedEvent());
    }

    @Override
    public void onSortCancel() {
        // Cancelling only hides the view, and no event is posted.
        hideToolsDragView();
    }

    private void hideToolsDragView() {
        // Hidden only when it is visible, so repeated calls from several paths are harmless.
        if (toolsDragView.getVisibility() == View.VISIBLE) {
            toolsDragView.setVisible(false);
        }

    }

    private void showToolsDragView() {
        // Clearing the flag lets the next back press close the view instead of leaving the screen.
        toolsSortActive = false;
        toolsDragView.setVisible(true);
    }
}
