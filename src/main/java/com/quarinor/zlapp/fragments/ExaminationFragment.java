/*
 * Runs a router health check screen. On each refresh, every ItemEnum is listed, items the router
 * or Wi‑Fi info marks as unsupported are dropped while a points deduction is totalled, and one
 * ExaminationItemModel per remaining item is built for the list adapter. Checker objects are
 * created lazily and reused across runs, chained in enabledItems order through setNext, and
 * launched from currentChecker. They report back through the one shared BaseExaminationCheck2
 * listener, which updates the list rows and the HealthCircle text and score. enabledItems and
 * itemModels must stay index-aligned. The static isExamining flag blocks a recheck while a run is
 * under way.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.OpenFwUpdateEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.examination.BaseExaminationCheck;
import com.quarinor.zlapp.examination.BaseExaminationCheck2;
import com.quarinor.zlapp.examination.ExaminationPresenter;
import com.quarinor.zlapp.examination.ExaminationPresenter2;
import com.quarinor.zlapp.examination.FirmwareCheck;
import com.quarinor.zlapp.examination.InternetCheck;
import com.quarinor.zlapp.examination.PowerAdjustCheck;
import com.quarinor.zlapp.examination.RouterPasswordCheckItem;
import com.quarinor.zlapp.examination.RouterSecurityCheckItem;
import com.quarinor.zlapp.examination.TimeSyncCheckItem;
import com.quarinor.zlapp.examination.WanLinkCheckItem;
import com.quarinor.zlapp.examination.WifiNameCheckItem;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.presenter.RouterInfoPresenter;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 体检页
 */
public class ExaminationFragment extends BaseFragment implements HealthCircle.OnBgColorChangeListener, HealthCircle.OnRecheckListener {

    private static final String TAG = "ExaminationFragment";

    /**
     * Milliseconds scrollToBottom waits before moving the scroll view.
     */
    private static final int SCROLL_DELAY_MS = 500;
    /**
     * Milliseconds between the end of a run and HealthCircle.finishLoading.
     */
    private static final int CHECK_DELAY_MS = 1000;

    /**
     * 是否正在体检
     */
    public static boolean isExamining = false;

    private ScrollView scrollView;
    private HealthCircle healthCircle;

    private ExaminationAdapter itemAdapter;
    /**
     * Checkers in run order, rebuilt by createCheckers on every refresh; a checker that serves
     * several items appears only once.
     */
    private List<BaseExaminationCheck> checkers = new ArrayList<>();
    /**
     * One row model per enabled item, at the same index as that item in enabledItems; the adapter
     * holds this very list, so it is cleared and refilled in place, never replaced.
     */
    private List<ExaminationItemModel> itemModels = new ArrayList<>();
    /**
     * Items kept after filtering, in ItemEnum declaration order; this order decides both the list
     * rows and the checker chain.
     */
    private List<ItemEnum> enabledItems = new ArrayList<>();
    /**
     * Checker whose start() launches the run; it is assigned only when a checker is first
     * constructed and that checker serves the first enabled item.
     */
    private BaseExaminationCheck currentChecker;
    /**
     * Single callback shared by every checker and by RouterInfoPresenter; it must be created
     * before any of them is constructed.
     */
    private BaseExaminationCheck2 checkListener;

    private SettingWifiInfoGetModel.ResponseBean wifiInfo;
    private SettingRouterInfoGetModel.ResponseBean routerInfo;

    /**
     * Reset by filterSupportedItems and added to the circle's target score in onEnd.
     */
    private int pointsLost;//扣分项
    // 自检项
    private WanLinkCheckItem wanPortCheck;
    private InternetCheck internetCheck;
    /**
     * Also receives the models of the power, device-count and channel items.
     */
    private ExaminationPresenter2 wifiStateCheck;
    private WifiNameCheckItem wifiNameCheck;
    /**
     * Started on its own in startExamination, in addition to its place in the chain.
     */
    private ExaminationPresenter remoteManageCheck;
    private RouterPasswordCheckItem passwordCheck;
    /**
     * One checker serving up to five security items through putItemModel.
     */
    private RouterSecurityCheckItem safetyCheck;
    private FirmwareCheck firmwareCheck;
    private TimeSyncCheckItem timeSyncCheck;
    /**
     * One checker serving the power, device-count and channel items through addItem.
     */
    private PowerAdjustCheck powerCheck;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, matching the unregister in onDestroy, so
        // events also arrive while the view is absent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_examination, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        // Logs the page-entry analytics event each time the views are bound.
        UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_PAGE_ENTER");
        super.bindViews(rootView);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        scrollToBottom();
        healthCircle = (HealthCircle) rootView.findViewById(R.id.hc);
        healthCircle.setOnRecheckListener(this);
        healthCircle.setOnBgColorChangeListener(this);

        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        // The adapter wraps itemModels directly, so later edits to the list show once
        // notifyDataSetChanged is called.
        itemAdapter = new ExaminationAdapter(getActivity(), itemModels);
        listView.setAdapter(itemAdapter);
    }

    private void scrollToBottom() {
        // Posted with a delay so it runs after layout; fullScroll(View.FOCUS_UP) moves the view to
        // its top.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, SCROLL_DELAY_MS);
    }

    @Override
    protected void initData() {
        super.initData();
        // Uses healthCircle, so bindViews must already have run; the action bar takes the circle's
        // background colour so the header matches it.
        backButton.setImageResource(R.drawable.back_white_selector);
        titleView.setTextColor(ZLApplication.getInstance().getResources().getColor(R.color.white));
        titleView.setText(R.string.main_examination);
        actionBar.setBackgroundColor(healthCircle.getBgColor());
        // Snapshots of the session cache; either may be null, and filterSupportedItems treats null
        // as unsupported for most items.
        wifiInfo = RouterSession.getInstance().getWifiInfo();
        routerInfo = RouterSession.getInstance().getRouterInfo();

        healthCircle.startLoading();
        // Must come before the presenter and checkers are created, because they are given
        // checkListener.
        initListener();
        // Without cached router info, the presenter is given checkListener; its onClose re-reads
        // the session and calls refreshAll, and onDone calls refreshAll as well.
        if (routerInfo == null) {
            new RouterInfoPresenter(checkListener).loadRouterInfo();
        } else {
            refreshAll();
        }
    }

    /**
     * 监听自检状态变化
     */
    private void initListener() {
        checkListener = new BaseExaminationCheck2() {
            @Override
            public void onSelect(int title) {
                // Shows a dialog whose text is the given string resource.
                showDialog(title);
            }

            @Override
            public void onStart() {
                dismissDialog();
            }

            @Override
            public void onItemSelected(ItemEnum itemEnum) {
                showCheckingItem(itemEnum);
            }

            @Override
            public void onEnd() {
                // Records the module point with the current time before the results are applied.
                PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_013"));
                // Cleared first so onRecheck accepts a new run even if the fragment has detached.
                isExamining = false;
                // The callback can arrive after the fragment has left its activity; the UI updates
                // are skipped then.
                if (getActivity() != null) {
                    // Applies the deduction for unsupported items, then uploads the resulting
                    // score as a string.
                    healthCircle.addTargetScore(pointsLost);
                    healthCircle.setCheckItemText("");
                    uploadExamination(String.valueOf(
                        healthCircle.getScore()));
                    // new Handler() binds to the calling thread's looper; the loading animation
                    // ends CHECK_DELAY_MS later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            healthCircle.finishLoading();
                        }
                    }, CHECK_DELAY_MS);
                }
            }

            @Override
            public void onClose() {
                // Re-reads router info, which may have been loaded meanwhile, before the lists are
                // rebuilt from it.
                routerInfo = RouterSession.getInstance().getRouterInfo();
                refreshAll();
            }

            @Override
            public void onDone() {
                refreshAll();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * 重新体检
     */
    @Override
    public void onRecheck() {
        // Checked in order: no network shows a toast; missing Wi‑Fi info leaves the page; a run in
        // progress shows a toast. Only otherwise is the circle reset through startInit; refreshAll
        // runs from onResetFinished.
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance())) {
            DeviceUtils.showToast(getActivity(), R.string.common_network_unavailable);
        } else if (wifiInfo == null) {
            FragmentStackUtils.goBack(getActivity());
        } else if (isExamining) {
            DeviceUtils.showToast(getActivity(), "本次体检未结束，请稍候");
        } else {
            healthCircle.startInit();
        }
    }

    @Override
    public void onResetFinished() {
        refreshAll();
    }

    /**
     * 刷新数据后体检
     */
    private void refreshAll() {
        // Order matters: createCheckers reads itemModels by enabledItems index, linkCheckers needs
        // the filled checker list, and startExamination needs the chain.
        buildItemModels();//构建检测项
        createCheckers();//创建检测者
        linkCheckers();//串联检测者
        startExamination();//开始体检
    }

    /**
     * 构建检测项
     */
    private void buildItemModels() {
        // Both lists are cleared and refilled from all enum values, so repeated refreshes do not
        // accumulate rows.
        itemModels.clear();
        enabledItems.clear();
        enabledItems.addAll(Arrays.asList(ItemEnum.values()));
        filterSupportedItems();// 不支持的检测项去除

        for (ItemEnum itemEnum : enabledItems) {
            ExaminationItemModel model = new ExaminationItemModel();
            model.setTitle(itemEnum.getTitle()).setItemEnum(itemEnum);
            // Every model starts with one empty sub-item, which markItemChecking relabels to the
            // checking text.
            model.addItems(new ExaminationItemModel.Item());
            itemModels.add(model);
        }

        // WIFI状态特殊处理
        int index = enabledItems.indexOf(ItemEnum.WIFI_STATE);
        // filterSupportedItems never removes WIFI_STATE, so the index is always found. The first
        // sub-item is labelled for 2.4G, and a second one is added for 5G when supported.
        ExaminationItemModel model = itemModels.get(index);
        model.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.wifi_24g_wait_check));
        if (wifiInfo != null && wifiInfo.isSupport5G()) {
            ExaminationItemModel.Item item = new ExaminationItemModel.Item();
            item.setLabel(DeviceUtils.getStringById(R.string.wifi_5g_wait_check));
            model.addItems(item);
        }

        // Needed because itemModels was changed in place.
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * 不支持的检测项去除及总分扣除
     */
    private void filterSupportedItems() {
        // Example: a WISP router with no Wi‑Fi info loses 5 + 6 + 2 + 2 + 5 + 10 = 30 points, plus
        // 5 more when the session is remote-access-only. The Wi‑Fi state deduction needs non-null
        // Wi‑Fi info, so it is skipped.
        pointsLost = 0;
        String model = "", swVersion = "";
        if (routerInfo != null) {
            model = routerInfo.getMODEL();
            swVersion = routerInfo.getSWVER();
            // In WISP mode the WAN port check is dropped and 5 points are deducted.
            if (routerInfo.isWisp()) {
                pointsLost = 5;
                enabledItems.remove(ItemEnum.WAN_PORT_ACCESS);
            }
        }

        // Unlike the checks below, this one deducts nothing when wifiInfo is null.
        if (wifiInfo != null && !wifiInfo.isSupportWifiState(model, swVersion)) {
            pointsLost += 30;
            enabledItems.remove(ItemEnum.INTERNET_CONNECTION);
        }

        // The four security items are dropped together for a single 6-point deduction. When safety
        // status is supported, only UPnP may be dropped, with no deduction.
        if (wifiInfo == null || !wifiInfo.isSupportSafetyStatus()) {
            pointsLost += 6;
            enabledItems.remove(ItemEnum.REMOTE_DUBUG);
            enabledItems.remove(ItemEnum.PORT_TRANSPOND);
            enabledItems.remove(ItemEnum.DMZ_STATE);
            enabledItems.remove(ItemEnum.UPNP_STATE);
        } else {
            if (!wifiInfo.isUpnpStatusDetectable()) {
                enabledItems.remove(ItemEnum.UPNP_STATE);
            }
        }

        // Deducts ScoreWeights.RouterWeights.TIME_SYNC, which is 2.
        if (wifiInfo == null || !wifiInfo.isSupportNtpStatus()) {
            pointsLost += ScoreWeights.RouterWeights.TIME_SYNC;
            enabledItems.remove(ItemEnum.TIME_SYNCHRONIZATION);
        }

        // Routers that support Re drop the Wi‑Fi name item with no deduction. Otherwise it is
        // dropped with 2 points when Wi‑Fi info is missing, 5G is absent, or smart connect is
        // "ON".
        if (wifiInfo != null && wifiInfo.isSupportRe()) {
            // 支持Re的路由器不显示WiFi名称体检项
            enabledItems.remove(ItemEnum.WIFI_NAME);
        } else if (wifiInfo == null || !wifiInfo.isSupport5G() || "ON".equals(wifiInfo.getSmartConn())) {
            pointsLost += 2;
            enabledItems.remove(ItemEnum.WIFI_NAME);
        }

        // Deducts WifiWeights.SIGNAL_STRENGTH, which is 5.
        if (wifiInfo == null || !wifiInfo.isSupportWifiPowerLevel()) {
            pointsLost += ScoreWeights.WifiWeights.SIGNAL_STRENGTH;
            enabledItems.remove(ItemEnum.POWER_ADJUST);
        }

        if (wifiInfo == null || !wifiInfo.isSupportChannelCrowd()) {
            pointsLost += 10;
            enabledItems.remove(ItemEnum.CHANNEL_DISTURB);
        }

        // Device count and firewall items are removed without any deduction.
        if (wifiInfo == null || !wifiInfo.isSupportDeviceNum()) {
            enabledItems.remove(ItemEnum.DEVICE_NUM);
        }

        // Depends on the session, not on Wi‑Fi info; deducts WifiWeights.REMOTE_MANAGE, which is
        // 5.
        if (RouterSession.getInstance().isRemoteAccessOnly()) {
            pointsLost += ScoreWeights.WifiWeights.REMOTE_MANAGE;
            enabledItems.remove(ItemEnum.REMOTE_MANAGE);
        }

        if (wifiInfo == null || !wifiInfo.isSupportFirewallCheck()) {
            enabledItems.remove(ItemEnum.FIREWALL_STATE);
        }
    }

    /**
     * 创建检测者
     */
    private void createCheckers() {
        // Checkers survive across refreshes, so grouped ones drop the previous run's models before
        // receiving new ones.
        if (wifiStateCheck != null) {
            wifiStateCheck.clearItemModels();
        }
        if (safetyCheck != null) {
            safetyCheck.clearItemModels();
        }
        if (powerCheck != null) {
            powerCheck.clearItems();
        }

        // Rebuilt from scratch so removed items leave the chain.
        checkers.clear();

        for (ItemEnum itemEnum : enabledItems) {
            // Enum values are distinct, so indexOf gives this loop position, which is also the
            // row's index in itemModels.
            int index = enabledItems.indexOf(itemEnum);
            ExaminationItemModel model = itemModels.get(index);

            switch (itemEnum) {
                case WAN_PORT_ACCESS:
                    if (wanPortCheck == null) {
                        wanPortCheck = new WanLinkCheckItem(getActivity(), healthCircle, itemAdapter, checkListener);
                        // currentChecker is chosen only at construction, when this checker serves
                        // the first enabled item.
                        currentChecker = enabledItems.get(0) == ItemEnum.WAN_PORT_ACCESS ? wanPortCheck : currentChecker;
                    }
                    checkers.add(wanPortCheck);
                    wanPortCheck.setModel(model);
                    break;
                case INTERNET_CONNECTION:
                    if (internetCheck == null) {
                        internetCheck = new InternetCheck(getActivity(), healthCircle, itemAdapter, checkListener);
                        currentChecker = enabledItems.get(0) == ItemEnum.INTERNET_CONNECTION ? internetCheck
                            : currentChecker;
                    }
                    checkers.add(internetCheck);
                    internetCheck.setModel(model);
                    break;
                case WIFI_STATE:
                    if (wifiStateCheck == null) {
                        wifiStateCheck = new ExaminationPresenter2(getActivity(), healthCircle, itemAdapter,
                            checkListener);
                        currentChecker = enabledItems.get(0) == ItemEnum.WIFI_STATE ? wifiStateCheck : currentChecker;
                        // Set only on first construction, from whether the internet connection
                        // item was enabled at that time.
                        wifiStateCheck.setWifiCheckFirst(enabledItems.contains(ItemEnum.INTERNET_CONNECTION));
                    }
                    checkers.add(wifiStateCheck);
                    wifiStateCheck.setModel(model);
                    break;
                case WIFI_NAME:
                    if (wifiNameCheck == null) {
                        wifiNameCheck = new WifiNameCheckItem(getActivity(), healthCircle, itemAdapter, checkListener);
                        currentChecker = enabledItems.get(0) == ItemEnum.WIFI_NAME ? wifiNameCheck : currentChecker;
                    }
                    checkers.add(wifiNameCheck);
                    wifiNameCheck.setModel(model);
                    break;
                case REMOTE_MANAGE:
                    if (remoteManageCheck == null) {
                        remoteManageCheck = new ExaminationPresenter(getActivity(), healthCircle, itemAdapter,
                            checkListener);
                        currentChecker = enabledItems.get(0) == ItemEnum.REMOTE_MANAGE ? remoteManageCheck
                            : currentChecker;
                    }
                    checkers.add(remoteManageCheck);
                    remoteManageCheck.setModel(model);
                    break;
                case ROUTER_PASSWORD:
                    if (passwordCheck == null) {
                        passwordCheck = new RouterPasswordCheckItem(getActivity(), healthCircle, itemAdapter,
                            checkListener);
                        currentChecker = enabledItems.get(0) == ItemEnum.ROUTER_PASSWORD ? passwordCheck
                            : currentChecker;
                    }
                    checkers.add(passwordCheck);
                    passwordCheck.setModel(model);
                    break;
                case REMOTE_DUBUG:
                case PORT_TRANSPOND:
                case DMZ_STATE:
                case UPNP_STATE:
                case FIREWALL_STATE:
                    if (safetyCheck == null) {
                        safetyCheck = new RouterSecurityCheckItem(getActivity(), healthCircle, itemAdapter,
                            checkListener);
                        // Compared with itemEnum because any of the five security items can be the
                        // first enabled item.
                        currentChecker = enabledItems.get(0) == itemEnum ? safetyCheck : currentChecker;
                    }
                    // The group is added once, at the position of its first enabled item; later
                    // items only register their models.
                    if (!checkers.contains(safetyCheck)) {
                        checkers.add(safetyCheck);
                    }
                    safetyCheck.putItemModel(itemEnum, model);
                    break;
                case FIRMWARE_VERSION:
                    if (firmwareCheck == null) {
                        firmwareCheck = new FirmwareCheck(getActivity(), healthCircle, itemAdapter, checkListener);
                        currentChecker = enabledItems.get(0) == ItemEnum.FIRMWARE_VERSION ? firmwareCheck
                            : currentChecker;
                    }
                    checkers.add(firmwareCheck);
                    firmwareCheck.setModel(model);
                    break;
                case TIME_SYNCHRONIZATION:
                    if (timeSyncCheck == null) {
                        timeSyncCheck = new TimeSyncCheckItem(getActivity(), healthCircle, itemAdapter, checkListener);
                    }
                    checkers.add(timeSyncCheck);
                    timeSyncCheck.setModel(model);
                    break;
                case POWER_ADJUST:
                case DEVICE_NUM:
                case CHANNEL_DISTURB:
                    if (powerCheck == null) {
                        powerCheck = new PowerAdjustCheck(getActivity(), healthCircle, itemAdapter, checkListener);
                        currentChecker = enabledItems.get(0) == ItemEnum.POWER_ADJUST ? powerCheck : currentChecker;
                    }
                    if (!checkers.contains(powerCheck)) {
                        checkers.add(powerCheck);
                    }
                    powerCheck.addItem(itemEnum, model);
                    // Power, device-count and channel models are registered with the Wi‑Fi state
                    // checker as well.
                    wifiStateCheck.putItemModel(itemEnum, model);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 串联检测者
     */
    private void linkCheckers() {
        // Never empty, because ROUTER_PASSWORD and FIRMWARE_VERSION are never filtered out and
        // always add checkers.
        BaseExaminationCheck checker = checkers.get(0);
        int size = checkers.size();
        for (int i = 1; i < size; i++) {
            checker.setNext(checkers.get(i));
            checker = checkers.get(i);
        }
        // The cast selects the setNext overload taking a checker and ends the chain.
        checker.setNext((BaseExaminationCheck) null);
    }

    /**
     * 开始体检
     */
    private void startExamination() {
        // The listener gets the full list before the flag is set and the first checker starts.
        checkListener.beginChecks(checkers);
        isExamining = true;
        if (remoteManageCheck != null) {
            remoteManageCheck.startExamination();
        }
        // Starts the chain; each checker hands over through the next one set in linkCheckers.
        currentChecker.start();
    }

    /**
     * 显示正在检测的项目
     *
     * @param itemEnum 项目标识
     */
    private void showCheckingItem(ItemEnum itemEnum) {
        markItemChecking(itemEnum);
        // Builds the status text, for example "checking：WAN state", with a full-width colon.
        String state = String.format("%s：%s",
            DeviceUtils.getStringById(R.string.is_checking),
            DeviceUtils.getStringById(itemEnum.getTitle()));
        healthCircle.setCheckItemText(state);
    }

    /**
     * 标记当前正在体检
     *
     * @param itemEnum 当前体检项
     */
    private void markItemChecking(ItemEnum itemEnum) {
        // Relies on enabledItems and itemModels being index-aligned.
        int index = enabledItems.indexOf(itemEnum);
        ExaminationItemModel model = itemModels.get(index);
        model.setShowTopLine(true).setState(CheckItemView.CheckState.Checking);
        model.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.is_checking));
        // WIFI状态特殊处理
        if (model.getItems().size() > 1 && itemEnum == ItemEnum.WIFI_STATE) {
            model.getItems().get(1).setLabel("");
        }
        // Tells the adapter to redraw the sub-items, not only the row state.
        model.setNeedUpdateItem(true);
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBgColorChanged(int color) {
        // Keeps the action bar and status bar in step with the circle's colour as the score
        // changes.
        actionBar.setBackgroundColor(color);
        setStatusBarColor3(color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OpenFwUpdateEvent event) {
        // Pushes the firmware update page into rootView above the current top fragment.
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
            FragmentStackUtils.getTopFragment(getActivity()), new FwUpdateInfoFragment(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectCompleteEvent event) {
        // Both branches close the reboot screen. On success the main activity starts with false.
        // On failure the theme colour is posted, the session is reset, and the main activity
        // starts with true.
        if (event.reconnected) {
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            startMainActivity(false);
        } else {
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            EventBus.getDefault().post(new IntValueEvent(ZLApplication.getInstance().getResources().getColor(R.color.theme)));
            RouterSession.getInstance().reset();
            startMainActivity(true);
        }
    }

    /**
     * 分数权重
     */
    public static class ScoreWeights {
        /**
         * Point weights. filterSupportedItems uses TIME_SYNC, SIGNAL_STRENGTH and
         * WifiWeights.REMOTE_MANAGE; its other deductions are literal numbers.
         */
        public static final int WAN_PORT_ACCESS = 0;
        public static final int INTERNET_CONNECTION = 5;
        public static final int WIFI_STATE = 5;
        public static final int WIFI_NAME = 10;
        public static final int REMOTE_MANAGE = 5;
        public static final int ROUTER_PASSWORD = 5;

        public class SafetyWeights {
            public static final int SAFETY_PROTECTION = 10;
            public static final int FIREWALL = 10;
        }

        public class RouterWeights {
            public static final int WAN_ACCESS = 2;
            public static final int TIME_SYNC = 2;
            public static final int SOFTWARE_VERSION = 2;
            public static final int SOFTWARE_UPGRADE = 2;
            public static final int ADMIN_PASSWORD = 2;
        }

        public class WifiWeights {
            public static final int INTERNET_CHECK = 5;
            public static final int CHANNEL_OVERLAP = 10;
            public static final int SIGNAL_STRENGTH = 5;
            public static final int SIGNAL_INTERFERENCE = 0;
            public static final int DEVICE_NUM = 2;
            public static final int REMOTE_MANAGE = 5;
            public static final int FIREWALL_CHECK = 2;
            public static final int WIFI_STATE = 5;
        }
    }

    /**
     * 检测项枚举
     */
    public enum ItemEnum {
        /**
         * Declaration order is the row order and, through linkCheckers, the run order.
         */
        WAN_PORT_ACCESS(R.string.wan_state),//WAN口联网
        INTERNET_CONNECTION(R.string.internet_status),//上网状态
        WIFI_STATE(R.string.wifi_status),//WiFi状态
        WIFI_NAME(R.string.exam_wifi_name),//WiFi名称
        REMOTE_MANAGE(R.string.remote_check),//远程管理
        ROUTER_PASSWORD(R.string.router_password),//管理密码
        REMOTE_DUBUG(R.string.exam_remote_debug),//远程调试
        PORT_TRANSPOND(R.string.exam_port_transpond),//端口转发
        DMZ_STATE(R.string.exam_dmz_state),//DMZ主机
        UPNP_STATE(R.string.exam_upnp_stae),//UPnP
        FIREWALL_STATE(R.string.exam_firewall_state),//防火墙
        FIRMWARE_VERSION(R.string.router_software_version),//软件版本
        TIME_SYNCHRONIZATION(R.string.router_get_time_from_server),//时间同步
        POWER_ADJUST(R.string.exam_power_adjust),//信号强度
        CHANNEL_DISTURB(R.string.exam_wifi_channel),//信道干扰
        DEVICE_NUM(R.string.exam_device_num);//设备数量

        /**
         * String resource used as the row title and in the checking status text.
         */
        @StringRes
        private int title;

        ItemEnum(@StringRes int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }
    }
}
