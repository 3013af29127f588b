/*
 * Carries one WebView reference fixed at construction, returned as the same object by getWebView.
 */
package com.quarinor.zlapp.events;

import com.tencent.smtt.sdk.WebView;

public class WebViewChangedEvent {
    private WebView webView;

    public WebViewChangedEvent(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
