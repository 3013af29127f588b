/*
 * Eight methods: one takes an int index, one takes an int index with a boolean, and six take no
 * arguments.
 */
package com.quarinor.zlapp.presenter.view;

public interface StateCallback {
    void onStart();

    void onSelect(int index);

    void onToggle(int index, boolean enabled);

    void onEnd();

    void onClose();

    void onDone();

    void onError();

    void onFail();
}
