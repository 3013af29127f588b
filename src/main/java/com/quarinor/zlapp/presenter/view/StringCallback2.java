package com.quarinor.zlapp.presenter.view;

/**
 * Hands back the value an editor page produced: a single string (a name or a password) or, for
 * the timer editor, the switch state, off time and on time in that order.
 */
public interface StringCallback2 {
    void onString(String value);

    void onStringArray(String[] values);
}
