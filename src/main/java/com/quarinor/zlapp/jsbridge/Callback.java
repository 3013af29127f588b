/*
 * Holds the route back to one page: the WebView, weakly referenced, and the port the page sent
 * with its request. apply and logout both become javascript: URLs calling the page's FXJSBridge
 * object, loaded on the main thread through a shared Handler. Once the WebView has been collected,
 * both calls do nothing.
 */
package com.quarinor.zlapp.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Callback {

    private static final String CALLBACK_JS_FORMAT = "javascript:FXJSBridge.onComplete(%s);";
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private WeakReference<WebView> mWebViewRef;
    private int mPort;

    /**
     * With no WebView set, apply and logout both do nothing.
     */
    public Callback() {

    }

    public Callback(WebView webView, int port) {
        mWebViewRef = new WeakReference<>(webView);
        mPort = port;
    }

    public int getPort() {
        return mPort;
    }

    public void apply(JSONObject json) {
        final String execJs = String.format(CALLBACK_JS_FORMAT, String.valueOf(json));
        if (mWebViewRef != null && mWebViewRef.get() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebViewRef.get().loadUrl(execJs);
                }
            });
        }
    }

    public void logout() {
        if (mWebViewRef != null && mWebViewRef.get() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebViewRef.get().loadUrl("javascript:FXJSBridge.onLogOut();");
                }
            });
        }
    }

}
