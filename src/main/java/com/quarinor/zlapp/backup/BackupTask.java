/*
 * Runs a background step that, depending on the shared StorageManageFragment.useSmbAuth flag,
 * looks up either the backup path or the upload path through SmbUtils, then a shortened form of
 * that path, and returns the first TransferInfo. AsyncTask runs doInBackground off the main
 * thread, then calls onPostExecute or onCancelled, which pass the result to the listener, so
 * setListener must be called before execute.
 */
package com.quarinor.zlapp.backup;

import android.os.AsyncTask;

import com.quarinor.zlapp.fragments.StorageManageFragment;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.SmbUtils;

public class BackupTask extends AsyncTask<TransferInfo, Integer, TransferInfo> {
    private int maxRetries = 8;
    private boolean overwrite = false;
    private String suffix = "";

    /**
     * Gets the task's outcome on the main thread: onSuccess after a normal finish, onCancel after
     * cancellation.
     */
    public interface BackupListener {
        public void onSuccess(TransferInfo info);

        public void onCancel(TransferInfo info);
    }


    private long totalLength;
    private String localPath;
    private String remotePath;
    private String name;
    private TransferInfo item;

    private BackupListener listener;

    @Override
    protected void onCancelled(TransferInfo info) {
        notifyCancel(info);
    }

    @Override
    protected void onPostExecute(TransferInfo info) {
        notifySuccess(info);
    }


    /**
     * Only stores the item; the work uses the arguments given to execute, not this field.
     */
    public BackupTask(TransferInfo f) {
        item = f;
    }

    @Override
    protected TransferInfo doInBackground(TransferInfo... infos) {
        return removeFiles(infos);
    }

    /**
     * Needs at least one argument, since info[0] with none throws ArrayIndexOutOfBoundsException.
     */
    protected TransferInfo removeFiles(TransferInfo... info) {
        if (StorageManageFragment.useSmbAuth) {
            SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                    AppPreferences.getInstance().getSmbPassword(),
                    AppPreferences.getInstance().getBackupPath());
            // The second lookup uses the path cut just before its last "a"; lastIndexOf returns -1
            // when there is none, and then the lookup is skipped.
            int cut = AppPreferences.getInstance().getBackupPath().lastIndexOf("a");
            if (cut >= 0) {
                SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                        AppPreferences.getInstance().getSmbPassword(),
                        AppPreferences.getInstance().getBackupPath().substring(0, cut));
            }
        } else {
            SmbUtils.getSmbFile(AppPreferences.getInstance().getUploadPath());
            // Same cut for the upload path, at the last place of a fixed marker character.
            int cut = AppPreferences.getInstance().getUploadPath().lastIndexOf("\u6590");
            if (cut >= 0) {
                SmbUtils.getSmbFile(AppPreferences.getInstance().getUploadPath().substring(0, cut));
            }
        }
        return info[0];
    }

    protected void notifySuccess(TransferInfo info) {
        // Throws NullPointerException if no listener was set.
        listener.onSuccess(info);
    }

    protected void notifyCancel(TransferInfo info) {
        listener.onCancel(info);
    }

    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

}
