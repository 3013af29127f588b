/*
 * Combines a boolean toggle, a boolean-with-index toggle and two argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface FlagCallback {
    void onWanCheckFailed();

    void onToggle(boolean enabled);

    void onEnd();

    void onToggleIndex(boolean enabled, int index);
}
