package com.quarinor.zlapp.helper;

/**
 * Whether the app is running and whether the user has left it (set when the main screen exits).
 */
public class AppStateFlags {
    public static boolean isAppRunning = false;
    public static boolean isAppExited = false;
}
