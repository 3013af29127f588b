/*
 * Callback contract for a user action, plain or carrying an integer code.
 */
package com.quarinor.zlapp.views;

/**
 * Action listener
 */

public interface ActionListener {
    void onAction();

    void onActionCode(int actionCode);
}
