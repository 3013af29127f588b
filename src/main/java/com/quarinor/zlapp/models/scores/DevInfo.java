/*
 * Builds a description of the app and the connected router, serializes it to JSON with Gson and
 * returns it either passed through Base64Codec.encode as a token or as plain JSON. Both static
 * methods read the current router info from RouterSession; when none is present the router MAC,
 * model and version are sent as empty strings while the gateway IP is still filled in. The app
 * part comes from the application context: version name, channel, a unique user identity and
 * network type, plus fixed app ID and OS values. The constructor is private, so instances are made
 * only inside these two methods.
 */
package com.quarinor.zlapp.models.scores;

import com.google.gson.Gson;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.wbtech.ums.UniqueIdManager;

/**
 * *************************************************
 * <p>
 * token 参数生成
 */

public class DevInfo {
    /**
     * Gson writes fields by name, so this and routerInfo become the two top-level JSON keys.
     */
    private AppInfo appInfo;
    private RouterInfo routerInfo;
    
    private DevInfo(AppInfo appInfo, RouterInfo routerInfo) {
        this.appInfo = appInfo;
        this.routerInfo = routerInfo;
    }
    
    /**
     * Each call gathers fresh values, so the token reflects the router session and network at the
     * moment of the call.
     */
    public static String getDevInfo() {
        DevInfo mDevInfo;
        // The null check below picks between the full router section and one with empty MAC, model
        // and version.
        SettingRouterInfoGetModel.ResponseBean routerModel = RouterSession.getInstance().getRouterInfo();
        if (routerModel != null) {
            mDevInfo = new DevInfo(
                    new AppInfo("2015100011",
                            AppInfoUtils.getVersionName(ZLApplication.getInstance().getApplicationContext()),
                            AppInfoUtils.getChannel(ZLApplication.getInstance().getApplicationContext()),
                            UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(),
                            NetworkHelper.getNetworkType(ZLApplication.getInstance().getApplicationContext()),
                            "Android"),
                    new RouterInfo(DeviceUtils.getGatewayIp(),
                            routerModel.getMAC(),
                            routerModel.getMODEL(),
                            routerModel.getSWVER())
            );
        } else {
            mDevInfo = new DevInfo(new AppInfo("2015100011",
                    AppInfoUtils.getVersionName(ZLApplication.getInstance().getApplicationContext()),
                    AppInfoUtils.getChannel(ZLApplication.getInstance().getApplicationContext()),
                    UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(),
                    NetworkHelper.getNetworkType(ZLApplication.getInstance().getApplicationContext()),
                    "Android"),
                    new RouterInfo(DeviceUtils.getGatewayIp(),
                            "",
                            "",
                            ""));
        }
        // Renaming any field of DevInfo, AppInfo or RouterInfo changes the keys in the produced
        // JSON and therefore the token.
        Gson gson = new Gson();
        String json = gson.toJson(mDevInfo);
        // getBytes() with no argument uses the platform default charset to turn the JSON into
        // bytes before encoding.
        byte[] base64 = json.getBytes();
        String token = Base64Codec.encode(base64);
        return token;
    }
    
    /**
     * @return the JSON that {@link DevInfo#getDevInfo()} returns encoded
     */
    public static String getDevInfoDecode() {
        // Builds the same object as getDevInfo but returns the JSON before encoding; the two
        // results match only while both methods keep identical branches.
        DevInfo mDevInfo;
        SettingRouterInfoGetModel.ResponseBean routerModel = RouterSession.getInstance().getRouterInfo();
        if (routerModel != null) {
            mDevInfo = new DevInfo(
                    new AppInfo("2015100011",
                            AppInfoUtils.getVersionName(ZLApplication.getInstance().getApplicationContext()),
                            AppInfoUtils.getChannel(ZLApplication.getInstance().getApplicationContext()),
                            UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(),
                            NetworkHelper.getNetworkType(ZLApplication.getInstance().getApplicationContext()),
                            "Android"),
                    new RouterInfo(DeviceUtils.getGatewayIp(),
                            routerModel.getMAC(),
                            routerModel.getMODEL(),
                            routerModel.getSWVER())
            );
        } else {
            mDevInfo = new DevInfo(new AppInfo("2015100011",
                    AppInfoUtils.getVersionName(ZLApplication.getInstance().getApplicationContext()),
                    AppInfoUtils.getChannel(ZLApplication.getInstance().getApplicationContext()),
                    UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(),
                    NetworkHelper.getNetworkType(ZLApplication.getInstance().getApplicationContext()),
                    "Android"),
                    new RouterInfo(DeviceUtils.getGatewayIp(),
                            "",
                            "",
                            ""));
        }
        Gson gson = new Gson();
        String json = gson.toJson(mDevInfo);
        return json;
    }
    
    /**
     * App section of the JSON; it has no getters, so its values are only read through
     * serialization.
     */
    public static class AppInfo {
        private String appId;
        private String appVer;
        private String channel;
        private String deviceId;
        private String netType;
        private String os;
        
        public AppInfo(String appId, String appVer, String channel, String deviceId, String netType, String os) {
            this.appId = appId;
            this.appVer = appVer;
            this.channel = channel;
            this.deviceId = deviceId;
            this.netType = netType;
            this.os = os;
        }
    }
    
    /**
     * Router section of the JSON; type receives the router model and version its software version.
     */
    public static class RouterInfo {
        private String ip;
        private String mac;
        private String type;
        private String version;
        
        /**
         * ip always comes from DeviceUtils.getGatewayIp(), even when no router info is in the
         * session.
         */
        public RouterInfo(String ip, String mac, String type, String version) {
            this.ip = ip;
            this.mac = mac;
            this.type = type;
            this.version = version;
        }
    }
}
