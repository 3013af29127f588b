package com.quarinor.zlapp;

import com.quarinor.phicloud.BasePhiboxApp;

/**
 * The app's Application. One process has one Application, and the cloud module relies on its
 * BasePhiboxApp being it, so this extends BasePhiboxApp.
 */
public class ZLApplication extends BasePhiboxApp {
    private static ZLApplication instance;

    public static ZLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
