/*
 * Drives the tools tab, which shows two grids of function modules: router tools and extended
 * tools. Loading starts with WifiInfoLoadStateChangedEvent, goes on to loadSysInfo, and ends with
 * the module lists. Those lists come from a per-MAC cache in FunctionListDatabase, a saved sort
 * order, or built-in defaults, and are refreshed over the network when the cache is older than two
 * hours. The adapters and FunctionModuleManager share the same four lists, so the manager's
 * changes reach the grids directly. Clicks and FunctionEvent jumps go through
 * FunctionClickHandler, which calls back into the open* navigator methods to launch screens,
 * confirm dialogs or reboot and reset flows. Many EventBus subscribers adjust red points, labels
 * and enabled states; registration happens in initData and is undone in onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.SessionHelper;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.FunctionModuleAdapter2;
import com.quarinor.zlapp.adapter.FunctionModuleAdapter;
import com.quarinor.zlapp.activities.DailyGainActivity;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.FirmwareUpdateUnavailableActivity;
import com.quarinor.zlapp.activities.GameAccelerateActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.advertising.CloudBindManager;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.FunctionListDatabase;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.events.WifiInfoLoadStateChangedEvent;
import com.quarinor.zlapp.events.HideLoadingEvent;
import com.quarinor.zlapp.events.RouterInfoRefreshEvent;
import com.quarinor.zlapp.events.RouterRefreshEvent;
import com.quarinor.zlapp.events.DisableToolsEvent;
import com.quarinor.zlapp.events.DownloadCompleteEvent;
import com.quarinor.zlapp.events.FirmwareUpgradeSuccessEvent;
import com.quarinor.zlapp.events.HideFirmwareRedPointEvent;
import com.quarinor.zlapp.events.ListenerEvent;
import com.quarinor.zlapp.events.FunctionEvent;
import com.quarinor.zlapp.events.SwitchEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.events.FunctionStateEvent;
import com.quarinor.zlapp.events.ToolsSortSavedEvent;
import com.quarinor.zlapp.events.ActivationEvent;
import com.quarinor.zlapp.events.ReadyEvent;
import com.quarinor.zlapp.events.FunctionListEvent;
import com.quarinor.zlapp.events.ToolsLoadFinishedEvent;
import com.quarinor.zlapp.events.BooleanStateEvent;
import com.quarinor.zlapp.events.RouterEvent;
import com.quarinor.zlapp.events.ToolsRefreshEvent;
import com.quarinor.zlapp.events.CheckFwUpdateResultEvent;
import com.quarinor.zlapp.events.BooleanResultEvent;
import com.quarinor.zlapp.events.TextFlagsEvent;
import com.quarinor.zlapp.events.PositionEvent2;
import com.quarinor.zlapp.events.RouterStateCheckEvent;
import com.quarinor.zlapp.events.FirmwareCheckEvent;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.presenter.view.FunctionNavigator;
import com.quarinor.zlapp.presenter.view.LoadingTipView;
import com.quarinor.zlapp.presenter.view.RouterSettingCallback;
import com.quarinor.zlapp.presenter.view.TimerCallback;
import com.quarinor.zlapp.presenter.view.StartStopCallback;
import com.quarinor.zlapp.presenter.view.ActionOnlyCallback;
import com.quarinor.zlapp.presenter.view.RefreshCallback;
import com.quarinor.zlapp.presenter.view.TwoStepCallback;
import com.quarinor.zlapp.presenter.FunctionClickHandler;
import com.quarinor.zlapp.presenter.RouterInfoPresenter2;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.RouterBindPresenter;
import com.quarinor.zlapp.presenter.RouterMaintenancePresenter;
import com.quarinor.zlapp.presenter.BackupPresenter;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.presenter.SatRouterListPresenter2;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.FunctionModuleManager;
import com.quarinor.zlapp.manager.FunctionModuleManager2;
import com.quarinor.zlapp.manager.RouterFunctionChecker;
import com.quarinor.zlapp.manager.RouterSortManager;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetFunctionListModel;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.utils.ActivityLauncher;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;
import com.quarinor.zlapp.views.FXViewPager;
import com.quarinor.zlapp.views.LoadingView;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工具界面
 */

public class ToolsFragment extends BaseFragment implements RouterSettingCallback, LoadingTipView,
        TwoStepCallback, RefreshCallback, RouterInfoPresenter2
        .SysInfoCallback, AdapterView.OnItemClickListener, TimerCallback,
        RouterInfoPresenter2.FunctionListCallback, FunctionNavigator {

    /**
     * Log tag for the Android log and FileLogger calls in this class.
     */
    private static final String TAG = "ToolsFragment";
    /**
     * Runs reboot and factory reset; resetToDefault is called from the reset and backup-result
     * dialogs, and reboot from openRebootExtension.
     */
    private RouterMaintenancePresenter routerController;
    /**
     * Starts a configuration backup before a reset; its results come back through onPaused
     * (success) and onQuit (failure).
     */
    private BackupPresenter backupPresenter;
    /**
     * Checks the cloud binding state when the bind tool is opened; the result comes back through
     * onLevelChanged, onSaved and onModeChanged.
     */
    private RouterBindPresenter cloudBindPresenter;
    /**
     * Adapter for the router tools grid, built over routerFunctions so FunctionModuleManager
     * changes to that list show up in the grid.
     */
    private FunctionModuleAdapter routerToolsAdapter;
    /**
     * Sixty seconds (60,000 ms).
     */
    private static int REFRESH_INTERVAL_MS = 60 * 1000;
    /**
     * 缓存的路由器功能列表被允许使用的最近时间跨度
     */
    private static int CACHE_RECENT_MS = 2 * 60 * 60 * 1000;
    /**
     * 缓存的路由器功能列表被允许使用的有效时间跨度
     */
    private static int CACHE_VALID_MS = 20 * 24 * 60 * 60 * 1000;
    /**
     * Adapter for the extended tools grid, built over extendFunctions; the PhiBox and
     * GameAccelerate jumps look their position up here.
     */
    private FunctionModuleAdapter2 extendToolsAdapter;
    /**
     * Owns the shared lists and changes module visibility, names, red points and enabled state;
     * every grid update in this class goes through it.
     */
    private FunctionModuleManager toolsManager;
    /**
     * Loads system info and the function list; it reports back through
     * onSysInfoLoaded/onSysInfoFailed and onFunctionListLoaded/onFunctionListFailed.
     */
    private RouterInfoPresenter2 functionListPresenter;
    private LoadingView loadingView;
    /**
     * ViewPager of the hosting activity, not of this fragment's layout. onFunctionListLoaded reads
     * its current item to choose between refreshing now and deferring.
     */
    private FXViewPager viewPager;
    //GridView
    private GridView routerToolsGrid;
    /**
     * Grid that stays visible with the extra modules when loading fails, while the router grid is
     * hidden.
     */
    private GridView extendToolsGrid;
    //标题
    private TextView routerToolsTitle;
    private TextView extendToolsTitle;
    /**
     * "Sort" link; tapping it opens the sort editor with sortedFunctions once the router session
     * is ready.
     */
    private TextView sortText;
    /**
     * 排序编辑按钮显示红色圆点
     */
    private ImageView editRedPoint;
    /**
     * 跳转的功能为FUNC_2时置位
     */
    private boolean func2Flag = false;
    /**
     * 正在走设置共享wifi的流程
     */
    private boolean sharedWifiPending = false;
    private RelativeLayout contentLayout;
    private List<FunctionModule> allFunctions = new ArrayList<>();
    private List<FunctionModule> routerFunctions = new ArrayList<>();
    private List<FunctionModule> extendFunctions = new ArrayList<>();
    private List<FunctionModule> sortedFunctions = new ArrayList<>();
    /**
     * 路由器功能列表是否找不到
     */
    private boolean functionListMissing = false;
    /**
     * 标记当前路由器的系统信息是不是已经被加载过了
     */
    private boolean routerInfoLoaded = false;
    /**
     * 为true时即使页面不在前台也进行刷新
     */
    private boolean forceRefresh = false;
    /**
     * Last flag from BooleanStateEvent; it is ORed with sharedWifiModeOn to decide whether storage
     * management is marked as running.
     */
    private boolean stateFlag = false;
    /**
     * Last value from ReadyEvent; it is combined with stateFlag so that either event alone can
     * keep storage management marked as running.
     */
    private boolean sharedWifiModeOn = false;
    /**
     * 加载失败
     */
    private LinearLayout loadFailedLayout;
    /**
     * 为界面加载中的文本
     */
    private TextView loadingTipText;
    /**
     * 加载失败的重试按钮
     */
    private Button retryButton;
    /**
     * Created when the fragment is constructed; it runs the delayed sys-info load, the delayed
     * failure view and the 15 s sub-router upgrade check.
     */
    private Handler handler = new Handler();

    /**
     * Looks up the views, connects both grids to adapters over the shared lists, and leaves the
     * page in its loading state. toolsManager is created after the adapters because it takes them
     * and the same four list instances. If it got different lists, its changes would never reach
     * the grids.
     */
    @Override
    protected void bindViews(View rootView) {
        // The base class binds backButton, actionBar and titleView, which this method styles
        // further down, so the super call must come first.
        super.bindViews(rootView);
        routerToolsGrid = (GridView) rootView.findViewById(R.id
                .router_tools_grid_view);
        extendToolsGrid = (GridView) rootView.findViewById(R.id
                .extend_tools_grid_view);
        loadingView = (LoadingView) rootView.findViewById(R.id.iv_loading);
        viewPager = (FXViewPager) getActivity().findViewById(R.id.vp);
        loadingTipText = (TextView) rootView.findViewById(R.id.tv_loading_dialog);
        routerToolsTitle = (TextView) rootView.findViewById(R.id.tv_router_tools_title);
        extendToolsTitle = (TextView) rootView.findViewById(R.id.tv_extend_title);
        loadFailedLayout = (LinearLayout) rootView.findViewById(R.id.ll_load_failed);
        retryButton = (Button) rootView.findViewById(R.id.bt_retry);
        sortText = (TextView) rootView.findViewById(R.id.tv_tools_sort);
        editRedPoint = (ImageView) rootView.findViewById(R.id.iv_edit_red_point);
        loadingView.setVisibility(View.VISIBLE);
        routerToolsAdapter = new FunctionModuleAdapter(getActivity(), routerFunctions);
        routerToolsGrid.setAdapter(routerToolsAdapter);
        extendToolsAdapter = new FunctionModuleAdapter2(getActivity(), extendFunctions);
        extendToolsGrid.setAdapter(extendToolsAdapter);
        extendToolsGrid.setOnItemClickListener(this);
        routerToolsGrid.setOnItemClickListener(this);
        // The router grid stays hidden until showContent; showPageLoading below hides it again
        // along with the titles and the sort link.
        routerToolsGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        actionBar.setBackgroundColor(getResources().getColor(R.color.black));
        titleView.setText(R.string.main_tools);
        titleView.setTextColor(Color.WHITE);
        toolsManager = new FunctionModuleManager(routerToolsAdapter, extendToolsAdapter,
                allFunctions, routerFunctions, extendFunctions, sortedFunctions);
        editRedPoint.setVisibility(View.GONE);
        showPageLoading();
    }

    /**
     * Inflates the layout without attaching it; initView in the base class is expected to drive
     * bindViews and initData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_tools_layout, container, false));
    }

    /**
     * Creates the presenters, registers for EventBus and sets up the retry and sort click
     * handlers. Each presenter gets this fragment as both of its callbacks. Registration here is
     * paired with unregister in onDestroy, so the subscriber methods below only fire between those
     * two calls.
     */
    @Override
    protected void initData() {
        super.initData();
        routerController = new RouterMaintenancePresenter(this, this);
        backupPresenter = new BackupPresenter(this, this);
        functionListPresenter = new RouterInfoPresenter2(this, this);
        cloudBindPresenter = new RouterBindPresenter(this, this);
        EventBus.getDefault().register(this);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When system info has been loaded before, only system info is reloaded. Otherwise
                // Home reconnects the current router through RouterRefreshEvent.
                if (routerInfoLoaded) {
                    functionListPresenter.loadSysInfo();
                    showPageLoading();
                } else {
                    EventBus.getDefault().post(new RouterRefreshEvent());
                }
            }
        });
        // All modules start enabled. DisableToolsEvent and showLoadFailed switch them all off
        // again.
        toolsManager.setAllModulesEnable(true);
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records an analytics event for the sort-link tap before anything else, so taps
                // that the readiness check turns away are counted too.
                UMengUtils.logEvent(getActivity(), "TOOLPAGE_ORDER_CLICK");
                //功能未加载出来之前，弹框提示并不让进入
                if (!RouterSession.getInstance().isReady()) {
                    // Not ready yet: this fragment handles RouterStateCheckEvent by calling
                    // onRefresh, which may start the router login and state check.
                    EventBus.getDefault().post(new RouterStateCheckEvent());
                } else {
                    // Refreshes the grids from cache so that sortedFunctions matches the current
                    // order before it is sent to the sort editor.
                    refreshFromCache();
                    AppPreferences.getInstance().setToolsSortClicked();
                    EventBus.getDefault().post(new FunctionListEvent(sortedFunctions));
                    editRedPoint.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends a grid tap to FunctionClickHandler, which calls back into the open* methods of this
     * navigator. The StartStopCallback covers taps on a module that cannot run. onStart shows a
     * reason and asks the handler to re-read the router mode. onStop clears forceRefresh, ending
     * the refresh override that a FunctionEvent jump switched on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long l) {
        FunctionClickHandler.getInstance().onFunctionItemClick(getActivity(), parent, position,
                this, new StartStopCallback() {
                    @Override
                    public void onStart() {
                        FileLogger.verbose("phibox", "position:" + position);
                        // The position is compared with where PhiBox sits in the router adapter. A
                        // match gets the network-unavailable toast; any other position gets the
                        // unloaded-tool toast.
                        if (position == routerToolsAdapter.indexOfType(FunctionModule
                                .FunctionType.PhiBox)) {
                            DeviceUtils.showToast(getActivity(), R.string
                                    .credits_network_unavailable);
                            FunctionClickHandler.getInstance().refreshRouterMode();
                        } else {
                            DeviceUtils.showToast(getActivity(), R.string.tool_disable_by_unload);
                            FunctionClickHandler.getInstance().refreshRouterMode();
                        }
                    }

                    @Override
                    public void onStop() {
                        forceRefresh = false;
                    }
                }, this);
    }

    /**
     * A jump request from elsewhere in the app. The selected flag becomes forceRefresh, so
     * onRefresh runs even when this page is not resumed. The item click is then simulated through
     * jumpToFunction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FunctionEvent event) {
        forceRefresh = event.getSelected();
        jumpToFunction(event.getTitle(), event.getType());
    }

    /**
     * Posted by the sort link (and possibly other senders) when the router is not ready; onRefresh
     * decides whether to start the login check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterStateCheckEvent event) {
        onRefresh();
    }

    /**
     * Opens the screen shown when no firmware update is available.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirmwareCheckEvent event) {
        startActivity(new Intent(getActivity(), FirmwareUpdateUnavailableActivity.class));
    }

    /**
     * Asks FunctionClickHandler to reload router info, passing true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterInfoRefreshEvent event) {
        if (event != null) {
            FunctionClickHandler.getInstance().refreshRouterInfo(true);
        }
    }

    /**
     * 取消固件升级的小圆点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideFirmwareRedPointEvent event) {
        // Hides only the FirmwareUpdate module's red point; the UpdateFirmwareAssistant point used
        // for extensions is left as it is.
        toolsManager.setRedPointVisible(FunctionModule.FunctionType.FirmwareUpdate, false);
    }

    /**
     * 检查固件升级的结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckFwUpdateResultEvent event) {
        // Any non-null result leads to the comparison in handleFirmwareUpdateResult; the event's
        // contents are not read.
        if (event != null) {
            handleFirmwareUpdateResult();
        }
    }

    /**
     * 关闭固件升级的红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirmwareUpgradeSuccessEvent event) {
        // Posted by this class after a detected successful upgrade. It hides only the
        // FirmwareUpdate red point; the two log lines record the action and the current thread
        // name.
        FileLogger.verbose("Fw", "hide");
        FileLogger.verbose("outside", Thread.currentThread().getName());
        toolsManager.setRedPointVisible(FunctionModule.FunctionType.FirmwareUpdate, false);
    }

    /**
     * 无线扩展设置的结果
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextFlagsEvent event) {
        // Primary flag true with non-empty text: the IP-conflict message has the event text
        // appended and is shown as a dialog. True with empty text: a success tip. False: the
        // closed tip. Either way the main activity is restarted with true.
        if (event.getPrimaryFlag()) {
            if (!event.getText().isEmpty()) {
                DialogManager.getInstance().showMessageDialogTextWithId(getContext(),
                        getString(R.string.expand_ip_conflict) + event
                                .getText(), R.string.i_have_know, null);
            } else {
                DeviceUtils.showViewTip(getView(), "无线扩展成功");
            }
        } else {
            DeviceUtils.showViewTip(getView(), R.string.have_close_expand);
        }
        startMainActivity(true);
    }

    /**
     * 显示固件升级的红点
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCompleteEvent event) {
        // No red point when the session is remote-only. Otherwise an extension marks
        // UpdateFirmwareAssistant and a router marks FirmwareUpdate, the same split
        // onSysInfoLoaded uses.
        if (!RouterSession.getInstance().isRemoteAccessOnly()) {
            toolsManager.setRedPointVisible(RouterSession.getInstance().isExtension() ? FunctionModule.FunctionType
                    .UpdateFirmwareAssistant : FunctionModule.FunctionType.FirmwareUpdate, true);
        }
    }

    /**
     * 刷新icon状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshIconNewState(FunctionStateEvent event) {
        // Shows or hides the red point of the event's module type; openPhiBox posts one of these
        // with false to clear the PhiBox point.
        toolsManager.setRedPointVisible(event.getType(), event.getSelected());
    }

    /**
     * 工具页的绑定按钮刷新
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshIconNewState(PositionEvent2 event) {
        // The event position is stored as the session retry limit before it picks the label.
        RouterSession.getInstance().setRetryLimit(event.getPosition());
        // Position 12 switches the bind tool to its unbind label and any other value to its bind
        // label, each worded for extension or router.
        if (event.getPosition() == 12) {
            //解绑
            if (RouterSession.getInstance().isExtension()) {
                toolsManager.setModuleName(FunctionModule.FunctionType.BindExtension, R.string
                        .unbind_extension);
            } else {
                toolsManager.setModuleName(FunctionModule.FunctionType.BindRouter, R.string
                        .main_unbind_router);
            }
        } else {
            //绑定
            if (RouterSession.getInstance().isExtension()) {
                toolsManager.setModuleName(FunctionModule.FunctionType.BindRouter, R.string
                        .bind_extension);
            } else {
                toolsManager.setModuleName(FunctionModule.FunctionType.BindRouter, R.string
                        .main_bind_router);
            }
        }
    }

    /**
     * 延时隐藏加载框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideLoadingEvent event) {
        // Hides the maintenance presenter's loading view after 500 ms. The subscriber runs on the
        // main thread, so the new Handler posts back to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                routerController.view.hideLoading();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisableToolsEvent event) {
        // Disables every module. Nothing in this class re-enables them except initData's initial
        // setAllModulesEnable(true).
        toolsManager.setAllModulesEnable(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterEvent event) {
        // A null router is ignored. Otherwise the grids are refreshed from cache, and the bind
        // tool shows unbind for any mode other than LOCAL and bind for LOCAL.
        if (event.getRouter() != null) {
            this.refreshFromCache();
            if (event.getRouter().getMode() != RouterNetMode.LOCAL) {
                toolsManager.setModuleName(FunctionModule.FunctionType.BindRouter, R.string
                        .main_unbind_router);
            } else {
                toolsManager.setModuleName(FunctionModule.FunctionType.BindRouter, R.string
                        .main_bind_router);
            }
        }
    }

    /**
     * 重启成功,失败等操作
     *
     * @param event 重连成功的事件类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectCompleteEvent event) {
        // Success and failure both close the reboot activity and restart the main activity.
        // Failure also posts the theme color, clears the session with reset, and restarts with
        // true instead of false. connectLanIp's stage callbacks follow the same pattern.
        Log.d(TAG, "onEventMainThread(ReconnectCompleteEvent)");
        if (event.success) {
            DeviceUtils.showViewTip(getView(), R.string.reconnect_ok);
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            startMainActivity(false);
        } else {
            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
            RouterSession.getInstance().reset();
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            startMainActivity(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BooleanStateEvent event) {
        // This event sets only stateFlag. Storage management is marked running while either this
        // flag or sharedWifiModeOn is true; for example, false here with sharedWifiModeOn true
        // still leaves it running.
        stateFlag = event.getFlag();
        if (stateFlag || sharedWifiModeOn) {
            toolsManager.setStorageManageRunning(true);
        } else {
            toolsManager.setStorageManageRunning(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReadyEvent event) {
        // Mirror of the BooleanStateEvent handler: it updates sharedWifiModeOn and recomputes the
        // same OR.
        sharedWifiModeOn = event.getReady();
        if (stateFlag || sharedWifiModeOn) {
            toolsManager.setStorageManageRunning(true);
        } else {
            toolsManager.setStorageManageRunning(false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListenerEvent event) {
        // Answers the caller's listener about the game-accelerate module, checking in this order:
        // the module is missing; it is disabled, with a toast explaining the support status; the
        // checker reports true, which selects the app-update path; otherwise it is ready. Each
        // branch returns after calling exactly one listener method, except the disabled branch.
        // There, a status that matches none of the four toasts calls onModuleUnavailable only when
        // the session has a current activity; otherwise no listener method is called.
        ListenerEvent.Listener listener = event.getListener();
        FunctionModule module = toolsManager.getGameAccelerateModule();
        if (module == null) {
            listener.onModuleMissing();
            return;
        }
        if (!module.isEnable()) {
            if (module.getSupportStatus() == FunctionModule.FunctionSupportStatus
                    .FunctionUnsupportedOnlyWhenRemote) {
                DeviceUtils.showToast(ZLApplication.getInstance()
                    .getApplicationContext(), RouterSession.getInstance()
                    .isExtension() ? R.string
                        .tool_disable_by_remote_extension : R.string.tool_disable_by_remote);
            } else if (module.getSupportStatus() == FunctionModule
                    .FunctionSupportStatus.FunctionUnsupportedByWhiteListOpposite) {
                DeviceUtils.showToast(ZLApplication.getInstance()
                    .getApplicationContext(), R.string.tool_disable_by_white_list);
            } else if (module.getSupportStatus() == FunctionModule
                    .FunctionSupportStatus.FunctionUnsupportedWhenWisp) {
                DeviceUtils.showToast(ZLApplication.getInstance()
                    .getApplicationContext(), R.string.tool_disable_k3_wisp);
            } else if (module.getSupportStatus() == FunctionModule
                    .FunctionSupportStatus.FunctionUnsupportedBySharedWifiOpposite) {
                DeviceUtils.showToast(ZLApplication.getInstance()
                    .getApplicationContext(), R.string.shared_wifi_on_tips);
            } else if (RouterSession.getInstance().getCurrentActivity() != null) {
                listener.onModuleUnavailable();
            }
            return;
        }
        // Here, as in the open* methods, isFunctionSupported returning true leads to the
        // app-update path and not to opening the feature.
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType
                .GameAccelerate)) {
            listener.onNeedAppUpdate();
            return;
        }
        listener.onModuleReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void openClientManagement() {
        // Each open* method is a navigator callback that FunctionClickHandler calls after a grid
        // tap. Most start DelegateActivity with a numeric page code that DelegateActivity
        // interprets.
        ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class,
                101);
    }

    @Override
    public void openExamination() {
        // The checker returning true sends the user to the app-update check. Otherwise the page
        // opens. Several open* methods below share this shape.
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.Examination)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 108);

        }
    }

    @Override
    public void openHealthSaving() {
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.HealthSaving)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class,
                    106);
        }
    }

    @Override
    public void openParentControl() {
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType
                .ParentControl)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 104);
        }
    }

    @Override
    public void openSpeedTest() {
        // Opens its page with no support check.
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 105);
    }

    @Override
    public void openWifiSetting() {
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType
                .WifiSetting)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 103);
        }
    }

    @Override
    public void openGuestNetwork() {
        // Opens its page with no support check.
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 107);
    }

    @Override
    public void openWirelessExtend() {
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType
                .WirelessExtend)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 119);
        }
    }

    @Override
    public void openStorageManage() {
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType
                .StorageManage)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            // The storage page opens only when write access to external storage has already been
            // granted. Otherwise a toast asks for the permission, and this method makes no
            // request.
            int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                DeviceUtils.showToast(getActivity(), R.string.need_storage_permission);
            } else {
                ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 120);
            }
        }
    }

    @Override
    public void openAdminPwd() {
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 110);
    }

    @Override
    public void openRouterInfo() {
        // Extensions and routers use different info page codes.
        if (RouterSession.getInstance().isExtension()) {
            ActivityLauncher.getInstance().startActivity(getActivity(),
                    DelegateActivity.class, 252);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 109);
        }
    }

    @Override
    public void openWirelessChannel() {
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 122);
    }

    @Override
    public void openNetworkSetting() {
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 126);
    }

    @Override
    public void openRouterNickname() {
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 127);
    }

    @Override
    public void openRebootRouter() {
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 149);
    }

    /**
     * Two-step reset. The first dialog offers a backup: confirming starts it, and the outcome
     * arrives at onPaused or onQuit, each offering the reset again. Cancelling the backup shows a
     * second dialog, where confirming resets straight away without a backup.
     */
    @Override
    public void openResetRouter() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_ENTER");
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                R.string.dialog_title_backup, R.string.backup_tip, new
                        ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        backupPresenter.startBackup();
                    }

                    @Override
                    public void onCancel() {
                        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                                R.string.dialog_title_reset,
                                R.string.reset_waiting_restore,
                                new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onConfirm() {
                                        routerController.resetToDefault();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                });
    }

    @Override
    public void openFirmwareUpdate() {
        // When the checker returns false, the firmware assistant page is opened by putting its
        // type in the Intent extra, not through ActivityLauncher's numeric code.
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.FirmwareUpdate)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_CHECK");
            Intent intent = new Intent(getContext(), DelegateActivity.class);
            intent.putExtra("type", DelegateActivity.F_FIRMWARE_ASSISTANT);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void openLanIpSetting() {
        ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 128);
    }

    @Override
    public void openAccountUnbind() {
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 130);
    }

    @Override
    public void openPhiBox() {
        UMengUtils.logEvent(getContext(), "C_STORAGE_ENTER");
        // Copies the stored access token, refresh token and uid into a UserBean and saves the
        // login session; on success the splash screen opens. The uid must be a decimal integer
        // string, because Integer.parseInt throws NumberFormatException otherwise. A failed save
        // is only logged.
        UserBean userBean = new UserBean();
        userBean.setToken(AppPreferences.getInstance().getAccessToken());
        userBean.setRefreshToken(AppPreferences.getInstance().getRefreshToken());
        userBean.setId(Integer.parseInt(AppPreferences.getInstance().getUid()));
        SessionHelper.saveLoginWithCallback(userBean, new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int requestId) {
            }

            @Override
            public void onSuccess(String responseContent, MetadataBean metadataBean, String
                    requestId) {
                SessionHelper.openSplashIfTokenExists(getActivity());
            }

            @Override
            public void onFailure(String responseContent, MetadataBean metadataBean, String
                    requestId) {
                FileLogger.verbose(TAG, String.format("错误信息：%s", requestId));
            }
        });
        // The PhiBox "new" marker is cleared only outside first launch. The posted
        // FunctionStateEvent returns to refreshIconNewState and hides that module's red point.
        if (!RouterSession.getInstance().isFirstLaunch() && AppPreferences.getInstance().isPhiBoxNew()) {
            EventBus.getDefault().post(new FunctionStateEvent(FunctionModule.FunctionType.PhiBox, false));
            AppPreferences.getInstance().setPhiBoxNew(false);
        }
    }

    @Override
    public void openRouterTimeReboot() {
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 133);
    }

    @Override
    public void openWifiOntime() {
        // The bundle marks the source as WIFIONTIME, but it is only passed on when the page opens,
        // not on the app-update path.
        Bundle bundle = new Bundle();
        bundle.putString("source", "WIFIONTIME");
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.WifiOntime)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivityWithBundle(getActivity(), DelegateActivity.class, 145, bundle);
        }
    }

    @Override
    public void openDeviceOnlineReport() {
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType
                .DeviceOnlineReport)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 144);
        }
    }

    @Override
    public void openWifiPowerSetting() {
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType
                .WifiPowerSetting)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 147);
        }
    }

    @Override
    public void openRouterSetting() {
        ActivityLauncher.getInstance().startActivity(getActivity(),
                DelegateActivity.class, 148);
    }

    @Override
    public void openWhiteList() {
        // White list supported but below version 2 leads to the firmware update check. Version 2
        // or higher opens the page, and so does no white-list support at all.
        if (RouterSession.getInstance().getWifiInfo().isSupportWhiteList() &&
                RouterSession.getInstance().getWifiInfo().getWhiteListVer() < 2) {
            RouterFunctionChecker.checkFirmwareUpdate(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(),
                    DelegateActivity.class, 248);
        }
    }

    @Override
    public void openRebootExtension() {
        // Reboot happens only after confirmation; cancel does nothing.
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                R.string.dialog_title_reboot, R.string.reboot_waiting_restore, new
                        ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        routerController.reboot();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void openFactoryResetExtension() {
        // Confirming opens the factory reset page with enterPage set to TOOLS_FRAGMENT so that
        // page knows where it was entered from; no reset is sent from here.
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                R.string.dialog_title_reboot, R.string.reset_will_clear_all_settings_tip, new
                        ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        Bundle bundle = new Bundle();
                        bundle.putString("enterPage", "TOOLS_FRAGMENT");
                        ActivityLauncher.getInstance().startActivityWithBundle(getActivity(),
                                DelegateActivity.class, 251, bundle);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void openLightOnOff() {
        // Firmware without light on/off support gets the upgrade prompt in place of the page.
        if (!RouterSession.getInstance().getWifiInfo().isSupportLightOnOff()) {
            FunctionModuleManager2.getInstance().showUpgradePrompt(getActivity(), this);
        } else {
            ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class, 151);
        }
    }

    @Override
    public void openResetExtension() {
        // Confirming sends the reset at once, with no backup step, unlike openResetRouter.
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                R.string.dialog_title_reset, R.string.reset_waiting_restore, new
                        ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        routerController.resetToDefault();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void openSharedWifi() {
        // Nothing happens when the session has no Wi-Fi info. The shared-Wi-Fi level chooses the
        // path: below 2 means the firmware update check, above 2 means the app update check, and
        // exactly 2 opens the feature.
        if (RouterSession.getInstance().getWifiInfo() != null) {
            if (RouterSession.getInstance().getWifiInfo().getSharedwifi() < 2) {
                //固件不支持共享wifi,请升级
                RouterFunctionChecker.checkFirmwareUpdate(getActivity(), this);
            } else if (RouterSession.getInstance().getWifiInfo().getSharedwifi() > 2) {
                //升级APP
                RouterFunctionChecker.checkAppUpdate(getActivity(), this);
            } else {
                //固件支持共享wifi
                if (!sharedWifiPending) { //一次只能转场一个Activity
                    // The flag is set before launching, so a second tap cannot start another
                    // transition. It clears when Tools shows again (onResume).
                    sharedWifiPending = true;
                    // The loading view is handed to FunctionClickHandler before an activity is
                    // launched.
                    FunctionClickHandler.getInstance().setLoadingView(this);
                    if (!RouterSession.getInstance().isFirstLaunch()) {
                        UMengUtils.logEvent(getActivity(), "SHARED_CLICK_ENTRANCE_SUCCESS");
                    }
                    // On first launch, a jump whose title was FUNC_2 (func2Flag, set in
                    // jumpToFunction) opens its own page code and skips the entry-source logging.
                    if (RouterSession.getInstance().isFirstLaunch() && func2Flag) {
                        ActivityLauncher.getInstance().startActivity(getActivity(),
                                DelegateActivity.class, 241);
                    } else {
                        // The stored entry position picks which source event is logged (1, 2 or 3;
                        // other values log nothing). It is then reset to 1, so the next entry
                        // counts as position 1 unless something else sets it first.
                        switch (RouterSession.getInstance().getPosition()) {
                            case 1:
                                UMengUtils.logEvent(getActivity(),
                                        "SHARED_WIFI_FRAGMENT_SHOW_TOOLPAGE");
                                break;
                            case 2:
                                UMengUtils.logEvent(getActivity(),
                                        "SHARED_WIFI_FRAGMENT_SHOW_OTHER");
                                break;
                            case 3:
                                UMengUtils.logEvent(getActivity(),
                                        "SHARED_WIFI_FRAGMENT_SHOW_FLOAT");
                                break;
                            default:
                                break;
                        }
                        RouterSession.getInstance().setPosition(1);
                        UMengUtils.logEvent(getActivity(), "SHARED_WIFI_FRAGMENT_SHOW");
                        ActivityLauncher.getInstance().startActivity(getActivity(),
                                DelegateActivity.class, 233);
                    }
                }
            }
        }
    }

    @Override
    public void openGameAccelerate() {
        // Same check-or-open shape as the other tools, but the feature opens its own activity in
        // place of a DelegateActivity page.
        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType
                .GameAccelerate)) {
            RouterFunctionChecker.checkAppUpdate(getActivity(), this);
        } else {
            startActivity(new Intent(getActivity(), GameAccelerateActivity.class));
        }
    }

    /**
     * 进入绑定页，并检查绑定状态
     */
    @Override
    public void openBindRouter() {
        UMengUtils.logEvent(getActivity(), "CLOUDUSER_BIND_CLICK_TOOLPAGE");
        //检查绑定状态
        cloudBindPresenter.checkBindState();
    }

    /**
     * 每日赚取
     */
    @Override
    public void openDailyGain() {
        startActivity(new Intent(getActivity(), DailyGainActivity.class));
    }

    /**
     * 备份成功
     */
    @Override
    public void onPaused() {
        // Success dialog: confirming resets to defaults, cancel leaves the router untouched.
        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_SUCCESS");
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                R.string.dialog_title_reset,
                R.string.backup_ok_tip,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        routerController.resetToDefault();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 备份失败
     */
    @Override
    public void onQuit() {
        // Failure dialog: confirming still resets to defaults, now without a backup.
        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_FAIL");
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                R.string.dialog_title_reset,
                R.string.backup_fail_tip,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        routerController.resetToDefault();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void showLoading(int type) {
        // Dialog-based loading from the base class, used by the presenters; it is separate from
        // the in-page loadingView that showPageLoading shows.
        showDialog(type);
    }

    @Override
    public void updateLoadingTip(int type) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Runs when the user returns from a launched page, so sharedWifiPending only blocks repeat
     * taps while that page is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        sharedWifiPending = false;
    }

    /**
     * A remainTime of -1 selects the stored default reboot time. Two specific model strings,
     * compared ignoring case, replace it with their own stored keys. The result is passed as the
     * timeout in ms to the reboot-and-reconnect flow, which runs in remote mode when the session
     * is remote-only.
     */
    @Override
    public void onTick(int remainTime) {
        boolean remote = RouterSession.getInstance().isRemoteAccessOnly();
        if (remainTime == -1) {
            remainTime = RebootTimeConfig.getRebootTime(getActivity(), "SYSTEM_REBOOT_TIME");
            SettingRouterInfoGetModel.ResponseBean responseBean = RouterSession.getInstance()
                    .getRouterInfo();
            if (responseBean != null && "K3".equalsIgnoreCase(responseBean.getMODEL())) {
                remainTime = RebootTimeConfig.getRebootTime(getActivity(), "K3_SYSTEM_REBOOT_TIME");
            }
            if (responseBean != null && "K3C".equalsIgnoreCase(responseBean.getMODEL())) {
                remainTime = RebootTimeConfig.getRebootTime(getActivity(), "K3C_SYSTEM_REBOOT_TIME");
            }
        }
        connectLanIp(remote, (long) remainTime);
    }

    /** A refused reboot is told like a failed reset. */
    @Override
    public void onRebootFailed() {
        onDone();
    }

    /** A reboot request with no answer is told like a reset timeout. */
    @Override
    public void onReset() {
        onStopped();
    }

    @Override
    public void onDone() {
        // Shown for a failed setting and, through onRebootFailed, for a refused reboot.
        DeviceUtils.showToast(getActivity(), "设置失败");
    }

    @Override
    public void onStopped() {
        DeviceUtils.showToast(getActivity(), "设置超时");
    }

    @Override
    public void onTimeElapsed(int remainTime) {
        // The MAC comes from the login status. An empty or all-zero value falls back to the router
        // info MAC; if both sources are null, the empty string is kept. Default admin credentials
        // are stored under that MAC before the factory reset flow starts, so reconnecting after
        // the reset can use them.
        String mac = "";
        if (RouterSession.getInstance().getLoginStatus() != null) {
            mac = RouterSession.getInstance().getLoginStatus().getMAC();
        }
        if ((TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) && RouterSession
                .getInstance().getRouterInfo() != null) {
            mac = RouterSession.getInstance().getRouterInfo().getMAC();
        }
        AppPreferences.getInstance().saveAdminCredentials(mac, "admin", "admin");
        startFactoryReset(remainTime);
    }

    /**
     * 检查路由器或子路由的固件升级结果
     */
    private void handleFirmwareUpdateResult() {
        // After a sub-router upgrade the flag is cleared first so that it is handled only once.
        // The check waits 15 s, presumably to give the sub-router time to report its new version.
        if (FirmwareUpdatePrefs.getInstance().getBoolean("IS_UPGRADE_SON_ROUTER")) {
            FirmwareUpdatePrefs.getInstance().putBoolean("IS_UPGRADE_SON_ROUTER", false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkSonRouterUpgrade();
                }
            }, 15000L);
        } else if (!RouterSession.getInstance().getRouterInfo().getSWVER()
                .equals(FirmwareUpdatePrefs.getInstance().getString("Cur_Router_Fw_Ver"))) {
            UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_SUCCESS");
            // Records a module usage point with the current time and a fixed module ID.
            PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_007"));
            DeviceUtils.showViewTip(getView(), "升级成功");
            CheckFwUpdatePresenter.getInstance().saveCurrentFirmwareVersion();
            EventBus.getDefault().post(new FirmwareUpgradeSuccessEvent());
        } else {
            UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_FAIL");
            // Confirming the failure dialog opens the firmware assistant page the same way
            // openFirmwareUpdate does; cancel does nothing.
            DialogManager.getInstance().showConfirmDialogWithRange(getContext(),
                    R.string.dialog_title_firmware_update,
                    RouterSession.getInstance().isExtension() ? R.string
                            .extension_upgrade_fail_tips : R.string.upgrade_fail_tips,
                    com.quarinor.communitynative.R.string.sure, R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(getContext(), DelegateActivity.class);
                            intent.putExtra("type", DelegateActivity.F_FIRMWARE_ASSISTANT);
                            getContext().startActivity(intent);
                        }
                    });
        }
    }

    /**
     * 对比子路由的固件版本判断升级是否成功
     */
    private void checkSonRouterUpgrade() {
        // Fetches the sub-router list and looks for the entry whose MAC matches the stored
        // sub-router MAC, ignoring case. No stored MAC or version, an empty list or no match all
        // end silently, and so does a load error. A match with a different software version counts
        // as success; an unchanged version shows nothing.
        SatRouterListPresenter2.loadSatRouterList(new SatRouterListPresenter2.SatRouterListCallback() {
            @Override
            public void onSuccess(List<SatRouterListModel.SatRouterInfo> list) {
                String sonMac = FirmwareUpdatePrefs.getInstance().getString("SON_ROUTER_MAC");
                String sonSwVer = FirmwareUpdatePrefs.getInstance().getString("SON_ROUTER_SWVER");
                if (!TextUtils.isEmpty(sonMac) && !TextUtils.isEmpty(sonSwVer)) {
                    Iterator<SatRouterListModel.SatRouterInfo> iterator = list.iterator();
                    SatRouterListModel.SatRouterInfo info;
                    // Walks the iterator until it finds the matching MAC, returning if the list
                    // runs out first; after the loop, info holds the matching entry.
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        info = iterator.next();
                    } while (!sonMac.equalsIgnoreCase(info.getMac()));
                    if (!sonSwVer.equals(info.getSwVer())) {
                        DeviceUtils.showViewTip(getView(), "升级成功");
                        EventBus.getDefault().post(new FirmwareUpgradeSuccessEvent());
                    }
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 重启后重连路由器
     *
     * @param remote
     */
    private void connectLanIp(boolean remote, long timeoutMs) {
        // The router is recorded before a remote reboot so the remote connection can be restored
        // later, which stage three then attempts.
        if (remote) {
            RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1, RouterSession.getInstance().getWifiInfo().isSupportEncryption());
        }
        // Stage one closes the reboot screen and restarts the main activity with false. Stage two
        // clears the session and restarts it with true, the same as a failed
        // ReconnectCompleteEvent. Stage three tries the remote reconnect.
        RebootManager.getInstance(getActivity()).reboot(getActivity(), remote, "设置LAN IP",
                timeoutMs, new StageListener() {
                    @Override
                    public void onStageOne() {
                        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                        startMainActivity(false);
                    }

                    @Override
                    public void onStageTwo() {
                        EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                        RouterSession.getInstance().reset();
                        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                        startMainActivity(true);
                    }

                    @Override
                    public void onStageThree() {
                        RemoteRebootPresenter.getInstance().reconnectRemote();
                    }
                }, true, RouterSession.getInstance().isExtension());
    }

    /**
     * Starts the reset-and-reconnect flow without Wi-Fi. A remainTime of 0 stops immediately. A
     * remainTime of -1 uses the stored reset time plus a 30,000 ms margin; for example, a stored
     * 90,000 becomes 120,000. One model string takes its own key plus the margin, and the other
     * takes its own key with no margin added.
     */
    private void startFactoryReset(int remainTime) {
        //当剩余时间为0，退出运行
        if (remainTime == 0) {
            return;
        }
        boolean remote = RouterSession.getInstance().isRemoteAccessOnly();
        FileLogger.verbose(TAG, "isRemoteAccessOnly = " + remote);
        SettingRouterInfoGetModel.ResponseBean responseBean = RouterSession.getInstance().getRouterInfo();
        if (remainTime == -1) {
            remainTime = RebootTimeConfig.getRebootTime(getActivity(), "RESET_ROUTER_TIME") + 30000;
            if (responseBean != null && "K3".equalsIgnoreCase(responseBean.getMODEL())) {
                remainTime = RebootTimeConfig.getRebootTime(getActivity(), "K3_RESET_TIME") + 30000;
            }
            if (responseBean != null && "K3C".equalsIgnoreCase(responseBean.getMODEL())) {
                remainTime = RebootTimeConfig.getRebootTime(getActivity(), "K3C_RESET_TIME");
            }
        }
        if (remote) {
            RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1, RouterSession.getInstance().getWifiInfo().isSupportEncryption());
        }
        // The log lines show what each stage means here: reconnect success, reconnect failure,
        // remote discovery.
        RebootManager.getInstance(getActivity()).rebootNoWifi(getActivity(), RouterSession
                        .getInstance().isExtension(), remote, "恢复出厂设置",
                remainTime, new StageListener() {
                    @Override
                    public void onStageOne() {
                        FileLogger.verbose(TAG, "onReconnectSuccess");
                        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                        //重连Lan口IP
                        connectLanIp(true, 3000);
                    }

                    @Override
                    public void onStageTwo() {
                        FileLogger.verbose(TAG, "onReconnectFail");
                        EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                        RouterSession.getInstance().reset();
                        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                        startMainActivity(true);
                    }

                    @Override
                    public void onStageThree() {
                        FileLogger.verbose(TAG, "onDiscoverRemote");
                        RemoteRebootPresenter.getInstance().reconnectRemote();
                    }
                });
    }

    /**
     * 路由器未就绪时检查路由器状态
     */
    @Override
    public void onRefresh() {
        // Needs an attached activity. It runs only while resumed, unless a FunctionEvent jump has
        // set forceRefresh. When the router is not ready, and DelegateActivity is not the current
        // activity or forceRefresh is set, it starts the login flow with a wait message. Auto
        // login is then turned off before checkRouterState, so the flow only checks state.
        if (getActivity() == null) {
            return;
        }
        if (!isResumed() && !forceRefresh) {
            return;
        }
        if (!RouterSession.getInstance().isReady()) {
            if (!RouterSession.getInstance().isCurrentActivity(DelegateActivity.class.getName())
                    || forceRefresh) {
                RouterLoginFlow loginFlow = RouterLoginFlow.getInstance(getActivity());
                loginFlow.start(getActivity(), new ActionOnlyCallback() {
                    @Override
                    public void onAction() {

                    }
                }, "请稍候...");
                //开始检查路由器状态
                loginFlow.setAutoLogin(false);
                loginFlow.checkRouterState();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBecauseOfOpposite(BooleanResultEvent event) {
        // Passes the event result to the manager's client-status refresh.
        toolsManager.refreshClientStatus(event.getResult());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBecauseOfSharedWifiOpposite(SwitchEvent event) {
        // Updates the white-list modules from the switch state.
        toolsManager.updateWhiteListStatus(event.getOn());
    }

    /**
     * Loading state: only the spinner and the loading text are visible. showContent and
     * showLoadFailed each switch to one of the other two states.
     */
    private void showPageLoading() {
        FileLogger.verbose("LSY", "pageShowLoading()");
        routerToolsGrid.setVisibility(View.GONE);
        extendToolsGrid.setVisibility(View.GONE);
        extendToolsTitle.setVisibility(View.GONE);
        routerToolsTitle.setVisibility(View.GONE);
        editRedPoint.setVisibility(View.GONE);
        sortText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingTipText.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        routerToolsGrid.setVisibility(View.VISIBLE);
        extendToolsGrid.setVisibility(View.VISIBLE);
        extendToolsTitle.setVisibility(View.VISIBLE);
        routerToolsTitle.setVisibility(View.VISIBLE);
        sortText.setVisibility(View.VISIBLE);
        // The edit red point is hidden here too, so every content refresh hides it again.
        editRedPoint.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingTipText.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Picks what to show and whether to reload. Take a cache saved 5 hours ago: it is stale (over
     * 2 h) but under 20 days, so the cached IDs are shown and a reload starts. A 25-day-old cache
     * shows the defaults and reloads. A cache under 2 hours is shown with no reload, and the tool
     * list is marked OK. Cached IDs come from the saved sort order when it is non-empty, otherwise
     * from the database entry for the router MAC.
     */
    private void refreshFunctionList() {
        if (isCacheStale()) {
            // Marking the tool list not OK makes refreshFromCache use defaults, when no sort order
            // is saved, until onFunctionListLoaded sets it back.
            AppPreferences.getInstance().setToolListOk(false);
            if (isCacheRecent()) {
                ArrayList<Integer> functionIds = RouterSortManager.getInstance().getCurrentSortIds();
                if (functionIds == null || functionIds.isEmpty()) {
                    showFunctionIds(FunctionModuleManager2.getInstance().extractToolIds(FunctionListDatabase.getInstance().getFunctionList(RouterSession.getInstance().getRouterInfo().getMAC())));
                } else {
                    showFunctionIds(RouterSortManager.getInstance().getCurrentSortIds());
                }
            } else {
                showDefaultFunctions();
            }
            // 缓存过期时重新获取功能列表
            functionListPresenter.loadFunctionList(RouterSession.getInstance().getRouterInfo());
        } else {
            AppPreferences.getInstance().setToolListOk(true);
            ArrayList<Integer> functionIds = RouterSortManager.getInstance().getCurrentSortIds();
            if (functionIds == null || functionIds.isEmpty()) {
                showFunctionIds(FunctionModuleManager2.getInstance().extractToolIds(FunctionListDatabase.getInstance().getFunctionList(RouterSession.getInstance().getRouterInfo().getMAC())));
            } else {
                showFunctionIds(RouterSortManager.getInstance().getCurrentSortIds());
            }
        }
    }

    /**
     * 刷新路由器功能列表
     */
    private void showRouterFunctions() {
        // Builds the list from the remote-only flag and the Wi-Fi info instead of from cached IDs.
        showContent();
        toolsManager.buildFunctionList(RouterSession.getInstance().isRemoteAccessOnly(), RouterSession.getInstance().getWifiInfo());
    }

    /**
     * Despite its name, this checks whether a cached list for the router MAC exists and is younger
     * than CACHE_VALID_MS (20 days). It also records in functionListMissing whether the entry is
     * absent. With no router info it returns false and leaves functionListMissing as it was.
     */
    private boolean isCacheRecent() {
        long lastCacheTime = 0;
        boolean recent = false;
        SettingRouterInfoGetModel.ResponseBean responseBean = RouterSession.getInstance().getRouterInfo();
        if (responseBean != null) {
            if (FunctionListDatabase.getInstance().getFunctionList(responseBean.getMAC()) == null) {
                functionListMissing = true;
            } else {
                functionListMissing = false;
            }
            lastCacheTime = FunctionListDatabase.getInstance().getFunctionListTimestamp(RouterSession.getInstance().getRouterInfo().getMAC());
            long now = new Date().getTime();
            long delta = now - lastCacheTime;
            recent = (!functionListMissing && delta < ToolsFragment.CACHE_VALID_MS);
        }
        return recent;
    }

    /**
     * Stale when no timestamp is stored (0) or the cache is older than CACHE_RECENT_MS. For
     * example, a timestamp 7,200,001 ms old is stale and one exactly 7,200,000 ms old is not.
     */
    private boolean isCacheStale() {
        long lastCacheTime = FunctionListDatabase.getInstance().getFunctionListTimestamp(RouterSession.getInstance().getRouterInfo().getMAC());
        long now = new Date().getTime();
        long delta = now - lastCacheTime;

        return lastCacheTime == 0 || delta > CACHE_RECENT_MS;
    }

    /**
     * Redraws from stored data without any network call, and does nothing without router info.
     * With no saved sort order it shows the cached IDs if the tool list is marked OK, and the
     * defaults otherwise. With a saved order, cached IDs missing from it are appended in cache
     * order. For example, saved [3, 1] and cached [1, 2, 3, 4] give [3, 1, 2, 4].
     */
    private void refreshFromCache() {
        SettingRouterInfoGetModel.ResponseBean responseBean = RouterSession.getInstance().getRouterInfo();
        if (responseBean != null) {
            ArrayList<Integer> functionIds = RouterSortManager.getInstance().getCurrentSortIds();
            if (functionIds == null || functionIds.isEmpty()) {
                if (AppPreferences.getInstance().isToolListOk()) {
                    showFunctionIds(FunctionModuleManager2.getInstance().extractToolIds(FunctionListDatabase.getInstance().getFunctionList(responseBean.getMAC())));
                } else {
                    showDefaultFunctions();
                }
            } else {
                CloudV1GetFunctionListModel.Response response = FunctionListDatabase.getInstance().getFunctionList(responseBean.getMAC());
                if (response != null) {
                    ArrayList<Integer> allFunctions = FunctionModuleManager2.getInstance().extractToolIds(response);
                    Iterator<Integer> iterator = allFunctions.iterator();
                    while (iterator.hasNext()) {
                        int id = iterator.next();
                        if (!functionIds.contains(id)) {
                            functionIds.add(id);
                        }
                    }
                }
                showFunctionIds(functionIds);
            }
        }
    }

    /**
     * 获取默认功能列表
     */
    private void showDefaultFunctions() {
        showContent();
        if (RouterSession.getInstance().isExtension()) {
            toolsManager.buildFunctionList(RouterSession.getInstance().isRemoteAccessOnly(), RouterSession.getInstance().getWifiInfo());
        } else {
            toolsManager.refreshToolsStatusToDefault(RouterSession.getInstance().isRemoteAccessOnly(), RouterSession.getInstance().getWifiInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolsNeedToRefresh(ToolsRefreshEvent event) {
        refreshFromCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolsNeedToRefresh(ToolsSortSavedEvent event) {
        refreshFromCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goLoadRouterInfo(WifiInfoLoadStateChangedEvent event) {
        routerInfoLoaded = false;
        switch (event.getState()) {
            case FAIL:
                showLoadFailed();
                break;
            case SUCCESS:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        functionListPresenter.loadSysInfo();
                        routerInfoLoaded = true;
                    }
                }, 500L);
                break;
            case WAITING:
                showPageLoading();
                break;
            default:
                break;
        }
    }

    /**
     * 功能列表获取成功后写入缓存
     */
    @Override
    public void onFunctionListLoaded(CloudV1GetFunctionListModel.Response response) {
        // An empty list is neither cached nor applied. Otherwise it is updated or inserted
        // depending on whether a timestamp already exists for the MAC. The sort order is synced
        // and the tool list marked OK. The grids are redrawn at once unless the pager is on item
        // 1; in that case a session flag asks for a refresh later.
        if (!response.getData().isEmpty()) {
            SettingRouterInfoGetModel.ResponseBean responseBean = RouterSession.getInstance().getRouterInfo();
            if (responseBean != null) {
                long time = new Date().getTime();
                if (FunctionListDatabase.getInstance().getFunctionListTimestamp(responseBean.getMAC()) != 0L) {
                    FunctionListDatabase.getInstance().updateFunctionList(responseBean.getMAC(), time, response);
                } else {
                    FunctionListDatabase.getInstance().saveFunctionList(responseBean.getMAC(), time, response);
                }
                FunctionModuleManager2.getInstance().syncFunctionSort(response);
                AppPreferences.getInstance().setToolListOk(true);
                if (viewPager != null && viewPager.getCurrentItem() != 1) {
                    refreshFromCache();
                } else {
                    RouterSession.getInstance().setToolsNeedRefresh(true);
                }
            }
        }
    }

    @Override
    public void onFunctionListFailed() {
        // Only the flag changes; whatever the grids show stays, and refreshFromCache will use
        // defaults while no sort order is saved.
        AppPreferences.getInstance().setToolListOk(false);
    }

    @Override
    public void onSysInfoLoaded() {
        // The finished event is posted on success and on failure, so listeners are told the load
        // ended either way.
        EventBus.getDefault().post(new ToolsLoadFinishedEvent());
        UMengUtils.logEvent(getActivity(), "MAIN_TOOLPAGE_LOAD_SUCCESS");
        if (RouterSession.getInstance().isExtension()) {
            routerToolsTitle.setText(R.string.system_tools);
        } else {
            routerToolsTitle.setText(R.string.router_tools);
        }
        // Builds the grids, and possibly starts the network reload, once system info is available,
        // because the cache lookups use the router MAC.
        refreshFunctionList();
        // The red point follows isUpgradeRequired, using the same remote-only and extension rules as
        // DownloadCompleteEvent.
        if (!RouterSession.getInstance().isRemoteAccessOnly()) {
            if (RouterSession.getInstance().isExtension()) {
                toolsManager.setRedPointVisible(FunctionModule.FunctionType.UpdateFirmwareAssistant,
                        CheckFwUpdatePresenter.getInstance().isUpgradeRequired());
            } else {
                toolsManager.setRedPointVisible(FunctionModule.FunctionType.FirmwareUpdate,
                        CheckFwUpdatePresenter.getInstance().isUpgradeRequired());
            }
        }
    }

    @Override
    public void onSysInfoFailed() {
        // Failure still posts the finished event, then shows the failure view after its 500 ms
        // delay.
        EventBus.getDefault().post(new ToolsLoadFinishedEvent());
        showLoadFailed();
    }

    private void showFunctionIds(ArrayList<Integer> functionIds) {
        // Posts an activation event telling listeners whether the ID list contains 1015, then
        // builds modules from the IDs in order and hands them to the manager for the grids.
        EventBus.getDefault().post(new ActivationEvent(functionIds.contains(Integer.valueOf(1015))));
        showContent();
        List<FunctionModule> modules = FunctionModuleManager2.getInstance().buildModules(functionIds);
        toolsManager.setFunctionModules(modules);
    }

    /**
     * 延时显示加载失败界面
     */
    private void showLoadFailed() {
        // Applied after 500 ms. All modules are disabled, the router grid and its title hidden,
        // and only the extended grid kept, filled with the extra modules, next to the failure
        // layout and its retry button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolsManager.setAllModulesEnable(false);
                extendToolsGrid.setVisibility(View.VISIBLE);
                routerToolsGrid.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                loadingTipText.setVisibility(View.GONE);
                routerToolsTitle.setVisibility(View.GONE);
                editRedPoint.setVisibility(View.GONE);
                sortText.setVisibility(View.GONE);
                loadFailedLayout.setVisibility(View.VISIBLE);
                extendToolsTitle.setVisibility(View.VISIBLE);
                toolsManager.initExtraModules();
            }
        }, 500L);
    }

    /**
     * 模拟点击对应功能的图标
     */
    private void jumpToFunction(String title, FunctionModule.FunctionType type) {
        // Records whether the jump came as FUNC_2; openSharedWifi reads this flag on first launch.
        if (title.equals("FUNC_2")) {
            func2Flag = true;
        } else {
            func2Flag = false;
        }
        // PhiBox and GameAccelerate live in the extended grid and every other type in the router
        // grid. A type missing from its adapter (index -1) gets the disabled-by-router toast.
        // Otherwise the tap is simulated with performItemClick, which reaches onItemClick like a
        // real tap.
        if (type != FunctionModule.FunctionType.PhiBox && type != FunctionModule.FunctionType.GameAccelerate) {
            int position = routerToolsAdapter.indexOfType(type);
            if (position == -1) {
                DeviceUtils.showToast(getContext(), R.string.tool_disable_by_router);
            } else {
                routerToolsGrid.performItemClick(routerToolsGrid.getChildAt(position), position,
                        routerToolsGrid.getItemIdAtPosition(position));
            }
        } else {
            int position = extendToolsAdapter.indexOfType(type);
            if (position == -1) {
                DeviceUtils.showToast(getContext(), R.string.tool_disable_by_router);
            } else {
                extendToolsGrid.performItemClick(extendToolsGrid.getChildAt(position), position,
                        extendToolsGrid.getItemIdAtPosition(position));
            }
        }
    }

    @Override
    public void onLevelChanged(int newLevel) {
        // The loading dialog is closed first for every level. Level 10 offers binding; confirming
        // binds, passing false, and marks the session as having no network. Levels 11 and 12 open
        // the same page as openAccountUnbind, and other levels do nothing.
        hideLoading();
        switch (newLevel) {
            case 10:
                DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(),
                        RouterSession.getInstance().isExtension() ? R.string
                                .extension_bind_manager : R.string
                                .bind_manager, com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2
                                .ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                CloudBindManager.getInstance().bind(false);
                                RouterSession.getInstance().setHasNetwork(false);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case 11:
            case 12:
                ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class,
                        130);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaved() {
        // Failure case of the bind-state check; the toast asks the user to tap to retry.
        DeviceUtils.showToast(getActivity(), "获取绑定关系失败，请点击重试");
    }

    @Override
    public void onModeChanged(int newMode) {
        // The mode value is passed straight to showToast; its handling of an int argument decides
        // what text appears.
        DeviceUtils.showToast(getActivity(), newMode);
    }

}
