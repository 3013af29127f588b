package com.quarinor.zlapp.presenter.view;

/**
 * Results of reading or setting a value with two outcomes: onFirstValue / onSecondValue carry a
 * value (or a failure message), onTop and onBottom report success and failure without one.
 */
public interface ValueCallback2 {
    void onTop();

    void onBottom();

    void onFirstValue(String value);

    void onSecondValue(String value);
}
