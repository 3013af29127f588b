/*
 * Static wrappers that forward to other helpers. Every call taking a Context ends in
 * DeviceUtils.showToast, and every call taking a View ends in DeviceUtils.showToast2, so names
 * such as showSuccessToast or showSnackbar only choose the overload, not a different kind of
 * message. The last two methods forward a size conversion and a Wi-Fi name lookup.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.view.View;

/**
 * Toasts and tips; the work is done by DeviceUtils.
 */
public class ToastUtils {

    public static void showToast(Context context, int resId) {
        DeviceUtils.showToast(context, resId);
    }

    public static void showToast(Context context, String text) {
        DeviceUtils.showToast(context, text);
    }

    public static void show(Context context, String text) {
        DeviceUtils.showToast(context, text);
    }

    public static void showToastById(Context context, int resId) {
        DeviceUtils.showToast(context, resId);
    }

    public static void showToastText(Context context, String text) {
        DeviceUtils.showToast(context, text);
    }

    /**
     * Makes the same call as showToast with a resource id; nothing here marks it as a success.
     */
    public static void showSuccessToast(Context context, int resId) {
        DeviceUtils.showToast(context, resId);
    }

    public static void showSuccessToast(Context context, String text) {
        DeviceUtils.showToast(context, text);
    }

    public static void showSuccessToast(View view, int resId) {
        DeviceUtils.showToast2(view, resId);
    }

    public static void showSuccessToast(View view, String text) {
        DeviceUtils.showToast2(view, text);
    }

    /**
     * Goes through showToast2, the same call as the View overloads of showSuccessToast.
     */
    public static void showSnackbar(View view, String text) {
        DeviceUtils.showToast2(view, text);
    }

    public static void showViewToast(View view, int resId) {
        DeviceUtils.showToast2(view, resId);
    }

    public static int dpToPx(Context context, float dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    /**
     * Returns WifiUtils' answer unchanged.
     */
    public static String getCurrentSsid(Context context) {
        return WifiUtils.getCurrentSsid(context);
    }
}
