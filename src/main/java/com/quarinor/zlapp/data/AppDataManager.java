package com.quarinor.zlapp.data;

import android.text.TextUtils;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.AppPreferences;

/**
 * What the app knows about the signed-in user and the current router, for screens that report
 * it (feedback).
 */
public class AppDataManager {
    private static final AppDataManager instance = new AppDataManager();

    private AppDataManager() {
    }

    public static AppDataManager getInstance() {
        return instance;
    }

    /**
     * The signed-in account's phone number: the account name when it is a phone number, else the
     * phone saved with the account's email. Null when signed out or when none is known.
     */
    public String getUserPhone() {
        AppPreferences preferences = AppPreferences.getInstance();
        if (!preferences.isCloudLoggedIn()) {
            return null;
        }
        String account = preferences.getCloudUsername();
        if (isPhoneNumber(account)) {
            return account;
        }
        String paired = TextUtils.isEmpty(account) ? null : preferences.getUserEmail(account);
        return isPhoneNumber(paired) ? paired : null;
    }

    public RouterInfo getRouterInfo() {
        return new RouterInfo(RouterSession.getInstance().getRouterInfo());
    }

    private static boolean isPhoneNumber(String value) {
        return value != null && value.matches("\\+?\\d{5,15}");
    }
}
