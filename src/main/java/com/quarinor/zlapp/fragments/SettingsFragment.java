/*
 * Runs the router settings screen, a list of setting bars whose visibility comes from the router,
 * Wi-Fi and login data cached in RouterSession. bindViews looks up the bars and applies the first
 * visibility rules. initData creates the presenters, sets titles, wires click listeners and
 * registers for EventBus events, and onStart reapplies most of the rules each time the screen
 * returns. Taps open sub-pages or start actions: reboot and reset go through confirm dialogs to
 * RouterSettingPresenter, and reset first offers a backup through BackupPresenter. Presenter and
 * event callbacks update the bars, show toasts and hand reconnect work to ReconnectActivity or the
 * main activity.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.ReconnectActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.events.EnterFwUpdateEvent;
import com.quarinor.zlapp.events.FwUpdateNewClearEvent;
import com.quarinor.zlapp.events.LoadingFinishEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.events.RouterRemovedEvent;
import com.quarinor.zlapp.events.RouterRenameEvent;
import com.quarinor.zlapp.events.ThemeColorEvent;
import com.quarinor.zlapp.events.WispStatusEvent;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.BackupPresenter;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.presenter.RouterSettingPresenter;
import com.quarinor.zlapp.presenter.view.NetworkStatusView;
import com.quarinor.zlapp.presenter.view.SettingsView;
import com.quarinor.zlapp.utils.AppManager;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.configs.RouterSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 设置界面
 */
public class SettingsFragment extends BaseFragment
        implements SettingsView,
        NetworkStatusView {
    /**
     * Each bar is looked up by id in bindViews. Its visibility is set in bindViews, initData and
     * onStart, so a rule changed in one of those places has to be changed in the others as well.
     */
    private SettingBar networkSettingBar;
    private SettingBar lanSettingBar;
    private SettingBar renameRouterBar;
    private SettingBar adminPasswordBar;
    private SettingBar routerUpgradeBar;
    private SettingBar routerInfoBar;
    private SettingBar rebootRouterBar;
    private SettingBar resetRouterBar;
    private SettingBar removeBindBar;
    private SettingBar firmwareUpdateBar;
    /**
     * Both presenters stay null until initData, which passes this fragment as both of their view
     * arguments.
     */
    private RouterSettingPresenter settingPresenter;
    private BackupPresenter backupPresenter;
    private boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view = initView(view);
        return view;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        networkSettingBar = (SettingBar) view.findViewById(R.id.sb_network_setting);
        lanSettingBar = (SettingBar) view.findViewById(R.id.sb_lan_setting);
        renameRouterBar = (SettingBar) view.findViewById(R.id.sb_rename_router);
        adminPasswordBar = (SettingBar) view.findViewById(R.id.sb_administrator_password_setting);
        routerUpgradeBar = (SettingBar) view.findViewById(R.id.sb_router_upgrade);
        routerInfoBar = (SettingBar) view.findViewById(R.id.sb_router_info);
        rebootRouterBar = (SettingBar) view.findViewById(R.id.sb_reboot_router);
        resetRouterBar = (SettingBar) view.findViewById(R.id.sb_reset_router);
        removeBindBar = (SettingBar) view.findViewById(R.id.sb_remove_bind);
        firmwareUpdateBar = (SettingBar) view.findViewById(R.id.sb_firmware_update);

        // canUpdateFirmware decides the first state of the bar, but hideForRemoteMode runs
        // afterwards and hides it again for remote routers whatever the support flag says.
        routerUpgradeBar.setVisibility(canUpdateFirmware() ? View.VISIBLE : View.GONE);
        // The new-version badge comes from the result the CheckFwUpdatePresenter singleton already
        // holds, so no network call is made here.
        if (CheckFwUpdatePresenter.getInstance().isUpgradeRequired()) {
            // 有新版本
            routerUpgradeBar.setFwUpdateNewResult(true);
        }
        // Both helpers only ever hide or disable bars and never show them, so the order of the two
        // calls does not change the outcome.
        hideLanSettingIfUnsupported();
        hideForRemoteMode();
    }

    /**
     * 局域网设置显示控制
     */
    private void hideLanSettingIfUnsupported() {
        SettingWifiInfoGetModel.ResponseBean responseBean = RouterSession.getInstance().getWifiInfo();
        SettingRouterInfoGetModel.ResponseBean infoResponseBean = RouterSession.getInstance().getRouterInfo();
        // The bar stays as laid out unless both beans are cached. When they are, the bar is hidden
        // only if the Wi-Fi info rejects the router's SWVER.
        if ((infoResponseBean != null) && (responseBean != null)) {
            if (!responseBean.isSupportLanIPSetting(infoResponseBean.getSWVER())) {
                lanSettingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 远程模式下的显示控制
     */
    private void hideForRemoteMode() {
        // A null current router leaves every bar untouched. The reboot bar is disabled rather than
        // hidden, so it stays visible in remote mode.
        if (RouterSession.getInstance().getCurrentRouter() != null
                && RouterSession.getInstance().getCurrentRouter().getMode() == RouterNetMode.REMOTE) {
            networkSettingBar.setVisibility(View.GONE);
            rebootRouterBar.disable();
            resetRouterBar.setVisibility(View.GONE);
            routerUpgradeBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // RouterSettingPresenter reports back through this fragment's SettingsView callbacks such
        // as onRebootSuccess and onResetSuccess. Its networkStatusView field is used below to show
        // and hide loading.
        settingPresenter = new RouterSettingPresenter(this, this);
        backupPresenter = new BackupPresenter(this, this);
        titleView.setText(R.string.router_setting);
        setRightText2(R.string.advanced_settings);
        // Needs rightTextView from the base fragment's bindViews, so it must not move before
        // super.initData().
        updateChannelVisibility();
        networkSettingBar.setOnClickListener(this);
        lanSettingBar.setOnClickListener(this);
        renameRouterBar.setOnClickListener(this);
        adminPasswordBar.setOnClickListener(this);
        routerUpgradeBar.setOnClickListener(this);
        routerInfoBar.setOnClickListener(this);
        rebootRouterBar.setOnClickListener(this);
        resetRouterBar.setOnClickListener(this);
        removeBindBar.setOnClickListener(this);
        firmwareUpdateBar.setOnClickListener(this);
        initialized = true;

        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        // Unbinding is hidden only when restricted mode is on and the current router is remote.
        // Any other combination, a null router included, leaves the bar as it is.
        if (AppManager.getInstance().isRestrictedMode() && router != null
                && router.getMode() == RouterNetMode.REMOTE) {
            removeBindBar.setVisibility(View.GONE);
        }

        SettingRouterInfoGetModel.ResponseBean response = RouterSession.getInstance().getRouterInfo();

        // Every mode except LOCAL, REMOTE included, shows the rename bar. The label prefers
        // getOtherNm and falls back to getDevcTyp. For example, an empty other name and a device
        // type of "X1" shows "X1"; if both are empty, the bar keeps whatever result it already
        // had.
        if (router != null && router.getMode() != RouterNetMode.LOCAL) {
            renameRouterBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(router.getOtherNm())) {
                renameRouterBar.setResult(router.getOtherNm());
            } else if (!TextUtils.isEmpty(router.getDevcTyp())) {
                renameRouterBar.setResult(router.getDevcTyp());
            }
        } else {
            renameRouterBar.setVisibility(View.GONE);
        }

        // WISP only hides the network and LAN bars here. A later WispStatusEvent can make them
        // visible again.
        if (response != null) {
            if (response.isWisp()) {
                networkSettingBar.setVisibility(View.GONE);
                lanSettingBar.setVisibility(View.GONE);
            }
        }

        // Registration happens after settingPresenter is assigned, so the event handlers that use
        // it never see null. It pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // When the fragment is opened with the "firmwareUpdate" argument set to true, the firmware
        // update page is pushed right away on top of whatever fragment is currently on top.
        if (getArguments() != null && getArguments().getBoolean("firmwareUpdate", false)) {
            FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView,
                    FragmentStackUtils.getTopFragment(getActivity()), new FwUpdateInfoFragment(),
                    null);
        }
    }

    /**
     * WISP 模式下隐藏上网设置和局域网设置，否则显示
     */
    @Subscribe
    public void onEventMainThread(WispStatusEvent event) {
        // Both bars stay hidden only when the cached router info reports WISP and the event says
        // it is open. Every other case sets both bars to VISIBLE, including bars that
        // hideLanSettingIfUnsupported or hideForRemoteMode had hidden, and that lasts until the
        // next onStart.
        SettingRouterInfoGetModel.ResponseBean response = RouterSession.getInstance().getRouterInfo();
        if (response != null && response.isWisp() && event.isOpen()) {
            networkSettingBar.setVisibility(View.GONE);
            lanSettingBar.setVisibility(View.GONE);
        } else {
            networkSettingBar.setVisibility(View.VISIBLE);
            lanSettingBar.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEventMainThread(RouterRenameEvent event) {
        renameRouterBar.setResult(event.getName());
    }

    @Subscribe
    public void onEventMainThread(RouterRemovedEvent event) {
        renameRouterBar.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEventMainThread(LoadingFinishEvent event) {
        // new Handler() binds to the looper of the thread that delivers the event. The loading
        // dialog is dismissed 500 ms after the event instead of at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The call goes through the presenter's networkStatusView reference, which
                // initData set to this fragment.
                settingPresenter.networkStatusView.hideLoading();

            }
        }, 500);

    }

    @Subscribe
    public void onEventMainThread(ReconnectCompleteEvent event) {
        Log.d("SettingsFragment", "onEventMainThread(ReconnectCompleteEvent) " + "event" +
                ".wifiConfigType = " + event.wifiConfigType);
        // Only reconnect types 1 and 3 have an effect here; any other type just falls through to
        // the log line above.
        switch (event.wifiConfigType) {
            case 1:
                // On failure the theme color event is posted before the session is reset, and
                // startMainActivity(true) then restarts with the cleared state.
                if (event.success) {
                    ToastUtils.showViewToast(getView(), R.string.reconnect_ok);
                    startMainActivity(false);
                } else {
                    EventBus.getDefault().post(new ThemeColorEvent(getResources().getColor(R.color
                            .theme)));
                    RouterSession.getInstance().reset();
                    startMainActivity(true);
                }
                break;
            case 3:
                // Type 3 shows a toast only on success, but returns home with cleared state 1 s
                // later either way. setDataReset(true) runs right away, before that delayed clear.
                if (event.success) {
                    ToastUtils.showViewToast(getView(), R.string.reconnect_ok);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ThemeColorEvent(getResources().getColor(R
                                .color.theme)));
                        RouterSession.getInstance().reset();
                        startMainActivity(true);
                    }
                }, 1000);
                RouterSession.getInstance().setDataReset(true);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EnterFwUpdateEvent event) {
        Log.d("SY", "enter FirmwareUpdateFragment");
        // The event is handled only when isEnter() is true. The page is pushed on top of the
        // current top fragment, which need not be this one.
        if (event.isEnter()) {
            FragmentStackUtils.pushFragment(SettingsFragment.this.getActivity(), R.id.rootView,
                    FragmentStackUtils.getTopFragment(getActivity()),
                    new FwUpdateInfoFragment(), null);
        }
    }

    @Subscribe
    public void onEventMainThread(FwUpdateNewClearEvent event) {
        // Clears the new-version badge that bindViews and onStart set from isUpgradeRequired.
        routerUpgradeBar.setFwUpdateNewResult(false);
    }

    /**
     * Controls the "advanced settings" text on the right of the action bar.
     */
    private void updateChannelVisibility() {
        SettingWifiInfoGetModel.ResponseBean response = RouterSession.getInstance().getWifiInfo();
        // A missing Wi-Fi bean counts as empty channels with no WISP support. The text is then
        // hidden: both channels are "" and isWisp is false.
        String szChannel = (response == null) ? "" : response.getCHANNEL();
        String szChannel5g = (response == null) ? "" : response.getCHANNEL5G();
        boolean isWisp = (response != null) && response.isSupportWisp();
        boolean isWispOpen = RouterSession.getInstance().isWispConnected();
        if (TextUtils.isEmpty(szChannel) && TextUtils.isEmpty(szChannel5g) && !isWisp) {
            rightTextView.setVisibility(View.GONE);
        } else {
            // Once channel data or WISP support exists, the text is hidden only while WISP is
            // connected and the cached router info also reports WISP.
            if (isWispOpen && RouterSession.getInstance().getRouterInfo() != null
                    && RouterSession.getInstance().getRouterInfo().isWisp()) {
                rightTextView.setVisibility(View.GONE);
            } else {
                rightTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // The switch is keyed on view id, so the action-bar back and right-text ids are handled
        // here along with the setting bars.
        switch (view.getId()) {
            case R.id.sb_network_setting:
                Bundle data = new Bundle();
                // The flag travels in the arguments Bundle of SettingNetworkFragment.
                data.putBoolean("isFromSettingFragment", true);
                FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this,
                        new SettingNetworkFragment(), data);
                break;
            case R.id.sb_lan_setting:
                FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this, new SettingLanIPFragment(), null);
                break;
            case R.id.sb_rename_router:
                FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this,
                        new SettingRouterRenameFragment(), null);
                break;
            case R.id.sb_administrator_password_setting:
                FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this,
                        new SettingAdminPasswordFragment(), null);
                break;
            case R.id.sb_router_upgrade:
                UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_CHECK");
                Log.d("SY", "检查固件升级打点");
                // The loading dialog is shown before the check starts. setAutoCheck(false) marks
                // this as a manual check before checkForUpdate runs, with this fragment as its
                // second argument.
                settingPresenter.networkStatusView.showLoading(R.string.checking);
                CheckFwUpdatePresenter.getInstance().setAutoCheck(false);
                CheckFwUpdatePresenter.getInstance().checkForUpdate(getContext(), this);
                break;
            case R.id.sb_router_info:
                FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this,
                        new SettingRouterInfoFragment(), null);
                break;
            case R.id.sb_reboot_router:
                // Rebooting needs a confirm. Cancel does nothing, and success comes back through
                // onRebootSuccess.
                showConfirmDialog(R.string.dialog_title_reboot, R.string.reboot_waiting_restore,
                        new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {
                                // do nothing
                            }

                            @Override
                            public void onConfirm() {
                                settingPresenter.rebootRouter();
                            }
                        });
                break;
            case R.id.sb_reset_router:

                UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_ENTER");
                // The first dialog offers a backup. Cancel skips the backup and opens the reset
                // confirm, and confirm starts the backup. Both backup outcomes then show a reset
                // confirm too, so every path to resetRouter needs its own confirmation.
                showConfirmDialog(R.string.dialog_title_backup, R.string.backup_tip,
                        new ConfirmDialog2.ConfirmClickCallback() {

                    @Override
                    public void onCancel() {

                        showConfirmDialog(R.string.dialog_title_reset, R.string.reset_waiting_restore,
                                new ConfirmDialog2.ConfirmClickCallback() {

                            @Override
                            public void onCancel() {
                                // do nothing
                            }

                            @Override
                            public void onConfirm() {
                                settingPresenter.resetRouter();
                            }
                        });
                    }


                    @Override
                    public void onConfirm() {
                        backupPresenter.startBackup();
                    }
                });

                break;
            case R.id.sb_remove_bind:
                FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this, new SettingUnBindAccountFragment(),
                        null);
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                FragmentStackUtils.pushFragment(SettingsFragment.this.getActivity(), R.id.rootView, this,
                        new AdvancedSettingFragment(), null);

                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int msg_id) {
        showDialog(msg_id);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onRebootSuccess() {
        // Hands off to ReconnectActivity to reconnect using the same Wi-Fi configuration.
        ReconnectActivity.reconnectSameWifiConfig(getContext(), "重启");
    }


    @Override
    public void onRequestFail() {
        ToastUtils.showToast(this.getActivity(), "设置失败");
    }

    @Override
    public void onRequestTimeout() {
        ToastUtils.showToast(this.getActivity(), "设置超时");
    }

    @Override
    public void onResetSuccess() {
        // The MAC comes from the login status first. It is replaced by the router info MAC when it
        // is empty or all zeros, and it stays "" if neither source is cached.
        String mac = "";
        if (RouterSession.getInstance().getLoginStatus() != null) {
            mac = RouterSession.getInstance().getLoginStatus().getMAC();
        }
        if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) {
            if (RouterSession.getInstance().getRouterInfo() != null) {
                mac = RouterSession.getInstance().getRouterInfo().getMAC();
            }
        }
        // Stores "admin"/"admin" as the account for that MAC before reconnecting to a network
        // whose SSID is not known in advance.
        AppManager.getInstance().saveRouterAccount(mac, "admin", "admin");
        ReconnectActivity.reconnectDifferentWifiConfigUnkownSSID(getContext(), "恢复出厂设置");
    }

    @Override
    public void onBackupRequestFail() {
        ToastUtils.showToast(this.getActivity(), "设置失败");
    }

    @Override
    public void onBackupRequestTimeout() {
        ToastUtils.showToast(this.getActivity(), "设置超时");
    }

    @Override
    public void onBackupSuccess() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_SUCCESS");
        // Success and failure differ only in the event logged and the message shown. Confirming
        // either dialog resets the router.
        showConfirmDialog(R.string.dialog_title_reset, R.string.backup_ok_tip,
                new ConfirmDialog2.ConfirmClickCallback() {

            @Override
            public void onCancel() {
                // do nothing
            }

            @Override
            public void onConfirm() {
                settingPresenter.resetRouter();
            }
        });
    }

    @Override
    public void onBackupFail() {

        UMengUtils.logEvent(ZLApplication.getInstance(), "BACKUP_ROUTERSET_FAIL");
        showConfirmDialog(R.string.dialog_title_reset, R.string.backup_fail_tip,
                new ConfirmDialog2.ConfirmClickCallback() {

            @Override
            public void onCancel() {
                // do nothing
            }

            @Override
            public void onConfirm() {
                settingPresenter.resetRouter();
            }
        });
    }

    /**
     * Returns true only when the cached Wi-Fi info supports firmware updates and the current
     * router is not remote-access-only. A null Wi-Fi bean gives false, and a null router with
     * support gives true.
     */
    private boolean canUpdateFirmware() {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        if ((wifiInfo != null) && wifiInfo.isSupportUpdateFirmware()) {
            CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
            if ((router != null) && router.isRemoteAccessOnly()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reapplies the visibility rules from bindViews and initData each time the fragment starts. It
     * does not rerun updateChannelVisibility or reattach listeners.
     */
    @Override
    public void onStart() {
        super.onStart();
        routerUpgradeBar.setVisibility(canUpdateFirmware() ? View.VISIBLE : View.GONE);
        if (CheckFwUpdatePresenter.getInstance().isUpgradeRequired()) {
            // 有新版本
            routerUpgradeBar.setFwUpdateNewResult(true);
        }
        hideLanSettingIfUnsupported();
        hideForRemoteMode();

        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        if (AppManager.getInstance().isRestrictedMode() && router != null
                && router.getMode() == RouterNetMode.REMOTE) {
            removeBindBar.setVisibility(View.GONE);
        }

        SettingRouterInfoGetModel.ResponseBean response = RouterSession.getInstance().getRouterInfo();

        if (router != null && router.getMode() != RouterNetMode.LOCAL) {
            renameRouterBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(router.getOtherNm())) {
                renameRouterBar.setResult(router.getOtherNm());
            } else if (!TextUtils.isEmpty(router.getDevcTyp())) {
                renameRouterBar.setResult(router.getDevcTyp());
            }
        } else {
            renameRouterBar.setVisibility(View.GONE);
        }
        if (response != null) {
            if (response.isWisp()) {
                networkSettingBar.setVisibility(View.GONE);
                lanSettingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the shared confirm dialog (popupWindow) with the given title and message.
     */
    private void showConfirmDialog(int titleId, int messageId,
            ConfirmDialog2.ConfirmClickCallback callback) {
        // A detached fragment shows nothing, so the callback never runs.
        if (getActivity() == null) {
            return;
        }
        // Each call replaces the base class's popupWindow field with a new dialog, so only the
        // latest dialog is held there.
        popupWindow = new ConfirmDialog2(getActivity());
        popupWindow.setTitle(titleId);
        popupWindow.setContent(messageId);
        popupWindow.setCallback(callback);
        popupWindow.show();
    }
}
