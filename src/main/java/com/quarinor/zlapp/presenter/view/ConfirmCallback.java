/*
 * Two argument-free outcomes, onSuccess and onCancel, for an implementer to handle.
 */
package com.quarinor.zlapp.presenter.view;

public interface ConfirmCallback {
    void onSuccess();

    void onCancel();
}
