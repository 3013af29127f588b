package com.quarinor.zlapp.dialogs;

import android.content.Context;

import com.quarinor.zlapp.advertising.CloudBindManager;
import com.quarinor.zlapp.views.BindDialog;

/**
 * The bind prompt offered from the router header: "bind" starts the cloud binding of the current
 * router (which first opens the router login when no router session is ready).
 */
public class BindRouterDialog extends BindDialog {

    public BindRouterDialog(Context context) {
        super(context);
    }

    public static BindRouterDialog with(Context context) {
        BindRouterDialog dialog = new BindRouterDialog(context);
        dialog.setOnBindDialogListener(new BindDialogListener() {
            @Override
            public void onSure() {
                CloudBindManager.getInstance().bind(true);
            }

            @Override
            public void onCancel() {
            }
        });
        return dialog;
    }
}
