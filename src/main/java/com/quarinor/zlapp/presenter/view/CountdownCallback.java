/*
 * Receives an int seconds count through onTick, plus three argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface CountdownCallback {
    void onSuccess();

    void onTick(int seconds);

    void onStopped();

    void onFinish();
}
