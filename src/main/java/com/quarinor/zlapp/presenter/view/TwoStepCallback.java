/*
 * Two argument-free notifications, onPaused and onQuit.
 */
package com.quarinor.zlapp.presenter.view;

public interface TwoStepCallback {
    void onPaused();

    void onQuit();
}
