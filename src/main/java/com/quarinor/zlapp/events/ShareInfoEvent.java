/*
 * Pairs a ShareInfo with a WebView, both given to the constructor and each replaceable through its
 * own setter.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.share.ShareInfo;
import com.tencent.smtt.sdk.WebView;

public class ShareInfoEvent {
    private ShareInfo shareInfo;
    private WebView webView;

    public ShareInfoEvent(ShareInfo shareInfo, WebView wv) {
        this.shareInfo = shareInfo;
        this.webView = wv;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public String toString() {
        // Relies on string concatenation, which prints a null field as null and otherwise uses
        // each field's own toString.
        return "ShareInfoEvent{" +
                "shareInfo=" + shareInfo +
                ", webView=" + webView +
                '}';
    }
}
