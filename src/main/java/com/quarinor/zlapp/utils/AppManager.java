package com.quarinor.zlapp.utils;

import android.text.TextUtils;

import com.quarinor.zlapp.configs.RouterSession;

/**
 * The signed-in account and what the app remembers per router, over AppPreferences and
 * RouterSession.
 */
public class AppManager {

    private static AppManager instance;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    public boolean isCloudLogin() {
        return prefs().isCloudLoggedIn();
    }

    public boolean isLoggedIn() {
        return prefs().isCloudLoggedIn();
    }

    /** Whether a cloud account is signed in with a name. */
    public boolean hasCloudAccount() {
        return prefs().isCloudLoggedIn() && !TextUtils.isEmpty(prefs().getCloudUsername());
    }

    public String getUserId() {
        return prefs().getUid();
    }

    /** The cloud knows a router by its MAC: the id is the MAC in upper case, "" when unknown. */
    public String getRouterIdByMac(String mac) {
        return TextUtils.isEmpty(mac) ? "" : mac.toUpperCase(java.util.Locale.US);
    }

    /** Lets the next router load start from scratch. */
    public void resetLoadState() {
        RouterSession.getInstance().setLoginPending(false);
        RouterSession.getInstance().setErrorCount(0);
    }

    public boolean isRestrictedMode() {
        return RouterSession.getInstance().isRemoteAccessOnly();
    }

    /** Forgets the session state of the router when the app leaves. */
    public void clear() {
        RouterSession.getInstance().reset();
    }

    public void saveDeviceName(String mac, String name) {
        prefs().setControlRuleDeviceName(mac, name);
    }

    /** Whether the admin account of this router was saved on the phone. */
    public boolean hasRouterRecord(String mac) {
        return prefs().hasAdminCredentials(mac);
    }

    public void saveRouterAccount(String mac, String name, String password) {
        prefs().saveAdminCredentials(mac, name, password);
    }

    public boolean isBindTipShown(String routerId, String userId) {
        return prefs().isDeviceFlagSet(routerId, userId);
    }

    public void setBindTipShown(String routerId, String userId) {
        prefs().setDeviceFlag(routerId, userId);
    }
}
