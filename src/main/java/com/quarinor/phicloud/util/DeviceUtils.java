package com.quarinor.phicloud.util;

import android.os.Build;

/**
 * The phone's model names the cloud folders its album backups go to.
 */
public class DeviceUtils {
    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL.replace("/", "_");
    }
}
