package com.quarinor.zlapp.presenter.view;

/**
 * Hands back what an editor screen produced: one string, or several in the editor's own order.
 */
public interface StringCallback2 {
    void onString(String value);

    void onStringArray(String[] values);
}
