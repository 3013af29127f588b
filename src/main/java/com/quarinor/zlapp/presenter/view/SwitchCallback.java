/*
 * Argument-free onOn and onEnd plus single-int index, level and mode notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface SwitchCallback {
    void onOn();

    void onSelect(int index);

    void onEnd();

    void onLevelChange(int level);

    void onModeChange(int mode);
}
