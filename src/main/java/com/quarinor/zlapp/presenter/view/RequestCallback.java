/*
 * Signals that a request failed or finished, with no payload.
 */
package com.quarinor.zlapp.presenter.view;

public interface RequestCallback {
    void onRequestFailed();
    void onRequestDone();
}
