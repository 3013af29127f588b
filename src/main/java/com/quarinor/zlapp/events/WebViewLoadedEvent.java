/*
 * Holds a single WebView set at construction and read back unchanged through getWebView.
 */
package com.quarinor.zlapp.events;

import com.tencent.smtt.sdk.WebView;

public class WebViewLoadedEvent {
    private WebView webView;

    public WebViewLoadedEvent(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
