/*
 * Reports whether a call comes within 500 ms of the previous one, using a single static timestamp
 * shared by every caller.
 */
package com.quarinor.phicloud.util;

public class ClickGuard {
    private static long lastClickTime = 0;

    private ClickGuard() {

    }

    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastClickTime;
        // Updated on every call, rapid ones included, so taps 400 ms apart keep returning true.
        lastClickTime = currentTime;
        if (elapsedTime <= 500L) {
            return true;
        }
        return false;
    }
}
