/*
 * The two outcomes of a confirmation prompt: confirmed or dismissed.
 */
package com.quarinor.zlapp.presenter.view;

public interface ConfirmView {
    void onConfirm();

    void onDismiss();
}
