/*
 * Models one function tile: a FunctionType plus icon and title resource ids, enabled, running,
 * red-point and progress state, and a support status. The constructor runs
 * setImageResAndNameByType, which maps the type to its resources. For a few types it also reads
 * the shared RouterSession, CheckFwUpdatePresenter and AppPreferences singletons, once, so later
 * changes there are not picked up unless a setter is called. The support status starts as
 * FunctionSupport and changes only through the two setSupportStatus overloads.
 */
package com.quarinor.zlapp.models.custom;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.utils.AppPreferences;

public class FunctionModule {

    /**
     * The two values redPointRes can hold; the field starts at NEW_IMAGE_RES, and the DailyGain
     * case sets that same value again.
     */
    public static final int NEW_IMAGE_RES = 1;
    public static final int RED_POINT_IMAGE_RES = 2;

    /**
     * Support states. The boolean overload of setSupportStatus reaches only FunctionSupport,
     * FunctionUnsupportedBecauseOfRouter and FunctionUnsupportedOnlyWhenRemote. The other three
     * are set only through the enum overload.
     */
    public enum FunctionSupportStatus{
        FunctionSupport,
        FunctionUnsupportedBecauseOfRouter,
        FunctionUnsupportedOnlyWhenRemote,
        FunctionUnsupportedByWhiteListOpposite,
        FunctionUnsupportedBySharedWifiOpposite,
        FunctionUnsupportedWhenWisp,
    }

    private FunctionType type;
    /**
     * Android resource ids for the tile icon and title. They are -1 for NoItem and 0 for a type
     * with no case in the switch.
     */
    private int imageRes;
    private int nameRes;
    private boolean isEnable;
    /**
     * Starts false; at construction only StorageManage sets it, from RouterSession's network flag.
     */
    private boolean isProcessRunning;
    private boolean isRedPointVisible;
    /**
     * Starts at 0 and changes only through setProgressStep; no range is enforced here.
     */
    private int progressStep = 0;
    private FunctionSupportStatus supportStatus;
    private int redPointRes = NEW_IMAGE_RES;

    /**
     * Resources are looked up before supportStatus is set. A null type therefore throws a
     * NullPointerException in the switch before any status is stored.
     */
    public FunctionModule(FunctionType type) {
        this.type = type;
        setImageResAndNameByType();
        supportStatus = FunctionSupportStatus.FunctionSupport;
    }

    public FunctionType getType() {
        return type;
    }

    /**
     * Replaces only the type; imageRes, nameRes, isEnable and the red-point state keep the values
     * computed for the earlier type.
     */
    public void setType(FunctionType type) {
        this.type = type;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isProcessRunning() {
        return isProcessRunning;
    }

    public void setProcessRunning(boolean processRunning) {
        isProcessRunning = processRunning;
    }

    public boolean isRedPointVisible() {
        return isRedPointVisible;
    }

    public void setRedPointVisible(boolean redPointVisible) {
        isRedPointVisible = redPointVisible;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    /**
     * With timeSupported true, the second flag is ignored. Otherwise (false, true) gives
     * FunctionUnsupportedOnlyWhenRemote and (false, false) gives
     * FunctionUnsupportedBecauseOfRouter.
     */
    public void setSupportStatus(boolean timeSupported, boolean isRemoteAccessOnly) {
        if (timeSupported) {
            this.supportStatus = FunctionSupportStatus.FunctionSupport;
        } else {
            if (isRemoteAccessOnly) {
                this.supportStatus = FunctionSupportStatus.FunctionUnsupportedOnlyWhenRemote;
            } else {
                this.supportStatus = FunctionSupportStatus.FunctionUnsupportedBecauseOfRouter;
            }
        }
    }

    public void setSupportStatus(FunctionSupportStatus supportStatus) {
        this.supportStatus = supportStatus;
    }

    public FunctionSupportStatus getSupportStatus() {
        return supportStatus;
    }

    public int getProgressStep() {
        return progressStep;
    }

    public void setProgressStep(int progressStep) {
        this.progressStep = progressStep;
    }

    /**
     * Every type first gets isEnable set to true, NoItem included, and each case then fills in the
     * icon, the title and whether the red point shows.
     */
    private void setImageResAndNameByType() {
        isEnable = true;
        switch (type) {
            // Most cases differ only in their resource ids. The red point is forced to false for
            // every case except FirmwareUpdate, UpdateFirmwareAssistant and DailyGain.
            case WifiSetting:
                imageRes = R.mipmap.function_wifi_setting;
                nameRes = R.string.main_wifi_setting;
                isRedPointVisible = false;
                break;
            case ClientManagement:
                imageRes = R.mipmap.function_client_manage;
                nameRes = R.string.main_client_management;
                isRedPointVisible = false;
                break;
            case SpeedTest:
                imageRes = R.mipmap.function_speed_test;
                nameRes = R.string.main_speed_test;
                isRedPointVisible = false;
                break;
            case HealthSaving:
                imageRes = R.mipmap.function_health_saving;
                nameRes = R.string.main_health_saving;
                isRedPointVisible = false;
                break;
            case ParentControl:
                imageRes = R.mipmap.function_parent_control;
                nameRes = R.string.main_parent_control;
                isRedPointVisible = false;
                break;
            case GuestNetwork:
                imageRes = R.mipmap.function_guest_network;
                nameRes = R.string.main_guest_network;
                isRedPointVisible = false;
                break;
            case Examination:
                imageRes = R.mipmap.function_examination;
                nameRes = R.string.main_examination;
                isRedPointVisible = false;
                break;
            case RouterInfo:
                imageRes = R.mipmap.function_router_info;
                nameRes = R.string.main_router_info;
                isRedPointVisible = false;
                break;
            case AdminPwd:
                imageRes = R.mipmap.function_admin_pwd;
                nameRes = R.string.main_admin_pwd;
                isRedPointVisible = false;
                break;
            case RebootRouter:
                imageRes = R.mipmap.function_reboot_router;
                nameRes = R.string.main_router_reboot;
                isRedPointVisible = false;
                break;
            case StorageManage:
                imageRes = R.mipmap.funtion_storage_manage;
                nameRes = R.string.main_storage_manage;
                isRedPointVisible = false;
                // The only type whose running flag is set at construction; it copies
                // RouterSession's network flag as it stands at that moment.
                isProcessRunning = RouterSession.getInstance().hasNetworkFlag();
                break;
            case NetWorkSetting:
                imageRes = R.mipmap.function_network_setting;
                nameRes = R.string.network_setting;
                isRedPointVisible = false;
                break;
            case ResetRouter:
                imageRes = R.mipmap.funtion_reset_router;
                nameRes = R.string.main_router_reset;
                isRedPointVisible = false;
                break;
            case AccountUnbind:
                imageRes = R.mipmap.function_account_unbind;
                nameRes = R.string.main_account_unbind;
                isRedPointVisible = false;
                break;
            case FirmwareUpdate:
                imageRes = R.mipmap.function_firmware_update;
                nameRes = R.string.main_router_update;
                // Remote-only sessions never show the update badge; otherwise the badge follows
                // the firmware check's upgrade-required result at construction time.
                if (RouterSession.getInstance().isRemoteAccessOnly()) {
                    isRedPointVisible = false;
                } else {
                    isRedPointVisible = CheckFwUpdatePresenter.getInstance().isUpgradeRequired();
                }
                break;
            case RouterTimeReboot:
                imageRes = R.mipmap.function_time_reboot;
                nameRes = R.string.time_reboot;
                isRedPointVisible = false;
                break;
            case RouterNickname:
                imageRes = R.mipmap.function_router_nickname;
                nameRes = R.string.main_router_nickname;
                isRedPointVisible = false;
                break;
            case LanIpSetting:
                imageRes = R.mipmap.function_lan_setting;
                nameRes = R.string.main_lan_setting;
                isRedPointVisible = false;
                break;
            case DeviceOnlineReport:
                imageRes = R.mipmap.function_online_report;
                nameRes = R.string.main_device_online_report;
                isRedPointVisible = false;
                break;
            case WifiPowerSetting:
                imageRes = R.mipmap.function_wifi_power;
                nameRes = R.string.wifi_power;
                isRedPointVisible = false;
                break;
            case WifiOntime:
                imageRes = R.mipmap.wifi_dingshi;
                nameRes = R.string.wifi_ontime_title;
                isRedPointVisible = false;
                break;
            case RouterSetting:
                imageRes = R.mipmap.function_router_setting;
                nameRes = R.string.router_setting;
                isRedPointVisible = false;
                break;
            case PhiBox:
                imageRes = R.mipmap.function_phicloud;
                nameRes = R.string.PhiBox;
                isRedPointVisible = false;
                break;
            case WirelessExtend:
                imageRes = R.mipmap.function_wireless_expand;
                nameRes = R.string.main_wireless_extend;
                isRedPointVisible = false;
                break;
            case WirelessChannel:
                imageRes = R.mipmap.function_wireless_channel;
                nameRes = R.string.wireless_channel;
                isRedPointVisible = false;
                break;
            case SharedWiFi:
                imageRes = R.mipmap.function_shared_wifi;
                nameRes = R.string.shared_wifi;
                isRedPointVisible = false;
                break;
            case WhiteList:
                imageRes = R.mipmap.function_white_list;
                nameRes = R.string.whitelist_model;
                isRedPointVisible = false;
                break;
            case GameAccelerate:
                imageRes = R.mipmap.function_game;
                nameRes = R.string.main_game_accelerate;
                isRedPointVisible = false;
                break;
            case BindRouter:
                imageRes = R.mipmap.function_bind_router;
                // The title becomes the unbind text only when RouterSession's retry limit equals
                // 12; any other value keeps the bind text. The choice is made once, so a later
                // change in the session needs setNameRes or a new module.
                if (RouterSession.getInstance().getRetryLimit() == 12) {
                    nameRes = R.string.main_unbind_router;
                } else {
                    nameRes = R.string.main_bind_router;
                }
                isRedPointVisible = false;
                break;
            case UpdateFirmwareAssistant:
                imageRes = R.mipmap.function_firmware_update;
                nameRes = R.string.update_assistant;
                // Same badge rule as FirmwareUpdate, and the same icon, but with the assistant's
                // own title.
                if (RouterSession.getInstance().isRemoteAccessOnly()) {
                    isRedPointVisible = false;
                } else {
                    isRedPointVisible = CheckFwUpdatePresenter.getInstance().isUpgradeRequired();
                }
                break;
            case RebootExtension:
                imageRes = R.mipmap.function_reboot_router;
                nameRes = R.string.reboot_extension;
                isRedPointVisible = false;
                break;
            case ResetExtension:
                // Reuses the WirelessExtend icon, with its own title.
                imageRes = R.mipmap.function_wireless_expand;
                nameRes = R.string.reset_extension;
                isRedPointVisible = false;
                break;
            case BindExtension:
                imageRes = R.mipmap.function_bind_router;
                // Same retry-limit rule as BindRouter, choosing between the extension's unbind and
                // bind titles.
                if (RouterSession.getInstance().getRetryLimit() == 12) {
                    nameRes = R.string.unbind_extension;
                } else {
                    nameRes = R.string.bind_extension;
                }
                isRedPointVisible = false;
                break;
            case LightOnOff:
                imageRes = R.mipmap.light_on_off;
                nameRes = R.string.light;
                isRedPointVisible = false;
                break;
            case AdminPwdExtension:
                imageRes = R.mipmap.admin_pwd_extension;
                nameRes = R.string.admin_pwd;
                isRedPointVisible = false;
                break;
            case FactoryResetExtension:
                imageRes = R.mipmap.factory_reset_extension;
                nameRes = R.string.factory_reset;
                isRedPointVisible = false;
                break;
            case ExtensionInfo:
                imageRes = R.mipmap.function_extension_info;
                nameRes = R.string.extension_info;
                isRedPointVisible = false;
                break;
            case DailyGain:
                imageRes = R.mipmap.function_daily_gain;
                nameRes = R.string.platinum_plan;
                // The badge follows the stored preference flag read at construction; redPointRes
                // stays NEW_IMAGE_RES.
                isRedPointVisible = AppPreferences.getInstance().isStorageNewAlt();
                redPointRes = NEW_IMAGE_RES;
                break;
            case NoItem:
                // Both ids are -1 to mark an empty slot, unlike the 0 left by the default branch.
                imageRes = -1;
                nameRes = -1;
                isRedPointVisible = false;
                break;
            // A type without a case, such as TimerSleep, leaves imageRes and nameRes at 0 and the
            // red point false, while isEnable is still true.
            default:
                break;
        }
    }

    /**
     * NEW_IMAGE_RES unless changed after construction; no setter exists here, and the only case
     * that assigns it uses the default value.
     */
    public int getRedPointRes() {
        return redPointRes;
    }

    /**
     * Every value except TimerSleep has its own case in setImageResAndNameByType. The order of the
     * values here does not affect that lookup.
     */
    public enum FunctionType {
        ClientManagement,
        HealthSaving,
        ParentControl,
        WifiSetting,
        RouterInfo,
        SpeedTest,
        Examination,
        GuestNetwork,
        StorageManage,
        NetWorkSetting,
        AdminPwd,
        RouterNickname,
        RebootRouter,
        ResetRouter,
        AccountUnbind,
        FirmwareUpdate,
        RouterTimeReboot,
        DeviceOnlineReport,
        WifiOntime,
        WifiPowerSetting,
        RouterSetting,
        PhiBox,
        LanIpSetting,
        WirelessExtend,
        WirelessChannel,
        SharedWiFi,
        LightOnOff,
        TimerSleep,
        WhiteList,
        GameAccelerate,
        BindRouter,
        NoItem,
        RebootExtension,
        ResetExtension,
        UpdateFirmwareAssistant,
        AdminPwdExtension,
        FactoryResetExtension,
        ExtensionInfo,
        BindExtension,
        DailyGain
    }
}
