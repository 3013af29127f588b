/*
 * Carries one request's port and a weak link to its WebView, and turns a JSON reply into a
 * javascript: URL that runs FXJSBridge.onComplete(reply) in the page. Loading happens on the main
 * thread through a shared Handler. logout uses the same path to call FXJSBridge.onLogOut.
 */
package com.quarinor.communitynative.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Callback {
    /**
     * A weak reference, so a pending reply does not keep a closed WebView in memory.
     */
    private WeakReference<WebView> mWebViewRef;
    private int mPort;
    private static final String CALLBACK_JS_FORMAT = "javascript:FXJSBridge.onComplete(%s);";
    /**
     * Bound to the main Looper, so replies can be produced on any thread while loadUrl still runs
     * on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * With no WebView, apply and logout do nothing.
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

    public void apply(JSONObject jsonObject) {
        // String.valueOf turns a null reply into "null" instead of throwing.
        final String execJs = String.format(CALLBACK_JS_FORMAT, String.valueOf(jsonObject));
        if (mWebViewRef != null && mWebViewRef.get() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the posted task because the WebView may be collected
                    // between posting and running.
                    WebView webView = mWebViewRef.get();
                    if (webView != null) webView.loadUrl(execJs);
                }
            });

        }
    }

    public void logout(){
        if (mWebViewRef != null && mWebViewRef.get() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = mWebViewRef.get();
                    if (webView != null) webView.loadUrl("javascript:FXJSBridge.onLogOut();");
                }
            });
        }
    }
}
