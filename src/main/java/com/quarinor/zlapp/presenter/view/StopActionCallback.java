/*
 * Four argument-free notifications, none of which carries any payload.
 */
package com.quarinor.zlapp.presenter.view;

public interface StopActionCallback {
    void onStart();

    void onEnd();

    void onDone();

    void onStopped();
}
