/*
 * Wraps a JSBridge Callback so it can be posted as an event. It is the only event here with a
 * setter, so its callback can be replaced after construction.
 */
package com.quarinor.communitynative.events;

import com.quarinor.communitynative.jsbridge.Callback;

/**
 * JSBridge回调事件.
 */

public class CallbackEvent {

    private Callback mCallback;

    public CallbackEvent(Callback mCallback) {
        this.mCallback = mCallback;
    }

    public Callback getmCallback() {
        return mCallback;
    }

    public void setmCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }
}
