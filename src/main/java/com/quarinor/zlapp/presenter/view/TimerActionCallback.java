/*
 * An int index, an int min, max and value triple, and four argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface TimerActionCallback {
    void onLoadFailed();

    void onSelect(int index);

    void onRange(int min, int max, int value);

    void onEnd();

    void onFinish();

    void onStopped();
}
