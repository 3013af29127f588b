/*
 * Two notifications, each taking one int code.
 */
package com.quarinor.zlapp.presenter.view;

public interface IndexCallback {
    void onSelect(int code);

    void onDeselect(int code);
}
