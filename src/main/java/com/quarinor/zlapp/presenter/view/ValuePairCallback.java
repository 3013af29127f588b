/*
 * Two single-String notifications plus argument-free onTop and onBottom.
 */
package com.quarinor.zlapp.presenter.view;

public interface ValuePairCallback {
    void onFirstValue(String msg);

    void onSecondValue(String value);

    void onTop();

    void onBottom();
}
