/*
 * Event holding a jsbridge Callback that can be read and replaced through its getter and setter.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.jsbridge.Callback;

public class CallbackEvent2 {
    private Callback callback;

    public CallbackEvent2(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
