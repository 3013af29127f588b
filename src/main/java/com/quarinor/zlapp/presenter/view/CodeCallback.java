/*
 * Reports a failure as an int with a message, and separately reports an int mode.
 */
package com.quarinor.zlapp.presenter.view;

public interface CodeCallback {
    void onFailure(int index, String message);

    void onModeChanged(int mode);
}
