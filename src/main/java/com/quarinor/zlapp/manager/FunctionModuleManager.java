/*
 * Builds and maintains the router toolbox entries. A master list, functionModules, is filled
 * either from the capability flags of a SettingWifiInfoGetModel response or from a fixed default
 * set. Each entry's icon, enabled flag and support status is then adjusted from those flags, the
 * WISP flag and RouterSession state. rebuildDisplayLists splits the master list into the grid and
 * visible lists and moves GameAccelerate and DailyGain into the extra list behind a leading
 * PhiBox. It pads the grid and extra lists to multiples of four with one shared placeholder. The
 * private setters change entries without redrawing, so the public refresh methods finish with a
 * rebuild and notifyDataSetChanged.
 */
package com.quarinor.zlapp.manager;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.FunctionModuleAdapter;
import com.quarinor.zlapp.adapter.FunctionModuleAdapter2;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.ActivationEvent;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.custom.FunctionModule.FunctionSupportStatus;
import com.quarinor.zlapp.models.custom.FunctionModule.FunctionType;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.FileLogger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.quarinor.zlapp.models.custom.FunctionModule.FunctionType.*;

/**
 * 工具箱功能列表的管理类
 */
public class FunctionModuleManager {

    private List<FunctionModule> functionModules = new ArrayList<>();//工具箱列表
    private List<FunctionModule> gridModules = new ArrayList<>();//GridView列表
    /**
     * Rebuilt from scratch on every rebuildDisplayLists call, always starting with a fresh PhiBox
     * entry.
     */
    private List<FunctionModule> extraModules = new ArrayList<>();//PhiBox、游戏加速、每日签到的列表
    private List<FunctionModule> visibleModules = new ArrayList<>();//工具列表中的可见view（不包含占位view,即NoItem）

    /**
     * Notified after every public change that rebuilds the display lists.
     */
    private FunctionModuleAdapter adapter;
    /**
     * Notified together with adapter, except in setStorageManageRunning, where only adapter is
     * told.
     */
    private FunctionModuleAdapter2 gridAdapter;

    /**
     * Set only in refreshToolsStatusToDefault, from bean.isSupportWifiPowerSet(), when a non-null
     * bean is given.
     */
    private boolean wifiPowerSupported = false;//是否支持WIFI功率调节
    /**
     * One instance is appended as many times as padding needs, so the padded lists hold repeated
     * references to it; removeModule finds it again with equals.
     */
    private FunctionModule placeholderModule = new FunctionModule(NoItem);//占位使用的FunctionModule对象

    /**
     * Log tag passed to FileLogger by the refresh methods.
     */
    private static final String TAG = "LSY";

    public FunctionModuleManager(FunctionModuleAdapter adapter, FunctionModuleAdapter2 gridAdapter,
                                 List<FunctionModule> functionModules, List<FunctionModule> gridModules,
                                 List<FunctionModule> extraModules, List<FunctionModule> visibleModules) {
        // The lists are kept by reference, replacing the field initializers, so the caller's own
        // list objects are cleared and refilled by the rebuild methods.
        this.adapter = adapter;
        this.gridAdapter = gridAdapter;
        this.functionModules = functionModules;
        this.gridModules = gridModules;
        this.extraModules = extraModules;
        this.visibleModules = visibleModules;
    }

    /**
     * 设置存储管理扫描中的状态
     *
     * @param isRunning 是否在扫描中
     */
    public void setStorageManageRunning(boolean isRunning) {
        // The listed StorageManage module shows the new state, and the session flag keeps it for
        // modules built later. Only adapter is notified here, not gridAdapter.
        for (FunctionModule module : functionModules) {
            // Only the first StorageManage entry is changed, and the session flag is written only
            // when such an entry exists; with none, the call just logs and rebuilds.
            if (StorageManage.equals(module.getType())) {
                module.setProcessRunning(isRunning);
                // The same boolean is stored through setNetworkChecked, so the session mirrors
                // whether the storage scan shows as running.
                RouterSession.getInstance().setNetworkChecked(isRunning);
                break;
            }
        }
        FileLogger.verbose("storageRunning", "isShowRunning:" + isRunning);
        // The rebuild must come before the notify so the adapter reads lists that already reflect
        // the change.
        rebuildDisplayLists();
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置功能项的红点显示状态
     *
     * @param functionType 哪个功能项
     * @param isRed        当前显示状态
     */
    public void setRedPointVisible(FunctionType functionType, boolean isRed) {
        for (FunctionModule module : functionModules) {
            // Types are compared by identity because FunctionType values are enum constants; only
            // the first match is changed.
            if (module.getType() == functionType) {
                module.setRedPointVisible(isRed);
                break;
            }
        }
        // Rebuilding is not needed to keep the changed object, since the display lists share it,
        // but it also resets padding and ordering before both adapters redraw.
        rebuildDisplayLists();
        adapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 设置功能项的名字
     *
     * @param functionType 哪个功能项
     * @param nameResId    名字的资源id
     */
    public void setModuleName(FunctionType functionType, int nameResId) {
        // Only the first entry of the type is renamed; if no entry has that type, the lists are
        // still rebuilt and both adapters redrawn.
        for (FunctionModule module : functionModules) {
            if (module.getType() == functionType) {
                module.setNameRes(nameResId);
                break;
            }
        }
        rebuildDisplayLists();
        adapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 设置功能项，但不会触发刷新列表
     *
     * @param modules 工具箱所有功能项
     */
    public void setFunctionModules(List<FunctionModule> modules) {
        // Swaps the master list reference without rebuilding, so the display lists keep showing
        // the old entries until a later rebuild. Later clears act on this new list, not on the one
        // passed to the constructor.
        functionModules = modules;
    }

    /**
     * 重置功能块，并刷新
     */
    public void resetFunctionModules(List<FunctionModule> modules) {
        // Replaces the master list and runs the full status refresh against the session's current
        // wifi info. The value of isRemoteAccessOnly() is passed in the hasWisp position.
        functionModules = modules;
        refreshToolsStatus(RouterSession.getInstance().isRemoteAccessOnly(), RouterSession.getInstance().getWifiInfo());
    }

    /**
     * 初始化额外功能列表，只包含PhiBox及占位项
     */
    public void initExtraModules() {
        // Clears any previous extras so repeated calls do not stack PhiBox entries.
        extraModules.clear();
        extraModules.add(new FunctionModule(PhiBox));
        // One PhiBox gives remainder 1, so 3 placeholders are added and the row is filled to 4.
        if (extraModules.size() % 4 != 0) {
            int remainder = extraModules.size() % 4;
            for (int i = 0; i < 4 - remainder; i++) {
                extraModules.add(placeholderModule);
            }
        }
        // Only the grid adapter is told, and functionModules and gridModules are left untouched.
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 从后台接口获取数据来初始化工具箱
     */
    public void buildFunctionList(boolean hasWisp, SettingWifiInfoGetModel.ResponseBean bean) {
        // The list is rebuilt from the flags alone; each supported flag adds exactly one entry in
        // this fixed order, so the order here becomes the display order.
        functionModules.clear();
        if (bean.isSupportDeviceManage()) {
            functionModules.add(new FunctionModule(ClientManagement));
        }
        if (bean.isSupportHealthSave()) {
            functionModules.add(new FunctionModule(HealthSaving));
        }
        if (bean.isSupportParentCtr()) {
            functionModules.add(new FunctionModule(ParentControl));
        }
        if (bean.isSupportWifiSet()) {
            functionModules.add(new FunctionModule(WifiSetting));
        }
        if (bean.isSupportSpeedStatus()) {
            functionModules.add(new FunctionModule(SpeedTest));
        }
        if (bean.isSupportWIFITimeSwitch()) {
            functionModules.add(new FunctionModule(WifiOntime));
        }
        if (bean.isSupportGuestNetwork()) {
            functionModules.add(new FunctionModule(GuestNetwork));
        }
        if (bean.isSupportStorageManage()) {
            functionModules.add(new FunctionModule(StorageManage));
        }
        if (bean.isSupportReboot()) {
            functionModules.add(new FunctionModule(RebootExtension));
        }
        if (bean.isSupportExtendWifi()) {
            functionModules.add(new FunctionModule(ResetExtension));
        }
        if (bean.isSupportUpdateFirmware()) {
            functionModules.add(new FunctionModule(UpdateFirmwareAssistant));
        }
        if (bean.isSupportDiagnose()) {
            functionModules.add(new FunctionModule(Examination));
        }
        if (bean.isSupportOnlineReport()) {
            functionModules.add(new FunctionModule(DeviceOnlineReport));
        }
        if (bean.isSupportPasswordSet()) {
            functionModules.add(new FunctionModule(AdminPwdExtension));
        }
        if (bean.isSupportLightOnOff()) {
            functionModules.add(new FunctionModule(LightOnOff));
        }
        if (bean.isSupportReset()) {
            functionModules.add(new FunctionModule(FactoryResetExtension));
        }
        if (bean.isSupportTnat()) {
            functionModules.add(new FunctionModule(BindExtension));
        }
        if (bean.isSupportSysInfo()) {
            functionModules.add(new FunctionModule(ExtensionInfo));
        }
        if (bean.isSupportNetworkSet()) {
            functionModules.add(new FunctionModule(NetWorkSetting));
        }
        if (bean.isSupportShareWifi()) {
            functionModules.add(new FunctionModule(SharedWiFi));
        }
        if (bean.isSupportWhiteList()) {
            functionModules.add(new FunctionModule(WhiteList));
        }
        if (bean.isSupportGameAccelerate()) {
            functionModules.add(new FunctionModule(GameAccelerate));
        }
        // Every new entry is first enabled through both setEnable and the two-argument
        // setSupportStatus, before the WISP rules below disable some of them.
        setAllModulesEnable(true);
        // In WISP mode the three extension entries stay in the list with supported true but are
        // disabled; otherwise they are enabled. Each call does nothing when that entry was not
        // added above.
        if (hasWisp) {
            setModuleState(UpdateFirmwareAssistant, R.mipmap.function_firmware_update, false, true);
            setModuleState(FactoryResetExtension, R.mipmap.factory_reset_extension, false, true);
            setModuleState(ResetExtension, R.mipmap.function_wireless_expand, false, true);

        } else {
            setModuleState(UpdateFirmwareAssistant, R.mipmap.function_firmware_update, true, true);
            setModuleState(FactoryResetExtension, R.mipmap.factory_reset_extension, true, true);
            setModuleState(ResetExtension, R.mipmap.function_wireless_expand, true, true);
        }

        // The rebuild splits GameAccelerate out of the grid into the extra row, if its flag added
        // it.
        rebuildDisplayLists();
        adapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 设置所有功能是否允许使用
     *
     * @param enable 是否允许使用
     */
    public void setAllModulesEnable(boolean enable) {
        for (FunctionModule module : functionModules) {
            module.setEnable(enable);
            module.setSupportStatus(enable, false);
        }
    }

    /**
     * 重置为默认功能项后刷新工具箱所有功能项的支持状态
     *
     * @param hasWisp WISP工作模式下的值
     * @param bean    SettingWifiInfoGet的数据，主要参照bean中的状态判别
     */
    public void refreshToolsStatusToDefault(boolean hasWisp, SettingWifiInfoGetModel.ResponseBean bean) {
        // Unlike buildFunctionList, this starts from the fixed default set and removes or adjusts
        // entries according to the bean, so entries can vanish even when bean is null.
        FileLogger.verbose(TAG, "refreshToolsStatusToDefault ======");
        // Replacing the list first means every later removeModule and setModuleState acts on fresh
        // default entries with no leftover placeholders.
        resetDefaultModules();
        setAllModulesEnable(true);
        if (hasWisp) {
            setModuleState(StorageManage, R.mipmap.funtion_storage_manage, false, true);
            setModuleState(SpeedTest, R.mipmap.function_speed_test, false, true);
            setModuleState(FirmwareUpdate, R.mipmap.function_firmware_update, false, true);
            // This public call already rebuilds the display lists and notifies both adapters
            // partway through; the final rebuild below brings them up to date again.
            setRedPointVisible(FirmwareUpdate, false);
        } else {
            setModuleState(StorageManage, R.mipmap.funtion_storage_manage, true, true);
            setModuleState(SpeedTest, R.mipmap.function_speed_test, true, true);
            setModuleState(FirmwareUpdate, R.mipmap.function_firmware_update, true, true);
        }
        // A null bean counts as unsupported, so WifiOntime is removed from the defaults in that
        // case.
        if (bean != null && bean.isSupportWIFITimeSwitch()) {
            setModuleState(WifiOntime, R.mipmap.wifi_dingshi, true, false);
        } else {
            removeModule(WifiOntime);
        }
        // Everything inside this block is skipped when bean is null, which leaves the other
        // default entries in place after the WISP adjustments.
        if (bean != null) {
            if (!bean.isSupportFirmwareUpdate()) {
                removeModule(FirmwareUpdate);
            }
            // Index 0 is ClientManagement from the defaults, since nothing above removes it. With
            // wifi power support, HealthSaving at index 1 is dropped and WifiPowerSetting is
            // inserted at index 1. Without it, HealthSaving is already present, so
            // insertModuleAfter returns early.
            if (bean.isSupportWifiPowerSet()) {
                wifiPowerSupported = true;
                removeModule(HealthSaving);
                insertModuleAfter(WifiPowerSetting, functionModules.get(0));
            } else {
                wifiPowerSupported = false;
                removeModule(WifiPowerSetting);
                insertModuleAfter(HealthSaving, functionModules.get(0));
            }
            // This runs after the swap above, so a bean without health-save support ends with
            // neither HealthSaving nor, when wifi power is unsupported, WifiPowerSetting.
            if (!bean.isSupportHealthSave()) {
                removeModule(HealthSaving);
            }
            SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
            if (!bean.isSupportStorageManage()) {
                removeModule(StorageManage);
            }
            // Without guest support the entry is removed only for a non-WISP router whose model is
            // not k3, compared case-insensitively. With no routerInfo the entry is kept.
            if (routerInfo != null && !bean.isSupportGuestNetwork()) {
                if (!routerInfo.isWisp() && !"k3".equalsIgnoreCase(routerInfo.getMODEL())) {
                    removeModule(GuestNetwork);
                }
            }
            // For a WISP router the guest entry is enabled only when the bean allows guest mode
            // under wireless expansion for this model and firmware and the model is not K3; the
            // status records the WISP reason.
            if (routerInfo != null && routerInfo.isWisp()) {
                setModuleStateWithStatus(GuestNetwork, R.mipmap.function_guest_network,
                        bean.isSupportGuestNetworkWhenWirelessExpand(routerInfo.getMODEL(), routerInfo.getSWVER())
                                && !"K3".equalsIgnoreCase(routerInfo.getMODEL()),
                        FunctionSupportStatus.FunctionUnsupportedWhenWisp);
            }
            if (!bean.isSupportWisp()) {
                removeModule(WirelessExtend);
            }
            // WirelessExtend stays in the list but is disabled in WISP mode; it keeps supported
            // true because isSupportWisp() is true on this path.
            if (bean.isSupportWisp() && hasWisp) {
                setModuleState(WirelessExtend, R.mipmap.function_wireless_expand, false, bean.isSupportWisp());
            }
            // A missing routerInfo removes ParentControl even when the bean supports it.
            if (routerInfo != null && bean.isSupportParentCtr()) {
                setModuleState(ParentControl, R.mipmap.function_parent_control, true, false);
            } else {
                removeModule(ParentControl);
            }
            CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
            // Nickname editing is enabled only for a current router whose mode is not LOCAL; a
            // null router disables it.
            if (router != null && router.getMode() != RouterNetMode.LOCAL) {
                setModuleState(RouterNickname, R.mipmap.function_router_nickname, true, false);
            } else {
                setModuleState(RouterNickname, R.mipmap.function_router_nickname, false, false);
            }
            // The channel entry is removed only when both bands are unsupported; one band is
            // enough to keep it.
            if (!bean.isSupportChannel24G() && !bean.isSupportChannel5G()) {
                removeModule(WirelessChannel);
            }
            if (!bean.isSupportOnlineReport()) {
                removeModule(DeviceOnlineReport);
            }
            // The enabled flag follows the session's local mode, not the bean.
            if (!RouterSession.getInstance().isLocalMode()) {
                setModuleState(DeviceOnlineReport, R.mipmap.function_online_report, true, false);
            } else {
                setModuleState(DeviceOnlineReport, R.mipmap.function_online_report, false, false);
            }
            if (bean.isSupportGameAccelerate()) {
                setModuleState(GameAccelerate, R.mipmap.function_game, true, false);
            } else {
                removeModule(GameAccelerate);
            }
            // DailyGain is kept only when supported, and then enabled only in remote mode. In both
            // cases supported is true, so a local session shows it disabled rather than hiding it.
            if (!bean.isSupportDailyGain()) {
                removeModule(DailyGain);
            } else {
                if (RouterSession.getInstance().isRemoteMode()) {
                    setModuleState(DailyGain, R.mipmap.function_daily_gain, true, true);
                } else {
                    setModuleState(DailyGain, R.mipmap.function_daily_gain, false, true);
                }
            }
            // A sharedwifi value of 0 posts an inactive ActivationEvent on the default EventBus
            // and removes SharedWiFi. Any other value posts an active event and keeps it. The
            // event is posted before the lists are rebuilt.
            if (bean.getSharedwifi() == 0) {
                EventBus.getDefault().post(new ActivationEvent(false));
                removeModule(SharedWiFi);
            } else {
                EventBus.getDefault().post(new ActivationEvent(true));
            }
            if (!bean.isSupportWhiteList()) {
                removeModule(WhiteList);
            }
            // Client and guest availability follow the session's status being ON; see
            // refreshClientStatus for the guest rule.
            refreshClientStatus(Status.ON.equals(RouterSession.getInstance().getStatus()));
            if (bean.isSupportShareWifi()) {
                // WhiteList is disabled when the session error count is exactly 1 and enabled for
                // any other count.
                updateWhiteListStatus(RouterSession.getInstance().getErrorCount() == 1);
            }
        }
        rebuildDisplayLists();//重新构建gridview，gameaccelerate和dailygain
        adapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新工具箱所有功能项的支持状态
     *
     * @param hasWisp WISP工作模式下的值
     * @param bean    SettingWifiInfoGet的数据，主要参照bean中的状态判别
     */
    public void refreshToolsStatus(boolean hasWisp, SettingWifiInfoGetModel.ResponseBean bean) {
        // Unlike refreshToolsStatusToDefault, this never adds or removes entries; it only sets
        // states on whichever entries the current list holds, and a type that is absent is
        // skipped.
        setAllModulesEnable(true);
        // Resets ClientManagement and GuestNetwork to their unrestricted state before the
        // session-based call below applies the real status.
        refreshClientStatus(false);
        FileLogger.verbose(TAG, "refreshToolsStatus ======");
        if (hasWisp) {
            setModuleState(StorageManage, R.mipmap.funtion_storage_manage, false, true);
            setModuleState(SpeedTest, R.mipmap.function_speed_test, false, true);
            setModuleState(FirmwareUpdate, R.mipmap.function_firmware_update, false, true);
            // Like in the default refresh, this public call rebuilds and notifies both adapters
            // before the remaining state changes.
            setRedPointVisible(FirmwareUpdate, false);
            setModuleState(UpdateFirmwareAssistant, R.mipmap.function_firmware_update, false, true);
            setModuleState(FactoryResetExtension, R.mipmap.factory_reset_extension, false, true);
            setModuleState(ResetExtension, R.mipmap.function_wireless_expand, false, true);

        } else {
            setModuleState(StorageManage, R.mipmap.funtion_storage_manage, true, true);
            setModuleState(SpeedTest, R.mipmap.function_speed_test, true, true);
            setModuleState(FirmwareUpdate, R.mipmap.function_firmware_update, true, true);
            setModuleState(UpdateFirmwareAssistant, R.mipmap.function_firmware_update, true, true);
            setModuleState(FactoryResetExtension, R.mipmap.factory_reset_extension, true, true);
            setModuleState(ResetExtension, R.mipmap.function_wireless_expand, true, true);
        }
        // This runs before the bean checks, and the same call is repeated at the end of the bean
        // block so its guest rule wins over the guest update made there.
        refreshClientStatus(Status.ON.equals(RouterSession.getInstance().getStatus()));
        if (bean != null) {
            if (bean.isSupportWIFITimeSwitch()) {
                setModuleState(WifiOntime, R.mipmap.wifi_dingshi, true, false);
            } else {
                setModuleState(WifiOntime, R.mipmap.wifi_dingshi, false, false);
            }
            if (!bean.isSupportFirmwareUpdate()) {
                // Only the unsupported case is written here; when supported, FirmwareUpdate keeps
                // the state set by the WISP branch above.
                setModuleState(FirmwareUpdate, R.mipmap.function_firmware_update, false, false);
            }
            if (bean.isSupportHealthSave()) {
                setModuleState(HealthSaving, R.mipmap.function_health_saving, true, true);
            } else {
                setModuleState(HealthSaving, R.mipmap.function_health_saving, false, false);
            }
            // LAN IP support depends on the router's firmware version, so a missing routerInfo
            // disables it.
            SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
            if (info != null && bean.isSupportLanIPSetting(info.getSWVER())) {
                setModuleState(LanIpSetting, R.mipmap.function_lan_setting, true, false);
            } else {
                setModuleState(LanIpSetting, R.mipmap.function_lan_setting, false, false);
            }
            // Storage runs through three steps. It first defaults to enabled, then WISP with
            // support gives disabled with supported true, and then no support gives disabled with
            // supported false. The last two cannot both apply.
            setModuleState(StorageManage, R.mipmap.funtion_storage_manage, true, false);//默认支持存储管理
            if (bean.isSupportStorageManage() && hasWisp) {
                setModuleState(StorageManage, R.mipmap.funtion_storage_manage, false, bean.isSupportStorageManage());
            }
            if (!bean.isSupportStorageManage()) {
                setModuleState(StorageManage, R.mipmap.funtion_storage_manage, false, bean.isSupportStorageManage());
            }
            // WirelessExtend uses the same three-step pattern as StorageManage, driven by
            // isSupportWisp().
            setModuleState(WirelessExtend, R.mipmap.function_wireless_expand, true, false);//默认支持无线扩展
            if (bean.isSupportWisp() && hasWisp) {
                setModuleState(WirelessExtend, R.mipmap.function_wireless_expand, false, bean.isSupportWisp());
            }
            if (!bean.isSupportWisp()) {
                setModuleState(WirelessExtend, R.mipmap.function_wireless_expand, false, bean.isSupportWisp());
            }
            if (info != null && bean.isSupportParentCtr()) {
                setModuleState(ParentControl, R.mipmap.function_parent_control, true, false);
            } else {
                setModuleState(ParentControl, R.mipmap.function_parent_control, false, false);
            }
            if (!bean.isSupportChannel24G() && !bean.isSupportChannel5G()) {
                setModuleState(WirelessChannel, R.mipmap.function_wireless_channel, false, false);
            } else {
                setModuleState(WirelessChannel, R.mipmap.function_wireless_channel, true, false);
            }
            if (bean.isSupportTimeReboot()) {
                setModuleState(RouterTimeReboot, R.mipmap.function_time_reboot, true, false);
            } else {
                setModuleState(RouterTimeReboot, R.mipmap.function_time_reboot, false, false);
            }
            // Online report needs both a non-local session and bean support.
            if (!RouterSession.getInstance().isLocalMode() && bean.isSupportOnlineReport()) {
                setModuleState(DeviceOnlineReport, R.mipmap.function_online_report, true, false);
            } else {
                setModuleState(DeviceOnlineReport, R.mipmap.function_online_report, false, false);
            }
            //In wisp mode, guest network support depends on the model and firmware version
            if (info != null && info.isWisp()) {
                setModuleStateWithStatus(GuestNetwork, R.mipmap.function_guest_network,
                        bean.isSupportGuestNetworkWhenWirelessExpand(info.getMODEL(), info.getSWVER())
                                && !"K3".equalsIgnoreCase(info.getMODEL()),
                        FunctionSupportStatus.FunctionUnsupportedWhenWisp);
            }
            if (bean.isSupportWifiPowerSet()) {
                setModuleState(WifiPowerSetting, R.mipmap.function_wifi_power, true, false);
            } else {
                setModuleState(WifiPowerSetting, R.mipmap.function_wifi_power, false, false);
            }
            // A sharedwifi value of 0 disables SharedWiFi in place, where the default refresh
            // would remove it.
            if (bean.getSharedwifi() == 0) {
                setModuleState(SharedWiFi, R.mipmap.function_shared_wifi, false, false);
            } else {
                setModuleState(SharedWiFi, R.mipmap.function_shared_wifi, true, false);
            }
            if (bean.isSupportWhiteList()) {
                setModuleState(WhiteList, R.mipmap.function_white_list, true, false);
            } else {
                setModuleState(WhiteList, R.mipmap.function_white_list, false, false);
            }
            if (bean.isSupportGameAccelerate()) {
                setModuleState(GameAccelerate, R.mipmap.function_game, true, false);
            } else {
                setModuleState(GameAccelerate, R.mipmap.function_game, false, false);
            }
            // Enabled only in remote mode with support; supported stays true either way, as in the
            // default refresh.
            if (bean.isSupportDailyGain() && RouterSession.getInstance().isRemoteMode()) {
                setModuleState(DailyGain, R.mipmap.function_daily_gain, true, true);
            } else {
                setModuleState(DailyGain, R.mipmap.function_daily_gain, false, true);
            }
            // This repeats the earlier call so the client and guest entries reflect the session
            // status after the WISP guest update above.
            refreshClientStatus(Status.ON.equals(RouterSession.getInstance().getStatus()));
            if (bean.isSupportShareWifi()) {
                updateWhiteListStatus(RouterSession.getInstance().getErrorCount() == 1);
            }
        }
        // Without this rebuild the grid and extra row would not pick up changes to GameAccelerate
        // and DailyGain.
        rebuildDisplayLists();//重新构建gridview，gameaccelerate和dailygain
        adapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 重新组织各功能项的显示排列
     * 游戏加速和每日签到放入extraModules中，其他功能项放入visibleModules和gridModules
     */
    private void rebuildDisplayLists() {
        // The three display lists are cleared and refilled together, so they always come from the
        // same master list state.
        gridModules.clear();
        extraModules.clear();
        visibleModules.clear();
        // PhiBox摆在第一位
        extraModules.add(new FunctionModule(PhiBox));
        for (FunctionModule module : functionModules) {
            // Every entry other than GameAccelerate and DailyGain goes to both the grid and
            // visible lists, so visibleModules is the grid without padding.
            if (module.getType() != GameAccelerate && module.getType() != DailyGain) {
                gridModules.add(module);
                visibleModules.add(module);
            } else {
                // 单独显示的功能, 不添加到gridview
                extraModules.add(module);
            }
        }
        // For example, 10 grid entries give remainder 2, so 2 placeholders are added and the grid
        // holds 12 items in 3 full rows of 4.
        if (gridModules.size() % 4 != 0) {
            int remainder = gridModules.size() % 4;
            for (int i = 0; i < 4 - remainder; i++) {
                gridModules.add(placeholderModule);
            }
        }
        // PhiBox plus GameAccelerate and DailyGain is 3 entries, which gives remainder 3 and 1
        // placeholder. PhiBox alone gets 3 placeholders.
        if (extraModules.size() % 4 != 0) {
            int remainder = extraModules.size() % 4;
            for (int i = 0; i < 4 - remainder; i++) {
                extraModules.add(placeholderModule);
            }
        }
    }

    /**
     * 根据共享WiFi状态更新白名单功能的支持状态
     *
     * @param isWiFiShareOpen 共享WiFi是否开启
     */
    public void updateWhiteListStatus(boolean isWiFiShareOpen) {
        // Both branches set the status to the shared-WiFi reason and differ only in the enabled
        // flag; no rebuild or notify happens here.
        if (isWiFiShareOpen) {
            setModuleStateWithStatus(WhiteList, R.mipmap.function_white_list, false, FunctionSupportStatus
                    .FunctionUnsupportedBySharedWifiOpposite);
        } else {
            setModuleStateWithStatus(WhiteList, R.mipmap.function_white_list, true, FunctionSupportStatus
                    .FunctionUnsupportedBySharedWifiOpposite);
        }
    }

    /**
     * 刷新客户端管理功能的支持状态
     *
     * @param isWhiteListOn true则设备管理功能不可用，false相反
     */
    public void refreshClientStatus(boolean isWhiteListOn) {
        // When the flag is true, ClientManagement is disabled with the white-list reason. The
        // guest entry is disabled only when wifi info and router info exist, guest network is
        // supported, and the router is not both WISP and a K3 model.
        if (isWhiteListOn) {
            setModuleStateWithStatus(ClientManagement, R.mipmap.function_client_manage, false,
                    FunctionSupportStatus.FunctionUnsupportedByWhiteListOpposite);
            SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
            SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
            if (wifiInfo != null && routerInfo != null && wifiInfo.isSupportGuestNetwork()) {
                if (!routerInfo.isWisp() || !"K3".equalsIgnoreCase(routerInfo.getMODEL())) {
                    setModuleStateWithStatus(GuestNetwork, R.mipmap.function_guest_network, false,
                            FunctionSupportStatus.FunctionUnsupportedByWhiteListOpposite);
                }
            }
        } else {
            // When the flag is false, ClientManagement is marked fully supported. For a WISP
            // router the guest entry follows the model and firmware rule and excludes K3;
            // otherwise it is plainly enabled. Missing session info leaves the guest entry
            // untouched.
            setModuleStateWithStatus(ClientManagement, R.mipmap.function_client_manage, true,
                    FunctionSupportStatus.FunctionSupport);
            SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
            SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
            if (wifiInfo != null && routerInfo != null) {
                if (routerInfo.isWisp()) {
                    setModuleStateWithStatus(GuestNetwork, R.mipmap.function_guest_network,
                            wifiInfo.isSupportGuestNetworkWhenWirelessExpand(routerInfo.getMODEL(), routerInfo.getSWVER())
                                    && !"K3".equalsIgnoreCase(routerInfo.getMODEL()),
                            FunctionSupportStatus.FunctionUnsupportedWhenWisp);
                } else {
                    setModuleState(GuestNetwork, R.mipmap.function_guest_network, true, false);
                }
            }
        }
    }

    /**
     * 若功能列表中还没有该类型，则移除占位项后把它插入到relatedModule之后
     *
     * @param newFunctionType 需要插入的工具类型
     * @param relatedModule   新工具插入在该功能项之后
     */
    private void insertModuleAfter(FunctionType newFunctionType, FunctionModule relatedModule) {
        // Does nothing if an entry of this type already exists, so repeated refreshes never
        // duplicate it.
        for (FunctionModule module : functionModules) {
            if (module.getType() == newFunctionType) {
                return;
            }
        }
        // The position is taken before placeholders are stripped. If relatedModule is not in the
        // list, indexOf gives -1 and the new entry goes to index 0.
        int index = functionModules.indexOf(relatedModule);
        Iterator<FunctionModule> iterator = functionModules.iterator();
        while (iterator.hasNext()) {
            FunctionModule module = iterator.next();
            // Placeholders are matched by NoItem type here, while removeModule matches them with
            // equals.
            if (module.getType() == NoItem) {
                iterator.remove();
            }
        }
        // Inserting at index + 1 places the new entry directly behind relatedModule's recorded
        // position.
        functionModules.add(index + 1, new FunctionModule(newFunctionType));
    }

    /**
     * 移除所有占位项以及第一个指定类型的功能项
     */
    private void removeModule(FunctionType toolType) {
        // Walks backwards so removing by index does not shift entries that are still to be
        // checked.
        int size = functionModules.size();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                FunctionModule module = functionModules.get(i);
                if (module.equals(placeholderModule)) {
                    functionModules.remove(i);
                }
            }

        }
        // Only the first entry of toolType is removed, with a return straight after. Placeholders
        // are stripped even when no entry of that type exists.
        Iterator<FunctionModule> iterator = functionModules.iterator();
        while (iterator.hasNext()) {
            FunctionModule module = iterator.next();
            if (module.getType() == toolType) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * 不触发刷新列表的情况下设置功能项的状态
     *
     * @param functionType 功能项
     * @param nameResId    功能项图标
     * @param enable       是否可用
     * @param supported    是否加载为支持状态
     */
    private void setModuleState(FunctionType functionType, int nameResId, boolean enable, boolean supported) {
        // Sets the icon, enabled flag and two-argument support status on the first matching entry
        // only. It triggers no rebuild, so callers must rebuild and notify afterwards.
        for (FunctionModule module : functionModules) {
            if (module.getType() == functionType) {
                module.setImageRes(nameResId);
                module.setEnable(enable);
                module.setSupportStatus(enable, supported);
                break;
            }
        }
    }

    /**
     * 带支持状态设置功能项的状态
     */
    private void setModuleStateWithStatus(FunctionType functionType, int nameResId, boolean enable, FunctionSupportStatus status) {
        // Like setModuleState, but it stores an explicit FunctionSupportStatus reason in place of
        // the two-flag form.
        for (FunctionModule module : functionModules) {
            if (module.getType() == functionType) {
                module.setImageRes(nameResId);
                module.setEnable(enable);
                module.setSupportStatus(status);
                break;
            }
        }
    }

    /**
     * 重置为默认的功能项
     */
    private void resetDefaultModules() {
        // This fixed order becomes the grid order after rebuildDisplayLists pulls GameAccelerate
        // and DailyGain into the extra row; ClientManagement first is what keeps index 0 valid in
        // refreshToolsStatusToDefault.
        functionModules.clear();
        functionModules.add(new FunctionModule(ClientManagement));
        functionModules.add(new FunctionModule(HealthSaving));
        functionModules.add(new FunctionModule(ParentControl));
        functionModules.add(new FunctionModule(WifiSetting));
        functionModules.add(new FunctionModule(SpeedTest));
        functionModules.add(new FunctionModule(WifiOntime));
        functionModules.add(new FunctionModule(GuestNetwork));
        functionModules.add(new FunctionModule(StorageManage));
        functionModules.add(new FunctionModule(RebootRouter));
        functionModules.add(new FunctionModule(WirelessExtend));
        functionModules.add(new FunctionModule(FirmwareUpdate));
        functionModules.add(new FunctionModule(Examination));
        functionModules.add(new FunctionModule(DeviceOnlineReport));
        functionModules.add(new FunctionModule(RouterSetting));
        functionModules.add(new FunctionModule(NetWorkSetting));
        functionModules.add(new FunctionModule(SharedWiFi));
        functionModules.add(new FunctionModule(WhiteList));
        functionModules.add(new FunctionModule(BindRouter));
        functionModules.add(new FunctionModule(GameAccelerate));
        functionModules.add(new FunctionModule(DailyGain));
    }

    public FunctionModule getGameAccelerateModule() {
        // Scans the whole list without breaking, so with duplicates the last GameAccelerate entry
        // is returned; null means there is none.
        FunctionModule module = null;
        for (FunctionModule item : functionModules) {
            if (item.getType() == GameAccelerate) {
                module = item;
            }
        }
        return module;
    }
}
