/*
 * Carries one web view reference in a public final field.
 */
package com.quarinor.zlapp.events;

import com.tencent.smtt.sdk.WebView;

public class HideShareEvent {
    public final WebView webView;

    public HideShareEvent(WebView webView) {
        this.webView = webView;
    }
}
