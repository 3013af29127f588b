/*
 * A boolean state change plus three argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface ToggleStateCallback {
    void onStateChanged(boolean enabled);

    void onResumed();

    void onReset();

    void onSave();
}
