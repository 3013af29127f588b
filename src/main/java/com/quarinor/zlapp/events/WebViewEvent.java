/*
 * Immutable event holding one WebView reference, passed in at construction and returned unchanged.
 */
package com.quarinor.zlapp.events;

import com.tencent.smtt.sdk.WebView;

public class WebViewEvent {
    private final WebView webView;

    public WebViewEvent(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
