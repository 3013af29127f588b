/*
 * Builds the JSON payloads for usage statistics from phone, app, router and account details. Each
 * detail lives in the static fields of a small holder class. buildBaseParams and buildDeviceParams
 * call the holders' refresh methods first and then read the fields, so the phone, router and
 * account values reflect the current RouterSession and AppPreferences state at call time.
 * buildBaseParams nests the details into phone, app, router and account objects. buildDeviceParams
 * puts router and management details into one flat object, wrapped in a one-element devicedata
 * array.
 */
package com.quarinor.zlapp.utils;

import android.os.Build;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.wbtech.ums.UniqueIdManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StatsParams {

    /**
     * The version is read once, when this holder is first used, and is never refreshed afterward.
     */
    private static class AppInfo {
        private static String appVersion = AppInfoUtils.getVersionName(ZLApplication.getInstance()); // 当前app版本
    }

    private static class PhoneInfo {
        private static Locale locale; // 当前地域信息
        private static String platform = "android"; // 平台：android
        private static String osVersion = ""; // 操作系统版本
        private static String networkType = ""; // 当前手机网络类型
        private static String userId = ""; // 手机唯一用户ID

        /**
         * Overwrites every field except platform, which stays "android".
         */
        private static void refresh() {
            userId = UniqueIdManager.getInstance(ZLApplication.getInstance())
                    .getUserIdentity();
            osVersion = Build.VERSION.RELEASE;
            locale = Locale.getDefault();
            networkType = NetworkUtils2.getNetworkTypeName();
        }
    }

    private static class RouterInfo {
        private static String swVersion = ""; // 路由器固件版本
        private static String macAddress = ""; // 路由器mac地址
        private static String model = ""; // 路由器型号
        private static String hwVersion = "";
        private static String ssid2g = "";
        private static String ssid5g = "";
        private static String wanIp = "";
        private static String lanIp = "";

        /**
         * When a bean is missing, its fields are reset to empty strings so that values from an
         * earlier call are not reported again; router-info fields that come back null also become
         * empty strings.
         */
        private static void refresh() {
            LoginStatusModel.ResponseBean loginStatusBean = RouterSession
                    .getInstance().getLoginStatus();
            SettingRouterInfoGetModel.ResponseBean routerInfoBean = RouterSession
                    .getInstance().getRouterInfo();
            if (loginStatusBean != null) {
                macAddress = loginStatusBean.getMAC();
                model = loginStatusBean.getMODEL();
            } else {
                macAddress = "";
                model = "";
            }
            if (routerInfoBean != null) {
                ssid2g = routerInfoBean.getSSID() != null ? routerInfoBean
                        .getSSID() : "";
                ssid5g = routerInfoBean.getSSID_5G() != null ? routerInfoBean
                        .getSSID_5G() : "";
                swVersion = routerInfoBean.getSWVER() != null ? routerInfoBean
                        .getSWVER() : "";
                hwVersion = routerInfoBean.getHWVER() != null ? routerInfoBean
                        .getHWVER() : "";
                wanIp = routerInfoBean.getWANIP() != null ? routerInfoBean
                        .getWANIP() : "";
                lanIp = routerInfoBean.getLANIP() != null ? routerInfoBean
                        .getLANIP() : "";
            } else {
                ssid2g = "";
                ssid5g = "";
                swVersion = "";
                hwVersion = "";
                wanIp = "";
                lanIp = "";
            }
        }
    }

    private static class AccountInfo {
        private static String accountId = "";

        private static void refresh() {
            // Only a logged-in cloud user is reported; otherwise the id is blank.
            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                accountId = AppPreferences.getInstance().getCloudUsername();
            } else {
                accountId = "";
            }
        }
    }

    /**
     * Builds the base params as JSON.
     *
     * @return base params json
     */
    public static JSONObject buildBaseParams() {
        // The holders are refreshed before they are read, since their static fields keep whatever
        // the previous call stored.
        Map<String, Object> params = new HashMap<String, Object>();
        AccountInfo.refresh();
        PhoneInfo.refresh();
        RouterInfo.refresh();

        // phone params
        Map<String, Object> phoneParams = new HashMap<String, Object>();
        phoneParams.put("", PhoneInfo.platform);
        phoneParams.put("", PhoneInfo.osVersion);
        phoneParams.put("net_type", PhoneInfo.networkType);
        phoneParams.put("uid", PhoneInfo.userId);
        // The locale is written as language and country joined by an underscore, for example
        // "en_US" for US English.
        if (PhoneInfo.locale != null) {
            phoneParams.put("loacale", PhoneInfo.locale.getLanguage() + "_"
                    + PhoneInfo.locale.getCountry());
        } else {
            phoneParams.put("loacale", null);
        }
        params.put("phone", new JSONObject(phoneParams));

        // app params
        Map<String, Object> appParams = new HashMap<String, Object>();
        appParams.put("version", AppInfo.appVersion);
        params.put("app", new JSONObject(appParams));

        // router params
        Map<String, Object> routerParams = new HashMap<String, Object>();
        routerParams.put("firmware", RouterInfo.swVersion);
        routerParams.put("mac", RouterInfo.macAddress);
        routerParams.put("model", RouterInfo.model);
        params.put("router", new JSONObject(routerParams));

        // account params
        Map<String, Object> accountParams = new HashMap<String, Object>();
        accountParams.put("", AccountInfo.accountId);
        params.put("account", new JSONObject(accountParams));

        return new JSONObject(params);
    }

    /**
     * Builds the device params as JSON.
     *
     * @return device params json
     */
    public static JSONObject buildDeviceParams(boolean isRemoteAccessSuccess) {
        AccountInfo.refresh();
        PhoneInfo.refresh();
        RouterInfo.refresh();

        Map<String, Object> deviceParams = new HashMap<String, Object>();
        deviceParams.put("deviceid", PhoneInfo.userId);
        deviceParams.put("appkey", "");
        deviceParams.put("category", "router");
        // 1 when the router session is ready, 2 otherwise.
        deviceParams.put("isadmin", RouterSession.getInstance().isReady() ? 1
                : 2);
        deviceParams.put("account", AccountInfo.accountId);
        deviceParams.put("devicemac", RouterInfo.macAddress);
        deviceParams.put("devicetype", RouterInfo.model);
        deviceParams.put("swver", RouterInfo.swVersion);
        deviceParams.put("hdver", RouterInfo.hwVersion);
        deviceParams.put("devicewanip", RouterInfo.wanIp);
        deviceParams.put("devicelanip", RouterInfo.lanIp);
        deviceParams.put("ssid2_4g", RouterInfo.ssid2g);
        deviceParams.put("ssid5_g", RouterInfo.ssid5g);
        String manageMethod;
        // In remote-only mode, remotestatus is 0 when remote access succeeded and 1 when it did
        // not; local management always reports -1.
        int remoteStatus = 1;
        if (RouterSession.getInstance().isRemoteAccessOnly()) {
            manageMethod = "remote";
            if (isRemoteAccessSuccess) {
                remoteStatus = 0;
            }
        } else {
            manageMethod = "local";
            remoteStatus = -1;
        }
        deviceParams.put("manmeth", manageMethod);
        deviceParams.put("remotestatus", remoteStatus);
        // The timestamp is local time in the device's default time zone, precise to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        deviceParams.put("time", sdf.format(new Date()));

        Map<String, Object> params = new HashMap<String, Object>();
        // If building the array fails, devicedata falls back to the string "[]" so the payload is
        // still produced.
        try {
            JSONArray deviceArray = new JSONArray();
            deviceArray.put(new JSONObject(deviceParams));
            params.put("devicedata", deviceArray);
        } catch (Exception e) {
            params.put("devicedata", "[]");
            e.printStackTrace();
        }
        return new JSONObject(params);
    }

    /**
     * Transform map into json string.
     *
     * @param params the map to transform
     * @return json string
     */
    public static String toJson(Map<String, Object> params) {
        // A null map returns null instead of "{}".
        if (params != null) {
            JSONObject json = new JSONObject(params);
            return json.toString();
        }
        return null;
    }
}
