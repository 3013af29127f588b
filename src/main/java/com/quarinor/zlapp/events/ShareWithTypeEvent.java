/*
 * Bundles a ShareWithTypeInfo, a WebView and a jsbridge Callback, all fixed at construction and
 * exposed through getters only.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.jsbridge.Callback;
import com.quarinor.zlapp.models.share.ShareWithTypeInfo;
import com.tencent.smtt.sdk.WebView;

public class ShareWithTypeEvent {
    private ShareWithTypeInfo info;
    private Callback callback;
    private WebView webView;

    /**
     * The parameter order is info, webView, callback, which differs from the field declaration
     * order, so callers must match it.
     */
    public ShareWithTypeEvent(ShareWithTypeInfo info, WebView webView, Callback callback) {
        this.info = info;
        this.webView = webView;
        this.callback = callback;
    }

    public ShareWithTypeInfo getInfo() {
        return info;
    }

    public Callback getCallback() {
        return callback;
    }

    public WebView getWebView() {
        return webView;
    }
}
