/*
 * Immutable event pairing a WebView with the ShareInfo to share from it. Both references are
 * stored as given and returned by the getters, with no null checks.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.share.ShareInfo;
import com.tencent.smtt.sdk.WebView;

public class ShareContentEvent {
    private final WebView webView;
    private final ShareInfo shareInfo;

    public ShareContentEvent(WebView webView, ShareInfo shareInfo) {
        this.webView = webView;
        this.shareInfo = shareInfo;
    }

    public WebView getWebView() {
        return webView;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }
}
