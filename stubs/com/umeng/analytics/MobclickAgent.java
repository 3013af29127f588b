// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which is not served on Maven
// Central. Nothing is sent anywhere: events and page times are written to logcat only.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static void onEvent(Context context, String eventId) {
        ContextUtil.setContext(context);
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        ContextUtil.setContext(context);
        Log.d(TAG, "event " + eventId + " " + params);
    }

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            Log.d(TAG, "page " + page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    /** Called before the process is killed, so that pending statistics are closed. */
    public static synchronized void onKillProcess(Context context) {
        pageStarts.clear();
    }
}
