/*
 * Declares two argument-free notifications that carry no data to the implementer.
 */
package com.quarinor.zlapp.presenter.view;

public interface ActionCallback {
    void onStart();

    void onFinish();
}
