package com.quarinor.zlapp.utils;

import android.content.Context;

/**
 * Opens a web page of the app's service in the app's web view page.
 */
public class WebPageUtils {

    /** The page behind the home page's default banner: the router app service's site. */
    public static final String BANNER_URL = "https://routerapp.example/";

    public static void open(Context context, Object url) {
        if (context == null || url == null) {
            return;
        }
        WebViewUtils2.openUrlWithEmptyTitle(context, String.valueOf(url));
    }
}
