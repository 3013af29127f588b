/*
 * Receives either a single String or a String array.
 */
package com.quarinor.zlapp.presenter.view;

public interface StringValuesCallback {
    void onString(String value);

    void onStringArray(String[] array);
}
