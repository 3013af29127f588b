package com.quarinor.zlapp.presenter.view;

/**
 * The router settings screen: results of reboot, reset and configuration backup.
 */
public interface SettingsView {
    void onRebootSuccess();

    void onResetSuccess();

    void onRequestFail();

    void onRequestTimeout();

    void onBackupSuccess();

    void onBackupFail();

    void onBackupRequestFail();

    void onBackupRequestTimeout();
}
