package com.quarinor.zlapp.views.dialogs;

/**
 * Answer to the bind-router dialog; show tells whether the dialog was shown to the user.
 */
public interface BindDialogCallback {
    void onCancel(boolean show);

    void onConfirm(boolean show);
}
