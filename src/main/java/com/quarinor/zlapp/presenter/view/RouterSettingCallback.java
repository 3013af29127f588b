/*
 * An argument-free onSaved plus separate single-int level and mode notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface RouterSettingCallback {
    void onSaved();

    void onLevelChanged(int level);

    void onModeChanged(int mode);
}
