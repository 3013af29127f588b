/*
 * Carries one WebView in a public final field, which is read directly without a getter.
 */
package com.quarinor.zlapp.events;

import com.tencent.smtt.sdk.WebView;

public class ShowShareEvent {
    public final WebView webView;

    public ShowShareEvent(WebView webView) {
        this.webView = webView;
    }
}
