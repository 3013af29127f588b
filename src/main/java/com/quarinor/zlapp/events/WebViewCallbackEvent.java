/*
 * Event pairing a jsbridge Callback with a WebView from the com.tencent.smtt SDK; both are set at
 * construction and can be replaced through setters.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.jsbridge.Callback;
import com.tencent.smtt.sdk.WebView;

public class WebViewCallbackEvent {
    private Callback callback;
    private WebView webView;

    public WebViewCallbackEvent(Callback callback, WebView webView) {
        this.callback = callback;
        this.webView = webView;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
