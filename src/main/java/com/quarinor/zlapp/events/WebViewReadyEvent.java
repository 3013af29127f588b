/*
 * Keeps its WebView in a public field, read and written directly.
 */
package com.quarinor.zlapp.events;

import com.tencent.smtt.sdk.WebView;

public class WebViewReadyEvent {
    public WebView webView;

    public WebViewReadyEvent(WebView webView) {
        this.webView = webView;
    }
}
