/*
 * Fragment base with empty click and item-click handlers, an init hook run from onCreate,
 * local-broadcast sending and two loading dialogs created on first use. context is captured in
 * onAttach and the dialogs are built from it, so they can only be shown once the fragment is
 * attached.
 */
package com.quarinor.phicloud.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.util.DialogUtils;

/**
 * 所有Fragment的基类
 *
 */
public class BaseFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Null until onAttach.
     */
    public Context context;

    public void sendLocalBroadcast(String intentName) {
        Intent intent = new Intent(intentName);
        sendLocalBroadcast(intent);
    }

    public void sendLocalBroadcast(Intent intent) {
        // getActivity is null while detached, so the application context is used instead;
        // LocalBroadcastManager is shared across the process, so receivers get the broadcast
        // either way.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            LocalBroadcastManager.getInstance(BasePhiboxApp.getApplication()).sendBroadcast(intent);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // init runs after super.onCreate but before onCreateView, so subclass views do not exist
        // yet when it is called.
        this.init();
    }

    public void init() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    @Override
    public void onClick(View v) {
    }

    private Dialog progressDialog;
    private Dialog progressTextDialog;

    public void showProgressDialog() {
        // Created once from context and reused; calling again while it is showing does nothing.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createLoadingDialog(this.context);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgressTextDialog(String str) {
        // Unlike BaseActivity, the dialog is built once with the first message; later calls with a
        // different str reuse it and keep showing the first text.
        if (progressTextDialog == null) {
            progressTextDialog = DialogUtils.createLoadingDialogWithMessage(this.context, str);
        }
        if (!progressTextDialog.isShowing()) {
            progressTextDialog.show();
        }
    }

    public void dismissTextProgressDialog() {
        // Only dismissed, not cleared, so the next showProgressTextDialog call reuses the same
        // dialog.
        if (progressTextDialog != null && progressTextDialog.isShowing()) {
            progressTextDialog.dismiss();
        }
    }
}
