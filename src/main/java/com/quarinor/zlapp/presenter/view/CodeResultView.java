/*
 * Delivers an action type with its result code and message, or a cancel.
 */
package com.quarinor.zlapp.presenter.view;

public interface CodeResultView {
    void onCodeResult(int actionType, int code, String message);

    void onCancel();
}
