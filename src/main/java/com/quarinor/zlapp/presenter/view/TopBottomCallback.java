/*
 * Two argument-free notifications, onTop and onBottom.
 */
package com.quarinor.zlapp.presenter.view;

public interface TopBottomCallback {
    void onTop();

    void onBottom();
}
