/*
 * Declares a single no-argument callback that signals that some state has changed.
 */
package com.quarinor.zlapp.dragsort;

public interface TaskCallback {

    void onStateChanged();
}
