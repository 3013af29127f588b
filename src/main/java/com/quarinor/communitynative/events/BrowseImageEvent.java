/*
 * Carries image paths, the index of the image to open, and the WebView the request came from, so a
 * handler knows both what to show and which page asked.
 */
package com.quarinor.communitynative.events;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

/**
 * 通知H5打开原图.
 */

public class BrowseImageEvent {

    private int position;
    private ArrayList<String> paths;
    private WebView webView;

    /**
     * Argument order differs from field order: webView, then position, then paths. Position is not
     * checked against the list size.
     */
    public BrowseImageEvent(WebView webView, int position, ArrayList<String> paths) {
        this.webView = webView;
        this.position = position;
        this.paths = paths;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public WebView getWebView() {
        return webView;
    }
}
