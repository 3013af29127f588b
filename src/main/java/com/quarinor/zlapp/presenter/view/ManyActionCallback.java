/*
 * Ten methods: three take a single int index and seven take no arguments.
 */
package com.quarinor.zlapp.presenter.view;

public interface ManyActionCallback {
    void onStart();

    void onSelect(int index);

    void onEnd();

    void onEndIndex(int index);

    void onClose();

    void onCloseIndex(int index);

    void onDone();

    void onError();

    void onFail();

    void onGrant();
}
