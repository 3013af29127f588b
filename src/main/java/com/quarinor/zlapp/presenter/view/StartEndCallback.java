/*
 * Two argument-free notifications, onStart and onEnd, with no payload.
 */
package com.quarinor.zlapp.presenter.view;

public interface StartEndCallback {
    void onStart();

    void onEnd();
}
