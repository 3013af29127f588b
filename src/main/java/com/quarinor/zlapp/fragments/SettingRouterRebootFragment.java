/*
 * Offers an immediate router reboot and a scheduled reboot. Which entries appear depends on tool
 * ids in the function list stored for the router's MAC address, and both appear when no list is
 * found. Tapping the immediate entry opens a confirmation dialog that calls
 * RouterMaintenancePresenter.reboot. The presenter reports back through the TimerCallback methods,
 * and onTick picks a wait time before doReboot hands control to RebootManager. RebootManager's
 * stage listener then restarts the main activity or reconnects a remote session. The scheduled
 * entry either opens RouterTimeRebootFragment or shows an update or upgrade prompt, depending on
 * the router's reported support.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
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
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.FunctionModuleManager2;
import com.quarinor.zlapp.manager.RouterFunctionChecker;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetFunctionListModel;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.RouterMaintenancePresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TimerCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;

import org.greenrobot.eventbus.EventBus;

public class SettingRouterRebootFragment extends BaseFragment implements LoadingView, TimerCallback {

    private RouterMaintenancePresenter presenter;
    private SettingBar rebootRegularBar;
    private SettingBar rebootNowBar;
    /**
     * Tool ids matched against the ids extracted from the stored function list; each one shows its
     * own bar.
     */
    private static final int REBOOT_IMMEDIATELY_ID = 10101;
    private static final int REBOOT_REGULARLY_ID = 10102;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_router_reboot, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        rebootNowBar = (SettingBar) rootView.findViewById(R.id.sb_reboot_immediately);
        rebootRegularBar = (SettingBar) rootView.findViewById(R.id.sb_reboot_regularly);
        // Both bars start hidden, and initData decides which ones to show.
        rebootNowBar.setVisibility(View.GONE);
        rebootRegularBar.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.main_router_reboot);
        titleView.setVisibility(View.VISIBLE);
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        // Without router info there is no MAC to look up, so the function list is treated as
        // absent.
        CloudV1GetFunctionListModel.Response fnListResponse = routerInfo == null ? null : FunctionListDatabase.getInstance()
                .getFunctionList(routerInfo.getMAC());
        if (fnListResponse != null) {
            // Only the bars whose ids appear in the list become visible; other tool ids are
            // ignored.
            for (int tid : FunctionModuleManager2.getInstance().extractToolIds(fnListResponse)) {
                if (tid == REBOOT_IMMEDIATELY_ID) {
                    rebootNowBar.setVisibility(View.VISIBLE);
                } else if (tid == REBOOT_REGULARLY_ID) {
                    rebootRegularBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no stored list, both bars are shown. The scheduled bar's title colour is set
            // only in this branch.
            rebootNowBar.setVisibility(View.VISIBLE);
            rebootRegularBar.setVisibility(View.VISIBLE);
            updateRegularRebootColor();
        }
        rebootNowBar.setOnClickListener(this);
        rebootRegularBar.setOnClickListener(this);
        presenter = new RouterMaintenancePresenter(this, this);
    }

    private void updateRegularRebootColor() {
        // Uses the theme colour when the cached Wi-Fi info reports scheduled-reboot support, and
        // grey when the info is missing or reports no support.
        if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportTimeReboot()) {
            rebootRegularBar.setTitleColor(R.color.theme);
        } else {
            rebootRegularBar.setTitleColor(R.color.warm_grey);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back id is handled here too, but only the two bars are registered as click
            // targets in this class.
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.sb_reboot_immediately:
                showRebootConfirm();
                break;
            case R.id.sb_reboot_regularly:
                onRegularRebootClick();
                break;
            default:
                break;
        }
    }

    private void showRebootConfirm() {
        DialogManager.getInstance().showConfirmDialogWithTitle(getContext(),
                R.string.dialog_title_reboot, R.string.reboot_waiting_restore,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Cancelling does nothing; only confirming starts the reboot through the
                        // presenter.
                        presenter.reboot();
                    }
                });
    }

    private void onRegularRebootClick() {
        // Routers reporting scheduled-reboot support either go through
        // RouterFunctionChecker.checkAppUpdate or open RouterTimeReboot directly, depending on
        // isFunctionSupported. Routers without support get the upgrade prompt when the tool list
        // is marked ready, and a "disabled by router" toast otherwise.
        if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportTimeReboot()) {
            if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.RouterTimeReboot)) {
                RouterFunctionChecker.checkAppUpdate(getActivity(), this);
            } else {
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new RouterTimeRebootFragment(), null);
            }
        } else {
            if (AppPreferences.getInstance().isToolListOk()) {
                FunctionModuleManager2.getInstance().showUpgradePrompt(getActivity(), this);
            } else {
                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_router);
            }
        }
    }

    @Override
    public void showLoading(int stages) {
        showDialog(stages);
    }

    @Override
    public void updateLoadingTip(final int stages) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onTick(int time) {
        // Read before the time is resolved so that doReboot knows whether to save the remote
        // session first.
        boolean isRemote = RouterSession.getInstance().isRemoteAccessOnly();
        // A time of -1 means "use the configured default". The general value is read first, then
        // replaced by a model-specific value when the model is K3 or K3C, matched
        // case-insensitively; for example model "k3c" uses K3C_SYSTEM_REBOOT_TIME. Any other time
        // is passed through unchanged.
        if (time == -1) {
            time = RebootTimeConfig.getRebootTime(getActivity(), "SYSTEM_REBOOT_TIME");
            SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
            if (null != routerInfo && "K3".equalsIgnoreCase(routerInfo.getMODEL())) {
                time = RebootTimeConfig.getRebootTime(getActivity(), "K3_SYSTEM_REBOOT_TIME");
            }

            if (null != routerInfo && "K3C".equalsIgnoreCase(routerInfo.getMODEL())) {
                time = RebootTimeConfig.getRebootTime(getActivity(), "K3C_SYSTEM_REBOOT_TIME");
            }
        }
        // The int time is widened to long for doReboot.
        doReboot(isRemote, time);
    }

    @Override
    public void onDone() {
        // Shows a failure toast when the presenter reports completion through this callback.
        DeviceUtils.showToast(getActivity(), "设置失败");
    }

    @Override
    public void onReset() {
        // Shows a timeout toast when the presenter resets.
        DeviceUtils.showToast(getActivity(), "设置超时");
    }

    @Override
    public void onTimeElapsed(final int timeLeft) {

    }

    @Override
    public void onRebootFailed() {

    }

    @Override
    public void onStopped() {

    }

    private void doReboot(boolean isRemote, long time) {
        // Remote sessions save the router before rebooting so that stage three can reconnect. This
        // step expects cached Wi-Fi info to be present, because its encryption flag is passed
        // along.
        if (isRemote) {
            RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1,
                    RouterSession.getInstance().getWifiInfo().isSupportEncryption());
        }
        RebootManager.getInstance(getActivity()).reboot(getActivity(), isRemote, "设置LAN IP", time,
                new StageListener() {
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
                }, true);
    }

}
