/*
 * Callback pair that marks when an action starts and then delivers its integer code and message.
 */
package com.quarinor.zlapp.presenter.view;

public interface ActionResultView {
    void onStart();

    void onResult(int code, String message);
}
