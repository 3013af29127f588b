package com.quarinor.zlapp.utils;

/**
 * The ids this phone is known by to the app service: a lasting device id and a temporary id
 * (none until the service issues one).
 */
public class DeviceIdStore {

    private static final String TEMP_ID_KEY = "temp_device_id";

    public static String getDeviceId() {
        return DeviceUtils.getDeviceUuid();
    }

    public static String getTempId() {
        return AppPreferences.getInstance().getString(TEMP_ID_KEY, "");
    }
}
