/*
 * Bundles a bridge Callback, an integer request code and a web view into one object. All three are
 * set by the constructor, and each can be replaced through its own setter, which stores whatever
 * is passed, including null.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.jsbridge.Callback;
import com.tencent.smtt.sdk.WebView;

public class WebCallbackEvent {

    private Callback callback;

    private int requestCode;

    private WebView webView;


    public WebCallbackEvent(Callback callback, int requestCode, WebView webView) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.webView = webView;
    }


    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

}
