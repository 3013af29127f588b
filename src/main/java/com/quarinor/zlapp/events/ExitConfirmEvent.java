package com.quarinor.zlapp.events;

import com.quarinor.zlapp.jsbridge.Callback;
import com.tencent.smtt.sdk.WebView;

/**
 * A web page asks to log out; the callback tells the page once the app logged out.
 */
public class ExitConfirmEvent {
    private final Callback callback;
    private final WebView webView;

    public ExitConfirmEvent(Callback callback, WebView webView) {
        this.callback = callback;
        this.webView = webView;
    }

    public Callback getCallback() {
        return callback;
    }

    public WebView getWebView() {
        return webView;
    }
}
