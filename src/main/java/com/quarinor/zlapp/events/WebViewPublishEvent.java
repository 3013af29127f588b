/*
 * Exposes its WebView as a public field with no accessor methods.
 */
package com.quarinor.zlapp.events;

import com.tencent.smtt.sdk.WebView;

public class WebViewPublishEvent {
    public WebView webView;

    public WebViewPublishEvent(WebView webView) {
        this.webView = webView;
    }
}
