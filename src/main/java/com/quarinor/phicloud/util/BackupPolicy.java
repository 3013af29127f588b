/*
 * Decides whether a backup may run now. The four variants walk the same decision tree and differ
 * only in which refusals raise a toast. Each checks, in order, that a network is available; then,
 * if auto-pause-by-charge is set, that BatteryConfig.minBatteryPercent is at least 15; then the
 * WiFi rule: a WiFi-only setting needs WiFi, and otherwise a non-WiFi connection needs mobile data
 * allowed. canBackupQuietly and canBackupSilently never show a toast, canBackupWithHints shows one
 * for every refusal, and canBackup skips some. Every call reads settings and connectivity afresh
 * and keeps no state.
 */
package com.quarinor.phicloud.util;

import com.quarinor.phicloud.BasePhiboxApp;

public class BackupPolicy {

    /**
     * Returns true unless a check fails, and the first failing check decides any toast. For
     * example, with the network up, auto-pause on and minBatteryPercent 10: 10 < 15, so it shows
     * the low-battery toast and returns false without looking at WiFi.
     */
    public static boolean canBackup() {
        boolean result = true;

        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            if (AppSettings.isAutoPauseBackupByCharge()) {
                // The battery check applies only while auto-pause-by-charge is set; with it off,
                // the else branch goes straight to the WiFi rule. minBatteryPercent starts at 0,
                // which fails this test until something writes a higher value.
                if (BatteryConfig.minBatteryPercent >= 15) {
                    if (AppSettings.isBackupOnlyInWifi()) {
                        if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                                .getApplication())) {
                            // The toast appears only when AppConstants.showTips is false, but the
                            // refusal stands either way.
                            if (!AppConstants.showTips) {
                                ToastUtils.showShortToast("当前备份设置仅在WiFi下开启");
                            }
                            result = false;
                        }
                    } else {
                        // Without the WiFi-only setting, mobile data must be allowed whenever WiFi
                        // is absent. In this branch the refusal shows no toast, unlike the same
                        // case in the no-charge branch below.
                        if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                                .getApplication())
                                && !AppSettings.isMobileFlow()) {
                            result = false;
                        }
                    }
                } else {
                    ToastUtils.showShortToast("电量低于15%，暂停备份");
                    result = false;
                }
            } else {
                if (AppSettings.isBackupOnlyInWifi()) {
                    if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                            .getApplication())) {
                        if (!AppConstants.showTips) {
                            ToastUtils.showShortToast("当前备份设置仅在WiFi下开启");
                        }
                        result = false;
                    }
                } else {
                    // Same rule as in the charge branch, but here the refusal also shows the
                    // mobile-data toast.
                    if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                            .getApplication())
                            && !AppSettings.isMobileFlow()) {
                        ToastUtils.showShortToast("当前设置手机移动流量未开启");
                        result = false;
                    }
                }
            }
        } else {
            ToastUtils.showShortToast(AppConstants.MSG_CHECK_NETWORK);
            result = false;
        }
        return result;
    }

    /**
     * Gives the same result as canBackup for every combination of settings, but shows nothing.
     */
    public static boolean canBackupQuietly() {
        boolean result = true;

        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            if (AppSettings.isAutoPauseBackupByCharge()) {
                if (BatteryConfig.minBatteryPercent >= 15) {
                    // Trace: with auto-pause on, battery at 40, WiFi-only set and only mobile data
                    // connected, the WiFi check fails and the result is false.
                    if (AppSettings.isBackupOnlyInWifi()) {
                        if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                                .getApplication())) {
                            result = false;
                        }
                    } else {
                        if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                                .getApplication())
                                && !AppSettings.isMobileFlow()) {
                            result = false;
                        }
                    }
                } else {
                    result = false;
                }
            } else {
                if (AppSettings.isBackupOnlyInWifi()) {
                    if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                            .getApplication())) {
                        if (!AppConstants.showTips) {
                            result = false;
                        }
                        result = false;
                    }
                } else {
                    if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                            .getApplication())
                            && !AppSettings.isMobileFlow()) {
                        result = false;
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Same decisions again, with a toast for every refusal, including the mobile-data case in the
     * charge branch and the WiFi-only case whatever showTips holds.
     */
    public static boolean canBackupWithHints() {
        boolean result = true;

        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            if (AppSettings.isAutoPauseBackupByCharge()) {
                if (BatteryConfig.minBatteryPercent >= 15) {
                    if (AppSettings.isBackupOnlyInWifi()) {
                        if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                                .getApplication())) {
                            ToastUtils.showShortToast("当前备份设置仅在WiFi下开启");
                            result = false;
                        }
                    } else {
                        if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                                .getApplication())
                                && !AppSettings.isMobileFlow()) {
                            ToastUtils.showShortToast("当前设置手机移动流量未开启");
                            result = false;
                        }
                    }
                } else {
                    ToastUtils.showShortToast("电量低于15%，暂停备份");
                    result = false;
                }
            } else {
                if (AppSettings.isBackupOnlyInWifi()) {
                    if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                            .getApplication())) {
                        ToastUtils.showShortToast("当前备份设置仅在WiFi下开启");
                        result = false;
                    }
                } else {
                    if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                            .getApplication())
                            && !AppSettings.isMobileFlow()) {
                        ToastUtils.showShortToast("当前设置手机移动流量未开启");
                        result = false;
                    }
                }
            }
        } else {
            ToastUtils.showShortToast(AppConstants.MSG_CHECK_NETWORK);
            result = false;
        }
        return result;
    }

    /**
     * Makes the same decisions as canBackupQuietly, also without any toast.
     */
    public static boolean canBackupSilently() {
        boolean result = true;

        if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            if (AppSettings.isAutoPauseBackupByCharge()) {
                if (BatteryConfig.minBatteryPercent >= 15) {
                    if (AppSettings.isBackupOnlyInWifi()) {
                        if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                                .getApplication())) {
                            result = false;
                        }
                    } else {
                        if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                                .getApplication())
                                && !AppSettings.isMobileFlow()) {
                            result = false;
                        }
                    }
                } else {
                    result = false;
                }
            } else {
                if (AppSettings.isBackupOnlyInWifi()) {
                    if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                            .getApplication())) {
                        result = false;
                    }
                } else {
                    if (!NetworkUtils2.isWifiConnected(BasePhiboxApp
                            .getApplication())
                            && !AppSettings.isMobileFlow()) {
                        result = false;
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }
}
