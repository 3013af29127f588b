/*
 * Two argument-free notifications; it differs from StartEndCallback only in the name of the second
 * method.
 */
package com.quarinor.zlapp.presenter.view;

public interface StartStopCallback {
    void onStart();

    void onStop();
}
