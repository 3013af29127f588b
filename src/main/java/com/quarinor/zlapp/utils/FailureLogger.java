/*
 * Provides one shared instance that does two separate jobs. buildLogParams collects the router's
 * MAC, model and firmware from RouterSession, together with the cloud account, the device identity
 * and the app version, into a flat map. It returns that map as a JSON string nested inside another
 * JSON string under the key "log". recordFailure, isBlocked and reset keep three failure counters,
 * one per kind, and report a kind as blocked once it has failed three times.
 */
package com.quarinor.zlapp.utils;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.wbtech.ums.UniqueIdManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FailureLogger {

    public static final FailureLogger INSTANCE = new FailureLogger();

    /**
     * Created lazily by recordFailure or by reset; while it is still null, isBlocked reports false
     * for every index.
     */
    private int[] failureCounts;

    public static FailureLogger getInstance() {
        return INSTANCE;
    }

    private FailureLogger() {

    }

    public Map<String, String> buildLogParams(int callbackType, String content) {
        HashMap<String, String> bindInfo = new HashMap<>();
        LoginStatusModel.ResponseBean loginStatusBean = RouterSession
                .getInstance().getLoginStatus();
        SettingRouterInfoGetModel.ResponseBean routerInfoBean = RouterSession
                .getInstance().getRouterInfo();
        // Missing login or router info is logged as empty strings instead of failing.
        bindInfo.put("routerMac", loginStatusBean != null ? loginStatusBean
                .getMAC() : "");
        bindInfo.put("routerType", loginStatusBean != null ? loginStatusBean
                .getMODEL() : "");
        bindInfo.put("firmware", routerInfoBean != null ? routerInfoBean
                .getSWVER() : "");
        bindInfo.put("platform", "0");
        bindInfo.put("account", AppPreferences.getInstance()
                .getCloudUsername());
        bindInfo.put("uid",
                "" + UniqueIdManager.getInstance(ZLApplication.getInstance())
                        .getUserIdentity());
        bindInfo.put("appVersion", AppInfoUtils.getVersionName(ZLApplication
                .getInstance()));
        bindInfo.put("reason", "" + callbackType);
        bindInfo.put("content", content);

        Map<String, Object> logInfo = new HashMap<>();
        // bindInfo is serialized first and stored as a string, so the "log" value contains escaped
        // JSON rather than a nested object.
        logInfo.put("bindInfo", new JSONObject(bindInfo).toString());

        Map<String, String> params = new HashMap<>();
        params.put("log", new JSONObject(logInfo).toString());
        return params;
    }

    public void recordFailure(int failureIndex) {
        if (failureCounts == null) {
            failureCounts = new int[3];
        }
        // Indexes outside 0–2 are ignored, and each count stops at 30, so repeated failures cannot
        // keep growing it.
        if (failureIndex >= 0 && failureIndex < 3) {
            if (failureCounts[failureIndex] < 30) {
                failureCounts[failureIndex]++;
            }
        }
    }

    public void reset() {
        failureCounts = new int[3];
    }

    /**
     * True from the third recorded failure of that kind until reset is called.
     */
    public boolean isBlocked(int failureIndex) {
        return failureCounts != null && failureIndex >= 0 && failureIndex < 3
                && failureCounts[failureIndex] >= 3;
    }
}
