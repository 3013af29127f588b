/*
 * Per-device updates with device state, disk state and progress, then a done signal.
 */
package com.quarinor.zlapp.presenter.view;

public interface TaskProgressView {
    void onTaskUpdate(String deviceId, int deviceState, int diskState, int progress);

    void onTaskDone();
}
