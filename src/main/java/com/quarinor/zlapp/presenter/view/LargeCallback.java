/*
 * Ten-method listener: a boolean toggle, an int index, an int level and seven argument-free
 * notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface LargeCallback {
    void onStart();

    void onToggle(boolean enabled);

    void onSelect(int index);

    void onEnd();

    void onFinish();

    void onLevelChange(int level);

    void onStopped();

    void onPaused();

    void onQuit();

    void onRestart();
}
