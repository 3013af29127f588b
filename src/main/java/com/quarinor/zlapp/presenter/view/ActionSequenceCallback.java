/*
 * Six notifications: one carries a String reason and the other five take no arguments.
 */
package com.quarinor.zlapp.presenter.view;

public interface ActionSequenceCallback {
    void onError(String reason);

    void onDone();

    void onOpen();

    void onPaused();

    void onQuit();

    void onRestart();
}
