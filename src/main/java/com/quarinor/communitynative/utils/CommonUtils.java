package com.quarinor.communitynative.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.consts.CommunityConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common helpers of the community module: toasts, resources of the host application, sizes,
 * the soft keyboard, and opening a screen in CommunityDelegateActivity.
 */
public class CommonUtils {

    public static void showToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int msgId) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msgId, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens CommunityDelegateActivity with the screen type in "type" and no arguments. */
    public static void gotoFragment(Context context, int type) {
        gotoFragment(context, type, false, null);
    }

    /**
     * Opens CommunityDelegateActivity with the screen type in "type" and the bundle in "args".
     */
    public static void gotoFragment(Context context, int type, Bundle bundle) {
        gotoFragment(context, type, false, bundle);
    }

    /**
     * Same as above; statusBarFlag goes in "status_bar_flag", which lays the screen under a
     * transparent status bar.
     */
    public static void gotoFragment(Context context, int type, boolean statusBarFlag, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CommunityDelegateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("status_bar_flag", statusBarFlag);
        if (bundle != null) {
            intent.putExtra("args", bundle);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getString(int resId) {
        return CommunityConfig.ZLApplication.getString(resId);
    }

    public static int getColor(int resId) {
        return CommunityConfig.ZLApplication.getResources().getColor(resId);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideSoftInputFromWindow(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** The server's "yyyy-MM-dd HH:mm" time as a relative text, see DateUtil.formatTime. */
    public static String formatTime(String time) {
        return DateUtil.formatTime(time);
    }

    /** A local time for a chat line: "HH:mm" today, "MM-dd HH:mm" before. */
    public static String getEasyTime(long millis) {
        String pattern = DateUtil.isToday(millis) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The width in pixels of text drawn at the given size in sp. */
    public static float getTextWidth(Context context, String text, int sizeSp) {
        return textPaint(context, sizeSp).measureText(text);
    }

    /** The line height in pixels of text drawn at the given size in sp. */
    public static float getTextHeight(Context context, String text, int sizeSp) {
        Paint.FontMetrics metrics = textPaint(context, sizeSp).getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private static Paint textPaint(Context context, int sizeSp) {
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                context.getResources().getDisplayMetrics()));
        return paint;
    }

    /** The heap this app may use, in MB. */
    public static int getMaxMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null ? am.getMemoryClass() : (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }

    /** The height of the on-screen navigation bar in pixels, 0 if there is none. */
    public static int getVirtualBarHeigh(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point real = new Point();
        display.getRealSize(real);
        return Math.max(0, real.y - metrics.heightPixels);
    }
}
