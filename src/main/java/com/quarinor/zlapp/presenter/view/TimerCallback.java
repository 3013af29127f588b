/*
 * Two single-int notifications, elapsed and total, plus four argument-free ones.
 */
package com.quarinor.zlapp.presenter.view;

public interface TimerCallback {
    void onRebootFailed();

    void onTick(int elapsed);

    void onTimeElapsed(int total);

    void onDone();

    void onReset();

    void onStopped();
}
