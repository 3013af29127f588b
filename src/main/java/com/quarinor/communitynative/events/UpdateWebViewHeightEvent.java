/*
 * Pairs a WebView with a new height so a handler can resize that exact view. The constructor takes
 * the view first, then the height.
 */
package com.quarinor.communitynative.events;

import com.tencent.smtt.sdk.WebView;

/**
 * 更新WebView的高度事件.
 */

public class UpdateWebViewHeightEvent {

    private int height;
    private WebView webView;

    public UpdateWebViewHeightEvent(WebView webView, int height) {
        this.webView = webView;
        this.height = height;
    }

    public WebView getWebView() {
        return webView;
    }

    public int getHeight() {
        return height;
    }
}
