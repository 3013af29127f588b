/*
 * Reports an int mode change plus argument-free onDone and onStopped; it has the same method set
 * as StopModeCallback.
 */
package com.quarinor.zlapp.presenter.view;

public interface ModeCallback {
    void onDone();

    void onModeChanged(int mode);

    void onStopped();
}
