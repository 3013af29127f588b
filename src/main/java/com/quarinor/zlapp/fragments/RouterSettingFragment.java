/*
 * Shows the router settings menu, where each setting bar is shown or hidden according to the
 * router's cached function list, and clicks open the matching settings page. All bars start hidden
 * in bindViews. refreshFunctionList then reveals the bars whose IDs appear in the function list
 * stored for the router's MAC. If no list is stored, it shows every bar and lets
 * updateSettingStates hide or grey out the unsupported ones. Reset goes through a backup dialog,
 * and the callbacks carrying the backup outcome offer the reset itself. onTimeElapsed then stores
 * default credentials and hands the reboot wait to RebootManager. EventBus is registered in
 * initData and unregistered in onDestroy, and its events keep remoteAccessOnly and the router mode
 * current.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.FunctionListDatabase;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.events.ExitPageEvent;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.RouterEvent;
import com.quarinor.zlapp.events.RouterModeChangedEvent;
import com.quarinor.zlapp.events.VisibleEvent;
import com.quarinor.zlapp.presenter.BackupPresenter;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.RouterMaintenancePresenter;
import com.quarinor.zlapp.presenter.SharedWiFiEnablePresenter;
import com.quarinor.zlapp.presenter.view.CodeCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TimerCallback;
import com.quarinor.zlapp.presenter.view.TwoStepCallback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.FunctionModuleManager2;
import com.quarinor.zlapp.manager.RouterFunctionChecker;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetFunctionListModel;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouterSettingFragment extends BaseFragment
        implements LoadingView, TimerCallback, CodeCallback, TwoStepCallback {
    /**
     * Tool IDs compared against the IDs returned by FunctionModuleManager2.extractToolIds; each
     * matching ID makes its bar visible in refreshFunctionList.
     */
    private static final int FUNC_NICKNAME = 10171;
    private static final int FUNC_ADMIN_PWD = 10172;
    private static final int FUNC_RESERVED = 10173;
    private static final int FUNC_SLEEP_ONTIME = 10174;
    private static final int FUNC_LIGHT = 10175;
    private static final int FUNC_RESET = 10176;
    private static final int FUNC_ROUTER_INFO = 10177;
    private static final String LOG_TAG = "RouterSettingFragment";
    private RouterMaintenancePresenter resetPresenter;
    private BackupPresenter backupPresenter;
    private SettingBar routerInfoBar;
    private SettingBar nicknameBar;
    private SettingBar adminPwdBar;
    private SettingBar sleepOnTimeBar;
    private SettingBar resetBar;
    private SettingBar lightBar;
    private SharedWiFiEnablePresenter sharedWifiPresenter;
    private boolean loadPending = false;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once when the fragment is built, then refreshed by VisibleEvent and RouterEvent. When
     * true, it blocks reset in onResetClicked and greys the reset title.
     */
    private boolean remoteAccessOnly = RouterSession.getInstance().isRemoteAccessOnly();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_router, container, false);
        return initView(root);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        routerInfoBar = (SettingBar) view.findViewById(R.id.sb_router_info);
        nicknameBar = (SettingBar) view.findViewById(R.id.sb_router_nickname);
        adminPwdBar = (SettingBar) view.findViewById(R.id.sb_admin_pwd);
        lightBar = (SettingBar) view.findViewById(R.id.sb_light_setting);
        sleepOnTimeBar = (SettingBar) view.findViewById(R.id.sb_sleep_ontime);
        resetBar = (SettingBar) view.findViewById(R.id.sb_router_reset);
        // Every bar starts hidden, so only the bars that refreshFunctionList decides to reveal
        // ever appear.
        routerInfoBar.setVisibility(View.GONE);
        nicknameBar.setVisibility(View.GONE);
        adminPwdBar.setVisibility(View.GONE);
        sleepOnTimeBar.setVisibility(View.GONE);
        resetBar.setVisibility(View.GONE);
        lightBar.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // 设置页面标题
        titleView.setText(R.string.router_setting);
        titleView.setVisibility(View.VISIBLE);
        // Needs the bars bound by bindViews, because it changes their visibility and title
        // colours.
        refreshFunctionList();
        resetPresenter = new RouterMaintenancePresenter(this, this);
        backupPresenter = new BackupPresenter(this, this);
        sharedWifiPresenter = new SharedWiFiEnablePresenter();
        sharedWifiPresenter.setStatusCallback(this);
        // The loading dialog shown here is dismissed by onModeChanged or onFailure, both of which
        // call dismissDialog once the shared Wi-Fi status comes back.
        if (RouterSession.getInstance().getWifiInfo().isSupportShareWifi()) {
            FileLogger.verbose(LOG_TAG,"isSharedWiFiEnable: " + RouterSession.getInstance().getWifiInfo().isSupportShareWifi());
            showDialog(R.string.loading);
            sharedWifiPresenter.loadEnableStatus();
        }
        routerInfoBar.setOnClickListener(this);
        nicknameBar.setOnClickListener(this);
        adminPwdBar.setOnClickListener(this);
        sleepOnTimeBar.setOnClickListener(this);
        resetBar.setOnClickListener(this);
        lightBar.setOnClickListener(this);
        // Paired with the unregister in onDestroy; the @Subscribe handlers below only receive
        // events between the two.
        EventBus.getDefault().register(this);
    }

    /**
     * Decides which bars are visible. With a cached list, only the bars whose IDs are listed
     * appear; for example, IDs 10177 and 10176 show just router info and reset. IDs outside the
     * switch are ignored, and a repeated ID only sets VISIBLE again. Without a cached list, all
     * bars are shown, and updateSettingStates then narrows them by what the Wi-Fi info reports.
     */
    private void refreshFunctionList() {
        FunctionListDatabase database = FunctionListDatabase.getInstance();
        CloudV1GetFunctionListModel.Response functionList = database.getFunctionList(RouterSession.getInstance().getRouterInfo().getMAC());
        if (functionList != null) {
            // 根据函数码显示对应的控件
            FunctionModuleManager2 manager = FunctionModuleManager2.getInstance();
            List<Integer> functionIds = manager.extractToolIds(functionList);
            for (int id : functionIds) {
                switch (id) {
                    case FUNC_ROUTER_INFO:
                        routerInfoBar.setVisibility(View.VISIBLE);
                        break;
                    case FUNC_NICKNAME:
                        nicknameBar.setVisibility(View.VISIBLE);
                        break;
                    case FUNC_ADMIN_PWD:
                        adminPwdBar.setVisibility(View.VISIBLE);
                        break;
                    case FUNC_SLEEP_ONTIME:
                        sleepOnTimeBar.setVisibility(View.VISIBLE);
                        break;
                    case FUNC_LIGHT:
                        lightBar.setVisibility(View.VISIBLE);
                        break;
                    case FUNC_RESET:
                        resetBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            CloudBindRouterListGetModel.Router currentRouter = RouterSession.getInstance().getCurrentRouter();
            // With a cached list, the nickname title is always the theme colour, whatever the
            // router mode; openNicknameEdit still refuses LOCAL-mode routers.
            nicknameBar.setTitleColor(R.color.theme);
            if (!remoteAccessOnly) {
                resetBar.setTitleColor(R.color.theme);
            } else {
                resetBar.setTitleColor(R.color.warm_grey);
            }
        } else {
            routerInfoBar.setVisibility(View.VISIBLE);
            nicknameBar.setVisibility(View.VISIBLE);
            adminPwdBar.setVisibility(View.VISIBLE);
            sleepOnTimeBar.setVisibility(View.VISIBLE);
            resetBar.setVisibility(View.VISIBLE);
            lightBar.setVisibility(View.VISIBLE);
            // Runs only in the no-cache branch, so the sleep and light bars shown just above can
            // be hidden again here if unsupported.
            updateSettingStates();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The title colours follow the same conditions that the click handlers enforce. Nickname is
     * greyed when there is no current router or it is in LOCAL mode, the same test as
     * openNicknameEdit. Reset is greyed when remoteAccessOnly is set, the same test as
     * onResetClicked. The sleep and light bars need both a current router and support flagged in
     * the Wi-Fi info.
     */
    private void updateSettingStates() {
        CloudBindRouterListGetModel.Router currentRouter = RouterSession.getInstance().getCurrentRouter();
        if (currentRouter != null && currentRouter.getMode() != RouterNetMode.LOCAL) {
            nicknameBar.setTitleColor(R.color.theme);
        } else {
            nicknameBar.setTitleColor(R.color.warm_grey);
        }
        if (currentRouter != null && RouterSession.getInstance().getWifiInfo().isSupportSleepTimer()) {
            sleepOnTimeBar.setVisibility(View.VISIBLE);
        } else {
            sleepOnTimeBar.setVisibility(View.GONE);
        }
        if (currentRouter != null && RouterSession.getInstance()
                .getWifiInfo().isSupportLightOnOff()) {
            lightBar.setVisibility(View.VISIBLE);
        } else {
            lightBar.setVisibility(View.GONE);
        }
        if (!remoteAccessOnly) {
            resetBar.setTitleColor(R.color.theme);
        } else {
            resetBar.setTitleColor(R.color.warm_grey);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.sb_router_info:
                openRouterInfo();
                break;

            case R.id.sb_router_nickname:
                openNicknameEdit();
                break;
            case R.id.sb_admin_pwd:
                openAdminPassword();
                break;
            case R.id.sb_sleep_ontime:
                // When isFunctionSupported returns true, the click goes to checkAppUpdate and the
                // page is not opened. Otherwise openSleepOnTime checks the Wi-Fi info's own
                // support flag. Once onModeChanged or onFailure replaces the sleep bar's listener,
                // this branch no longer receives its clicks.
                if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.TimerSleep)) {
                    RouterFunctionChecker.checkAppUpdate(ZLApplication.getInstance(), this);
                } else {
                    openSleepOnTime();
                }
                break;

            case R.id.sb_router_reset:
                onResetClicked();
                break;
            case R.id.sb_light_setting:
                if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.LightOnOff)) {
                    RouterFunctionChecker.checkAppUpdate(ZLApplication.getInstance(), this);
                } else {
                    openLightSetting();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Routers whose Wi-Fi info reports isSupportRe get the Sat variant of the info page; all
     * others get the plain one.
     */
    private void openRouterInfo() {
        if (RouterSession.getInstance().getWifiInfo()
                .isSupportRe()) {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingSatRouterInfoFragment(),
                    null);
        } else {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingRouterInfoFragment(), null);
        }
    }

    private void openNicknameEdit() {
        CloudBindRouterListGetModel.Router currentRouter = RouterSession.getInstance().getCurrentRouter();
        // Renaming is allowed only for a current router that is not in LOCAL mode; otherwise a
        // toast explains the tool is disabled.
        if (currentRouter != null && currentRouter.getMode() != RouterNetMode.LOCAL) {
            if (RouterSession.getInstance().getWifiInfo()
                    .isSupportRe()) {
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                        new SettingSatRouterRenameListFragment(), null);
            } else {
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingRouterRenameFragment(),
                        null);
            }
        } else {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.tool_disable_by_not_bind);
        }
    }

    private void openAdminPassword() {
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingAdminPasswordFragment(), null);
    }

    private void onResetClicked() {
        // Remote-only sessions cannot reset; the toast replaces the backup dialog.
        if (remoteAccessOnly) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.tool_disable_by_remote);
            return;
        }

        showBackupDialog();
    }

    private void openLightSetting() {
        if (!RouterSession.getInstance().getWifiInfo()
                .isSupportLightOnOff()) {
            FunctionModuleManager2.getInstance().showUpgradePrompt(getActivity(), this);
        } else {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingLightFragment(), null);
        }
    }

    private void openSleepOnTime() {
        if (!RouterSession.getInstance().getWifiInfo()
                .isSupportSleepTimer()) {
            FunctionModuleManager2.getInstance().showUpgradePrompt(getActivity(), this);
        } else {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SleepOnTimeFragment(), null);
        }
    }

    /**
     * Two-step flow. Confirming the first dialog starts a backup, and the follow-up dialogs in
     * onPaused and onQuit then offer the reset. Cancelling it opens a second dialog, where
     * confirming resets without a backup and cancelling does nothing.
     */
    private void showBackupDialog() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_ENTER");
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                R.string.dialog_title_backup, R.string.backup_tip, new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {
                        DialogManager.getInstance()
                                .showConfirmDialogWithTitle(getContext(), R.string.dialog_title_reset,
                                        R.string.reset_waiting_restore, new ConfirmDialog2.ConfirmClickCallback() {
                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onConfirm() {
                                                resetPresenter.resetToDefault();
                                            }
                                        });
                    }

                    @Override
                    public void onConfirm() {
                        backupPresenter.startBackup();
                    }
                });
    }

    @Override
    public void showLoading(int id) {
        showDialog(id);
    }

    @Override
    public void updateLoadingTip(int id) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onTick(int t) {

    }

    @Override
    public void onRebootFailed() {

    }

    @Override
    public void onReset() {

    }

    /**
     * Takes the MAC from the login status, falling back to the router info's MAC when that one is
     * empty or all zeros. The default admin credentials are stored under that MAC before the
     * reboot wait begins. If neither source has a MAC, mac stays empty.
     */
    @Override
    public void onTimeElapsed(int deltaTime) {
        String mac = "";
        if (RouterSession.getInstance().getLoginStatus() != null) {
            mac = RouterSession.getInstance().getLoginStatus().getMAC();
        }
        // 路由器重启，需要保存新的密码
        if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) {
            SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
            if (routerInfo != null) {
                mac = RouterSession.getInstance().getRouterInfo().getMAC();
            }
        }
        AppPreferences.getInstance().saveAdminCredentials(mac, "admin", "admin");
        waitForRouterReboot(deltaTime);
    }

    @Override
    public void onDone() {
        // Shows a toast saying the setting failed.
        DeviceUtils.showToast(getActivity(), "设置失败");
    }

    @Override
    public void onStopped() {
        // Shows a toast saying the setting timed out.
        DeviceUtils.showToast(getActivity(), "设置超时");
    }

    /**
     * Logs the backup-success event, then offers the reset. Cancelling leaves the router
     * untouched.
     */
    @Override
    public void onPaused() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_SUCCESS");
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(), R.string.dialog_title_reset,
                R.string.backup_ok_tip, new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        resetPresenter.resetToDefault();
                    }
                });
    }

    /**
     * Logs the backup-failure event, then still offers the reset, this time with the failure tip.
     */
    @Override
    public void onQuit() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_FAIL");
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(), R.string.dialog_title_reset,
                R.string.backup_fail_tip, new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        resetPresenter.resetToDefault();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VisibleEvent event) {
        // Re-reads the remote-only flag from the session so the reset gate stays current.
        remoteAccessOnly = RouterSession.getInstance().isRemoteAccessOnly();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterEvent routerEvent) {
        if (routerEvent.getRouter() != null) {
            // Events without a router leave the flag unchanged.
            remoteAccessOnly = routerEvent.getRouter().isRemoteAccessOnly();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExitPageEvent exitPageEvent) {
        FragmentStackUtils.goBack(getActivity());
    }

    /**
     * Forces the current router into LOCAL mode and stores it back into the session before
     * rebuilding the bars. With no cached function list, updateSettingStates then greys the
     * nickname title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterModeChangedEvent modeEvent) {
        CloudBindRouterListGetModel.Router currentRouter = RouterSession.getInstance().getCurrentRouter();
        if (currentRouter != null) {
            currentRouter.setMode(RouterNetMode.LOCAL);
            RouterSession.getInstance().setCurrentRouter(currentRouter);
        }
        refreshFunctionList();
    }

    /**
     * A value of 0 returns at once with no reboot handling, and -1 asks for a wait looked up from
     * RebootTimeConfig. For example, if RESET_ROUTER_TIME gives 60000, the wait is 90000. A K3
     * model swaps in K3_RESET_TIME plus 30000, and a K3C uses K3C_RESET_TIME with no 30000 added.
     * Any other value is passed through to RebootManager unchanged.
     */
    private void waitForRouterReboot(int rebootSecond) {
        if (rebootSecond == 0) {
            return;
        }
        // Read fresh from the session rather than from the remoteAccessOnly field.
        boolean isRemoteAccess = RouterSession.getInstance().isRemoteAccessOnly();
        FileLogger.verbose(LOG_TAG,"isRemoteAccessOnly = " + isRemoteAccess);
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        if (rebootSecond == -1) {
            rebootSecond = RebootTimeConfig.getRebootTime(getActivity(), "RESET_ROUTER_TIME") + 30000;
            if (routerInfo != null && "K3".equalsIgnoreCase(routerInfo.getMODEL())) {
                rebootSecond = RebootTimeConfig.getRebootTime(getActivity(), "K3_RESET_TIME") + 30000;
            }
            if (routerInfo != null && "K3C".equalsIgnoreCase(routerInfo.getMODEL())) {
                rebootSecond = RebootTimeConfig.getRebootTime(getActivity(), "K3C_RESET_TIME");
            }
        }
        // Saving the router first lets RemoteRebootPresenter.reconnectRemote in onStageThree find
        // it again.
        if (isRemoteAccess) {
            RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1,
                    RouterSession.getInstance().getWifiInfo()
                            .isSupportEncryption());
        }
        RebootManager rebootManager = RebootManager.getInstance(getActivity());
        rebootManager.rebootNoWifi(getActivity(), isRemoteAccess, "恢复出厂设置", rebootSecond,
                new StageListener() {
                    @Override
                    public void onStageOne() {
                        FileLogger.verbose(LOG_TAG,"onReconnectSuccess");
                        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                        startMainActivityWithDelay(true, 3000);
                    }

                    @Override
                    public void onStageTwo() {
                        FileLogger.verbose(LOG_TAG,"onReconnectFail");
                        EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                        RouterSession.getInstance().reset();
                        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                        startMainActivity(true);
                    }

                    @Override
                    public void onStageThree() {
                        FileLogger.verbose(LOG_TAG,"onDiscoverRemote");
                        RemoteRebootPresenter.getInstance().reconnectRemote();
                    }
                });
    }

    @Override
    public void onModeChanged(final int enable) {
        dismissDialog();
        FileLogger.verbose(LOG_TAG,"getSharedWifiStatusOk and enable = " + enable);
        if (enable == 1) {
            sleepOnTimeBar.setTitleColor(R.color.warm_grey);
            sleepOnTimeBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.showToast(getContext(), R.string.cannot_use_sleep_ontime_cause_start_shared_wifi);
                }
            });
        } else {
            sleepOnTimeBar.setTitleColor(R.color.theme);
            sleepOnTimeBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RouterFunctionChecker
                            .isFunctionSupported(FunctionModule.FunctionType.TimerSleep)) {
                        RouterFunctionChecker.checkAppUpdate(getActivity(), RouterSettingFragment.this);
                    } else {
                        openSleepOnTime();
                    }
                }
            });
        }

    }

    @Override
    public void onFailure(int code, String msg) {
        dismissDialog();
        FileLogger.verbose(LOG_TAG,"getSharedWifiStatusFail");
        sleepOnTimeBar.setTitleColor(R.color.theme);
        sleepOnTimeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.TimerSleep)) {
                    RouterFunctionChecker.checkAppUpdate(getActivity(), RouterSettingFragment.this);
                } else {
                    openSleepOnTime();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the shared Wi-Fi status on each resume, without the loading dialog that initData
        // shows. The callbacks still call dismissDialog.
        if (RouterSession.getInstance().getWifiInfo().isSupportShareWifi()) {
            sharedWifiPresenter.loadEnableStatus();
        }
    }
}
