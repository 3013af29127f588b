/*
 * Switches status bar icons between dark and light for an Activity. applyStatusBarMode tries
 * setMiuiDarkStatusBar, then setMeizuDarkStatusBar, then the Android 6.0 light status bar flag,
 * and returns a code for the path that worked. reapplyDarkMode and clearDarkMode take that code
 * later and switch the icons through the same path. Any code other than 1 to 3 makes both do
 * nothing.
 */
package com.quarinor.zlapp.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * status bar mode
     * 0:常规模式
     * 1:MIUI
     * 2:魅族
     * 3:Android 6.0+
     */
    public static int applyStatusBarMode(Activity activity, boolean needDarkMode) {
        int mode = 0;
        // Below KitKat or without an activity nothing changes and 0 is returned.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setMiuiDarkStatusBar sets system UI visibility flags even when its reflection fails,
            // so on other devices those flags are already set before the next branches run.
            if (setMiuiDarkStatusBar(activity.getWindow(), needDarkMode)) {
                mode = 1;
            } else if (setMeizuDarkStatusBar(activity.getWindow(), needDarkMode)) {
                mode = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (needDarkMode) {
                    // LIGHT_STATUS_BAR draws dark icons; LAYOUT_FULLSCREEN lets content extend
                    // under the status bar.
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                mode = 3;
            }
        }
        return mode;
    }

    public static void reapplyDarkMode(Activity activity, int previousDarkMode) {
        if (previousDarkMode == 1) {
            StatusBarUtils.setMiuiDarkStatusBar(activity.getWindow(), true);
        } else if (previousDarkMode == 2) {
            StatusBarUtils.setMeizuDarkStatusBar(activity.getWindow(), true);
        } else if (previousDarkMode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void clearDarkMode(Activity activity, int previousDarkMode) {
        if (previousDarkMode == 1) {
            StatusBarUtils.setMiuiDarkStatusBar(activity.getWindow(), false);
        } else if (previousDarkMode == 2) {
            StatusBarUtils.setMeizuDarkStatusBar(activity.getWindow(), false);
        } else if (previousDarkMode == 3) {
            // Clears every visibility flag, including LAYOUT_FULLSCREEN and LAYOUT_STABLE, which
            // the light branch of applyStatusBarMode keeps.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    public static boolean setMeizuDarkStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The window attributes of most builds lack these fields; getDeclaredField then
                // throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag field is static, hence the null receiver, while meizuFlags is read from
                // this window's LayoutParams. With value 0b100 and bit 0b001, dark gives 0b101 and
                // light gives 0b100.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The LayoutParams were changed in place, so setAttributes is needed before the
                // window applies them.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置MIUI状态栏黑色字体图标
     *
     * @return 是否设置成功
     */
    public static boolean setMiuiDarkStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags(value, mask) changes only the bits in mask: dark passes the flag
                // as both arguments, and light passes 0 with the flag as mask, clearing just that
                // bit.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not the reflective call worked, so from Android 6.0 these flags take
            // effect even when the method returns false.
            if (dark) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        return result;
    }
}
