/*
 * Switches the status bar icons between dark and light on an Activity by trying three ways in
 * turn: a MIUI window method reached by reflection, a Meizu LayoutParams field reached by
 * reflection, and, on Android M and later, the standard light-status-bar flag.
 * setStatusBarDarkIcons reports which way worked as code 1, 2 or 3, or 0 for none.
 * applyStatusBarDarkMode and clearStatusBarDarkMode take that code to repeat the same way without
 * probing again.
 */
package com.quarinor.rebootsdk.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏设置工具
 *
 */
public class StatusBarUtils {

    /**
     * Set status bar dark icons int.
     *
     * @param activity the activity
     * @param dark     the dark
     * @return 0=Failed,1=Miui,2=Flyme,3=M
     */
    public static int setStatusBarDarkIcons(Activity activity, boolean dark) {
        int result = 0;
        // Returns 0 for a null activity or below KitKat; 0 also results when both reflection ways
        // fail and the system is older than M.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return result;
        }
        // The vendor probes run first; where they do not apply, they fail inside their own try
        // blocks and return false, which moves control to the next branch.
        if (setMiuiStatusBarDarkMode(activity.getWindow(), dark)) {
            result = 1;
        } else if (setMeizuStatusBarDarkMode(activity.getWindow(), dark)) {
            result = 2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) {
                // Both branches keep LAYOUT_FULLSCREEN and replace all other visibility flags;
                // only the light-status-bar bit differs.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            result = 3;
        }
        return result;
    }

    /**
     * Apply status bar dark icons.
     *
     * @param activity the activity
     * @param typeCode the type code
     */
    public static void applyStatusBarDarkMode(Activity activity, int typeCode) {
        // typeCode is the value from setStatusBarDarkIcons, and 0 or any other value does nothing;
        // unlike setStatusBarDarkIcons, this method has no null check on activity.
        if (typeCode == 1) {
            setMiuiStatusBarDarkMode(activity.getWindow(), true);
        } else if (typeCode == 2) {
            setMeizuStatusBarDarkMode(activity.getWindow(), true);
        } else if (typeCode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Clear status bar dark icons.
     *
     * @param activity the activity
     * @param typeCode the type code
     */
    public static void clearStatusBarDarkMode(Activity activity, int typeCode) {
        if (typeCode == 1) {
            setMiuiStatusBarDarkMode(activity.getWindow(), false);
        } else if (typeCode == 2) {
            setMeizuStatusBarDarkMode(activity.getWindow(), false);
        } else if (typeCode == 3) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every visibility flag, including the
            // LAYOUT_FULLSCREEN that setStatusBarDarkIcons set.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }


    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuStatusBarDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit is read from a static field, hence the null target; the current
                // flags are read from this window's params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // With flags 0b0100 and bit 0b0010, dark gives 0b0110 and light gives 0b0100
                // again; other bits are kept.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The params object is changed in place, and setAttributes hands it back to the
                // window so the change takes effect.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 设置状态栏字体图标为深色，仅对MIUI有效
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // Where this class cannot be loaded, the exception ends the attempt and false is
                // returned.
                @SuppressLint("PrivateApi") Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags is looked up on the window's runtime class; dark passes the flag
                // as both arguments, and light passes 0 with the flag as the second.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    //状态栏黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
