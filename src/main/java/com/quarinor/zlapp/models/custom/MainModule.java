/*
 * Describes one tile of a main menu: a module type plus the image resource, name resource and
 * visibility flag chosen for that type. The constructor stores the type and then calls
 * setImageResAndNameByType, which fills the other three fields from a switch over ModuleType. Only
 * the RouterSetting case reads shared state: RouterSession decides whether the session is
 * remote-only, and CheckFwUpdatePresenter decides whether an upgrade is required. The result is
 * fixed when the object is built, so a later change in session or upgrade state shows only in a
 * newly built MainModule.
 */
package com.quarinor.zlapp.models.custom;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;

public class MainModule {
    private ModuleType type;
    private int imageRes;
    private int nameRes;
    /**
     * True only for a RouterSetting module built in a session that is not remote-only while
     * CheckFwUpdatePresenter reports that an upgrade is required; every other case leaves it
     * false.
     */
    private boolean visibility;

    /**
     * The type must be assigned before the lookup runs, because the switch reads this.type; a null
     * type makes the switch throw NullPointerException.
     */
    public MainModule(ModuleType type) {
        this.type = type;
        setImageResAndNameByType();
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public ModuleType getType() {
        return type;
    }

    /**
     * Only swaps the type; imageRes, nameRes and visibility keep the values computed for the old
     * type until their own setters change them.
     */
    public void setType(ModuleType type) {
        this.type = type;
    }

    /**
     * Fills imageRes and nameRes with Android resource ids from R and sets visibility; each of the
     * fourteen ModuleType constants has its own case here.
     */
    private void setImageResAndNameByType() {
        switch (type) {
            case ClientManagement:
                imageRes = R.mipmap.main_client_management;
                nameRes = R.string.main_client_management;
                visibility = false;
                break;
            case RouterSetting:
                imageRes = R.mipmap.main_router_setting;
                nameRes = R.string.main_router_setting;
                //远程登录的情况下不显示updata红点
                if (RouterSession.getInstance().isRemoteAccessOnly()) {
                    visibility = false;
                }
                else {
                    //本地登录有updata红点检测
                    visibility = CheckFwUpdatePresenter.getInstance().isUpgradeRequired();
                }
                break;
            case WifiSetting:
                imageRes = R.mipmap.main_wifi_setting;
                nameRes = R.string.main_wifi_setting;
                visibility = false;
                break;
            case ParentControl:
                imageRes = R.mipmap.main_parents_control;
                nameRes = R.string.main_parent_control;
                visibility = false;
                break;
            case SpeedTest:
                imageRes = R.mipmap.main_speed_test;
                nameRes = R.string.main_speed_test;
                visibility = false;
                break;
            case HealthSaving:
                imageRes = R.mipmap.main_health_saving;
                nameRes = R.string.main_health_saving;
                visibility = false;
                break;
            case GuestNetwork:
                imageRes = R.mipmap.main_guest_network;
                nameRes = R.string.main_guest_network;
                visibility = false;
                break;
            case Examination:
                imageRes = R.mipmap.main_examination;
                nameRes = R.string.main_examination;
                visibility = false;
                break;
            case AdminPwd:
                imageRes = R.mipmap.main_admin_pwd;
                nameRes = R.string.main_admin_pwd;
                visibility = false;
                break;
            case RouterInfo:
                imageRes = R.mipmap.main_router_info;
                nameRes = R.string.main_router_info;
                visibility = false;
                break;
            case SettingsGuide:
                imageRes = R.mipmap.main_settings_guide;
                nameRes = R.string.main_setting_guide;
                visibility = false;
                break;
            case WirelessExtend:
                imageRes = R.mipmap.main_wireless_extend;
                nameRes = R.string.main_wireless_extend;
                visibility = false;
                break;
            case WirelessChannel:
                imageRes = R.mipmap.wirelesschannel;
                nameRes = R.string.wireless_channel;
                visibility = false;
                break;
            case StorageManage:
                imageRes = R.mipmap.icon_storage_shebei;
                nameRes = R.string.main_storage_manage;
                visibility = false;
                break;
            // No current constant reaches this branch; a constant without its own case would land
            // here and keep both resource ids at 0 and visibility at false.
            default:
                break;
        }
    }

    /**
     * Declaration order only sets each constant's ordinal; the switch matches by constant, so
     * reordering these does not change the lookup.
     */
    public enum ModuleType {
        ClientManagement, // 设备管理
        RouterSetting, // 路由器设置
        WifiSetting, // wifi设置
        ParentControl, // 家长控制
        SpeedTest, // 速度测试
        HealthSaving, // 健康节能
        GuestNetwork, // 访客网络
        Examination, // 路由体检
        AdminPwd, // 管理员密码
        RouterInfo, // 路由器信息
        SettingsGuide, // 设置向导
        WirelessExtend, // 无线扩展
        StorageManage,    // 存储管理
        WirelessChannel
    }
}
