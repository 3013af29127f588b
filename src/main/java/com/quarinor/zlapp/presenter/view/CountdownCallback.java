package com.quarinor.zlapp.presenter.view;

/**
 * Only onTick carries a value, which is an int count of seconds.
 */
public interface CountdownCallback {
    void onStart();

    void onTick(int seconds);

    void onStopped();

    void onFinish();
}
