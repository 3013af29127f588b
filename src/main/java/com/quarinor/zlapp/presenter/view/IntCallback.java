/*
 * An int selection plus argument-free onStart and onEnd notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface IntCallback {
    void onStart();

    void onSelect(int code);

    void onEnd();
}
