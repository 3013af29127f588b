/*
 * One-method listener that pairs an int code with a boolean flag.
 */
package com.quarinor.zlapp.presenter.view;

public interface ToggleBoolCallback {
    void onToggle(int code, boolean flag);
}
