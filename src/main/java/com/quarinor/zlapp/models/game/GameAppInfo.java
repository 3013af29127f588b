/*
 * Snapshots the app and device details that GameDeviceInfo embeds. Field initializers compute
 * every value on construction, reading version, channel, device identity and network type through
 * ZLApplication.getInstance(), so that instance must exist before the first object is created.
 */
package com.quarinor.zlapp.models.game;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.wbtech.ums.UniqueIdManager;

public class GameAppInfo {

    private String appId = "2015100011";

    private String appVer = AppInfoUtils.getVersionName(ZLApplication.getInstance());

    private String channel = AppInfoUtils.getChannel(ZLApplication.getInstance());

    private String deviceId = UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity();

    private String netType = NetworkHelper.getNetworkType(ZLApplication.getInstance());

    private String os = "Android";

}
