// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served on Maven Central.
// Only the members the project calls; the context is the one the SDK entry points were given.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    /** Remembers the application context; called by the stand-in SDK entry points. */
    public static void setContext(Context c) {
        if (c != null && context == null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    /** The package of the app the SDK was started in, or null before any SDK call. */
    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }
}
