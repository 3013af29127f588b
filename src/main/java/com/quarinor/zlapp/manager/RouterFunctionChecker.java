/*
 * Decides whether the connected router supports an app feature, using the capability info held by
 * the router session, and runs firmware and app update checks that end in dialogs.
 * isFunctionSupported only reads that info. Each update check waits for its presenter or manager
 * callback, then shows either an upgrade confirmation or a notice that the function is
 * unavailable.
 */
package com.quarinor.zlapp.manager;

import android.content.Context;
import android.content.Intent;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.AppUpdateManager;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ToggleBoolCallback;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TipDialog2;

/**
 * 判断路由是否支持某个功能
 */
public class RouterFunctionChecker {
    /**
     * Function definition.
     *
     * @param type type of function
     * @return isFunctionSupported
     */
    public static boolean isFunctionSupported(FunctionModule.FunctionType type) {
        // With no wifi info loaded, every feature counts as unsupported.
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        if (wifiInfo == null) {
            return false;
        }
        // Most features need both a support flag and a version above 1; e.g. WhiteList with the
        // flag set and version 1 gives false, and with version 2 gives true. ParentControl needs a
        // version above 2, while WifiSetting, FirmwareUpdate, StorageManage and WirelessExtend
        // check a version number alone.
        switch (type) {
            case WifiSetting:
                return wifiInfo.getSmartConnVer() > 1;
            case ParentControl:
                return wifiInfo.isSupportParentCtr()
                        && wifiInfo.getParentCtrlVer() > 2;
            case HealthSaving:
                return wifiInfo.isSupportHealthSave()
                        && wifiInfo.getPowerSaveVer() > 1;
            case RouterTimeReboot:
                return wifiInfo.isSupportTimeReboot()
                        && wifiInfo.getTimerRebootVer() > 1;
            case WifiOntime:
                return wifiInfo.isSupportWIFITimeSwitch()
                        && wifiInfo.getWIFITimeSwitchVer() > 1;
            case WifiPowerSetting:
                return wifiInfo.isSupportWifiPowerSet()
                        && wifiInfo.getWIFIPowerSetVer() > 1;
            case DeviceOnlineReport:
                return wifiInfo.isSupportOnlineReport()
                        && wifiInfo.getOnlineReportVer() > 1;
            case LightOnOff:
                return wifiInfo.isSupportLightOnOff()
                        && wifiInfo.getLightOnOffVer() > 1;
            case TimerSleep:
                return wifiInfo.isSupportSleepTimer()
                        && wifiInfo.getSleepTimerSwitchVer() > 1;
            case Examination:
                // Supported when any one of the six checks holds, each needing its flag and a
                // version above 1.
                return (wifiInfo.isSupportSafetyStatus()
                        && wifiInfo.getSafetyStatusVer() > 1)
                        || (wifiInfo.isSupportRateAnalysis()
                        && wifiInfo.getRateAnalysisVer() > 1)
                        || (wifiInfo.isSupportChannelCrowd()
                        && wifiInfo.getChannelCrowdVer() > 1)
                        || (wifiInfo.isSupportDeviceNum()
                        && wifiInfo.getDeviceNumVer() > 1)
                        || (wifiInfo.isSupportWifiPowerLevel()
                        && wifiInfo.getWIFIPowerLevelVer() > 1)
                        || (wifiInfo.isUpnpStatusDetectable()
                        && wifiInfo.getUpnpStatusDetectableVer() > 1);
            case FirmwareUpdate:
                return wifiInfo.getFirmwareUpgrade() > 1;
            case StorageManage:
                return wifiInfo.getStorage() > 1;
            case WirelessExtend:
                return wifiInfo.getWISP() > 1;
            case WhiteList:
                return wifiInfo.isSupportWhiteList()
                        && wifiInfo.getWhiteListVer() > 1;
            case GameAccelerate:
                return wifiInfo.isSupportGameAccelerate()
                        && wifiInfo.getGameSpeedChinacacheVer() > 1;
            default:
                // Any function type without a case is unsupported.
                return false;
        }

    }

    /**
     * 检测是否需要升级<br>
     */
    public static void checkFirmwareUpdate(final Context coxt, final LoadingView loadingView) {
        // The loading indicator is hidden in the callback before either dialog appears.
        loadingView.showLoading(R.string.checking);
        CheckFwUpdatePresenter.getInstance().checkFirmwareUpgrade(new ToggleBoolCallback() {
            @Override
            public void onToggle(int type, boolean toggle) {
                loadingView.hideLoading();
                // A true toggle means a firmware upgrade is available; false is shown as the
                // function being unavailable. The type argument is not read.
                if (toggle) {
                    // need update
                    showFirmwareUpdateDialog(coxt, loadingView);
                } else {
                    DialogManager.getInstance().showMessageDialogWithTwoIds(coxt,
                            R.string.app_function_unavailable, com.quarinor.communitynative.R.string.sure,
                            new TipDialog2.ClickListener() {
                                @Override
                                public void onClick() {
                                }
                            });
                }
            }
        });
    }

    public static void checkAppUpdate(final Context context, LoadingView loadingView) {
        // AppUpdateManager gets the loading view and runs the check; with no newer version the
        // same unavailable notice appears.
        AppUpdateManager.getInstance().checkUpdateWithCallback(context, loadingView, new AppUpdateManager.UpdateCheckCallback() {
            @Override
            public void onResult(boolean hasNewVersion) {
                if (hasNewVersion) {
                    showAppUpdateDialog(context);
                } else {
                    DialogManager.getInstance().showMessageDialogWithTwoIds(context,
                            R.string.app_function_unavailable, com.quarinor.communitynative.R.string.sure,
                            new TipDialog2.ClickListener() {
                                @Override
                                public void onClick() {
                                }
                            });
                }
            }
        });
    }


    private static void showFirmwareUpdateDialog(final Context context, LoadingView loadingView) {
        // Over remote-only access the user gets a notice instead of the upgrade prompt.
        if (RouterSession.getInstance().isRemoteAccessOnly()) {
            DialogManager.getInstance().showMessageDialogWithTwoIds(context,
                    R.string.firmware_update_disable_remote, com.quarinor.communitynative.R.string.sure,
                    new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
        } else {
            DialogManager.getInstance().showConfirmDialogDefaultTitle(context,
                    R.string.firmware_need_to_update_tips,
                    R.string.upgrade_now,
                    R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            // Confirming opens DelegateActivity with a type extra of 168;
                            // cancelling does nothing.
                            Intent intent = new Intent(context, DelegateActivity.class);
                            intent.putExtra("type", 168);
                            context.startActivity(intent);
                        }
                    }
            );
        }
    }

    /**
     * Public so callers can prompt directly; confirming logs APP_UPDATE_CHECK and then starts
     * AppUpdateManager's update flow, while cancelling does nothing.
     */
    public static void showAppUpdateDialog(final Context context) {
        DialogManager.getInstance().showConfirmDialogDefaultTitle(context,
                R.string.app_need_to_update_tips,
                R.string.upgrade_now,
                R.string.cancel,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        UMengUtils.logEvent(context, "APP_UPDATE_CHECK");
                        AppUpdateManager.getInstance().checkUpdate(context);
                    }
                }
        );
    }

}
