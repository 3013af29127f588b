/*
 * Has the same three methods as ModeCallback, but in its own type, so the two are not
 * interchangeable.
 */
package com.quarinor.zlapp.presenter.view;

public interface StopModeCallback {
    void onDone();

    void onModeChanged(int mode);

    void onStopped();
}
