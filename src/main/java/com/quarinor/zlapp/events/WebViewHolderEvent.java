/*
 * Wraps one WebView passed to the constructor; with no setter, getWebView always returns that
 * reference.
 */
package com.quarinor.zlapp.events;

import com.tencent.smtt.sdk.WebView;

public class WebViewHolderEvent {
    private WebView webView;

    public WebViewHolderEvent(WebView wv) {
        this.webView = wv;
    }

    public WebView getWebView() {
        return webView;
    }
}
