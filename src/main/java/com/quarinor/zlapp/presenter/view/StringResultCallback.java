/*
 * For each int action, reports either two strings or a boolean with a message.
 */
package com.quarinor.zlapp.presenter.view;

public interface StringResultCallback {
    void onStringResult(int action, String message, String data);

    void onBoolResult(int action, boolean success, String message);
}
