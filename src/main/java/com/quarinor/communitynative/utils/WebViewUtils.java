/*
 * Static helpers for the Tencent smtt WebView: they build a shared user-agent string once, apply a
 * settings preset (JavaScript, DOM and database storage, zoom, single-column layout, UTF-8), hide
 * scrollbars, turn on content debugging, and look for an opened-outside marker in URLs.
 */
package com.quarinor.communitynative.utils;

import android.os.Build;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class WebViewUtils {

    public static String OPEN_OUTSIDE = "phiIsOpenedOutside=true";
    public static String LOAD_URL_STRING = "LOAD_URL_STRING";

    /**
     * Set when the class loads, so CommunityConfig.ZLApplication must already hold a context
     * before this class is first used.
     */
    public static String USER_AGENT = new WebView(CommunityConfig.ZLApplication).getSettings().getUserAgentString();

    public static String getUserAgent() {
        // The listener must be set before this call; a version of 2.1 gives the default agent
        // followed by " PhiWifi/2.1 PhiWifiNative".
        return USER_AGENT + " PhiWifi/" + CommunityConfig.mCommunityConfigListener.getVersion() + " PhiWifiNative";
    }

    public static void setWebSettings(WebSettings webSettings) {
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    public static void setWebContentsDebugging(WebView webView) {
        // The call exists only from KitKat (API 19), and it applies to every WebView in the
        // process, not just the one passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    //去空白
    public static void banWebViewScrollbar(WebView mWebView) {
        //Webview对应的ScrollBar去掉空白
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
    }

    private static boolean isOpenOutside(String url) {
        // Plain substring match, so the marker counts anywhere in the URL; a null URL throws.
        return url.contains(OPEN_OUTSIDE);
    }
}
