/*
 * Has the same two methods as RequestCallback, done and failed.
 */
package com.quarinor.zlapp.presenter.view;

public interface RequestView {
    void onRequestDone();
    void onRequestFailed();
}
