/*
 * Runs the pause, retry and fail-all actions for the upload list, each on its own background
 * thread after a network check. Each action loads a set of TransferItems from TransferItemManager
 * and changes their stored state. It then posts Messages to a UI handler (mode 1), sends local
 * broadcasts that restart automatic backups, or starts the next upload through FileOperateAction.
 * Progress and results go back through the LoadingView2 callback.
 */
package com.quarinor.phicloud.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.view2.LoadingView2;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.NetworkCheck;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.ToastUtils;

import java.util.ArrayList;

public class TransferController implements FileListOperations {
    public LoadingView2 callback;
    private Context context;
    /**
     * In mode 1 the actions post per-item Messages to handler. Any other value makes reloadItems
     * send backup broadcasts instead.
     */
    private int mode;
    /**
     * Used only in mode 1. Messages carry what 0 for paused and 1 for retried items, arg1 for the
     * item's index and obj for the item.
     */
    private Handler handler;

    public TransferController(Context context, LoadingView2 callback, int modeFlag, Handler handler) {
        this.callback = callback;
        this.context = context;
        this.handler = handler;
        this.mode = modeFlag;
    }

    @Override
    public void loadItems() {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ToastUtils.showShortToast("请检查网络");
            return;
        } else if(mode == 1) {
            callback.showMessage("暂停中");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<TransferItem> list = TransferItemManager.getInstance().loadUploadQueue();
                TransferItemManager.getInstance().pauseUploadList(list);

                FileOperateAction.getInstance(context).clearUploadControl();
                if (list != null) {
                    for (int index = 0; index < list.size(); index++) {
                        // Only ids starting with WX or PV are reported. index is the position in
                        // the full list, so a match at position 3 gets arg1 3 even if positions
                        // 0–2 did not match.
                        if(list.get(index).getFileId().startsWith("WX") || list.get(index).getFileId().startsWith("PV")) {
                            if(mode == 1) {
                                sendItemMessage(0, list.get(index), index);
                            }
                        }
                    }
                }

                // Reported after every pause, even when the list is null or empty.
                callback.setLoadingState(0, 0);
            }
        }).start();
    }

    @Override
    public void reloadItems() {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ToastUtils.showShortToast("请检查网络");
            return;
        } else if (!NetworkCheck.shouldShowNetworkTip()) {
            ToastUtils.showLongToast("当前没有开启移动网络，请前去设置开启");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> list = TransferItemManager.getInstance().loadUploadRetryable();
                TransferItemManager.getInstance().resetUploadToWaiting(list);

                if (list != null) {
                    for (int index = 0; index < list.size(); index++) {
                        if(list.get(index).getFileId().startsWith("WX") || list.get(index).getFileId().startsWith("PV")) {
                            if(mode == 1) {
                                sendItemMessage(1, list.get(index), index);
                            } else {
                                // Outside mode 1, each matching item may restart its backup type
                                // through a local broadcast.
                                sendBackupBroadcast(list.get(index));
                            }
                        }
                    }
                }

                // If an upload is already active, no new upload starts and the loading state is
                // not updated.
                if (TransferItemManager.getInstance().hasActiveUpload()) {
                    Log.i("fcr", "列表中存在正在上传的");
                    return;
                }

                FileOperateAction.getInstance(context).startNextUpload();
                callback.setLoadingState(0, 1);
            }
        }).start();
    }

    @Override
    public void clearItems() {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ToastUtils.showShortToast("请检查网络");
            return;
        }

        callback.showMessage("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> list = TransferItemManager.getInstance().loadUploadInFlight();
                if (list != null && list.size() > 0) {
                    TransferItemManager.getInstance().failUploadList(list);

                    FileOperateAction.getInstance(context).clearUploadControl();

                    callback.setLoadingState(0, 1);
                    callback.showMessage("上传失败");
                }
            }
        }).start();
    }

    /**
     * Compares the whole file id with five fixed ids, each gated by its own auto-backup setting,
     * so any other WX or PV id sends nothing.
     */
    private void sendBackupBroadcast(TransferItem item) {
        if(item.getFileId().equals("WX/image")) {
            if(AppSettings.isAutoWxPhoto()) {
                broadcastIntent(new Intent().setAction("start_wx_image_backup_action"));
            }
        } else if(item.getFileId().equals("WX/video")) {
            if(AppSettings.isAutoWxVideo()) {
                broadcastIntent(new Intent().setAction("start_wx_video_backup_action"));
            }
        } else if(item.getFileId().equals("WX/other")) {
            if(AppSettings.isAutoWxFile()) {
                broadcastIntent(new Intent().setAction("start_wx_file_backup_action"));
            }
        } else if(item.getFileId().equals("PV/image")) {
            if(AppSettings.isAutoBackupPhoto()) {
                broadcastIntent(new Intent().setAction("start_image_backup_action"));
            }
        } else if(item.getFileId().equals("PV/video")) {
            if(AppSettings.isAutoBackupVideo()) {
                broadcastIntent(new Intent().setAction("start_video_backup_action"));
            }
        }
    }

    private void sendItemMessage(int what, TransferItem item, int pos) {
        Message message = new Message();
        message.what = what;
        message.arg1 = pos;
        message.obj = item;
        handler.sendMessage(message);
    }

    private void broadcastIntent(Intent intent) {
        // Falls back to the application's sendLocalBroadcast when context is null.
        if(context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            BasePhiboxApp.getApplication().sendLocalBroadcast(intent);
        }
    }
}
