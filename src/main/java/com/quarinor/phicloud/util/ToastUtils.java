/*
 * Four public entry points lead into one private show(msg, duration). Only showLongToast uses the
 * long duration; show and showSuccessToast behave exactly like showShortToast.
 */
package com.quarinor.phicloud.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quarinor.phicloud.BasePhiboxApp;

/**
 * Toasts on the application context, posted to the main thread so that background callers can
 * use them too. Empty messages show nothing.
 */
public class ToastUtils {
    /**
     * Bound to the main looper once, when the class loads, so a post from any thread runs on the
     * UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final int duration) {
        // Also returns early while BasePhiboxApp has no application object, so a call made before
        // one exists shows nothing.
        if (TextUtils.isEmpty(msg) || BasePhiboxApp.getApplication() == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BasePhiboxApp.getApplication(), msg, duration).show();
            }
        };
        // A caller already on the main thread gets the toast at once, without waiting for a turn
        // of the message loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
