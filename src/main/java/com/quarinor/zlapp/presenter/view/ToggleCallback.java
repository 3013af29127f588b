/*
 * One int selection plus four argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface ToggleCallback {
    void onOn();

    void onSelected(int index);

    void onOff();

    void onCancelled();

    void onConfirm();
}
