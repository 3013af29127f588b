/*
 * Copies one local file to an SMB share for a queued backup task, reporting progress through an
 * Android Handler. run() resolves the destination, picks a free "(n)" name when the target already
 * exists, streams the file in append mode, and posts start, progress, retry, done or failed
 * messages. The worker and its BackupManager both read and change the task's state code. A state
 * change made elsewhere stops the copy loop. The outcome is chosen in the finally block from that
 * state and from how many bytes were counted.
 */
package com.quarinor.zlapp.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.StorageManageFragment;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.AppPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class BackupWorker implements Runnable {

    /**
     * Receives the progress and outcome messages; when null, postState sends nothing.
     */
    private Handler handler;
    private TransferTask task;
    /**
     * SMB file named by the task's network URL; it is only written to when it was not accessible
     * at the start.
     */
    private SmbFile remoteFile;

    public BackupWorker(Context context, Handler handler, TransferTask task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        // State 10 marks the task as running; the copy loop keeps going only while the state stays
        // 10.
        task.setState(10);
        // 自动备份目录，smb://

        FileInputStream in = null;
        SmbFileOutputStream out = null;
        SmbFile backupPath = null;
        // The static useSmbAuth flag decides whether each path is resolved with the stored SMB
        // username and password or without credentials.
        if (StorageManageFragment.useSmbAuth) {
            backupPath = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                    AppPreferences.getInstance().getSmbPassword(),
                    AppPreferences.getInstance().getBackupPath());
        } else {
            backupPath = SmbUtils.getSmbFile(AppPreferences.getInstance().getBackupPath());
        }
        SmbFile remoteSmbFile = null;
        // the file actually written to, touched again once the transfer ends
        SmbFile targetFile = null;
        try {
            if (StorageManageFragment.useSmbAuth) {
                remoteFile = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                        AppPreferences.getInstance().getSmbPassword(),
                        task.getNetUrl().replace("smb://", ""));
            } else {
                remoteFile = SmbUtils.getSmbFile(task.getNetUrl().replace("smb://", ""));
            }
            FileLogger.verbose("BackupWorker", "start----->" + remoteFile);
            // An accessible target already exists, so a new name is searched for instead of
            // appending to the existing file.
            if (SmbUtils.isAccessible(remoteFile)) {
                int repeat = 1;
                int extNameStartIndex = task.getNetUrl().lastIndexOf(".");
                String localPath = task.getNetUrl().substring(0, task.getNetUrl().lastIndexOf("/"))
                        + task.getLocalUrl().substring(task.getLocalUrl().lastIndexOf("/"),
                        task.getLocalUrl().lastIndexOf("."));
                String extName = task.getNetUrl().substring(extNameStartIndex);
                String reName;
                while (true) {
                    reName = localPath + "(" + repeat + ")" + extName;
                    if (StorageManageFragment.useSmbAuth) {
                        remoteSmbFile = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                                AppPreferences.getInstance().getSmbPassword(),
                                reName.replace("smb://", ""));
                    } else {
                        remoteSmbFile = SmbUtils.getSmbFile(reName.replace("smb://", ""));
                    }
                    if (!SmbUtils.isAccessible(remoteSmbFile)) {
                        targetFile = remoteSmbFile;
                        // The task's network URL is rewritten to the chosen name, so the finish
                        // log shows the renamed file.
                        task.setNetUrl(reName);
                        break;
                    } else {
                        repeat++;
                    }
                }
                // Opened in append mode, so any bytes already in the target stay in front of the
                // new data.
                out = new SmbFileOutputStream(targetFile, true);
            } else {
                targetFile = remoteFile;
                out = new SmbFileOutputStream(remoteFile, true);
            }
            in = new FileInputStream(task.getLocalUrl());
            byte[] buffer = new byte[32768];
            int len = 0;
            int count = 0;
            long totalTime = 0;
            long startTime = System.currentTimeMillis();
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (task.getStart() == 0) {
                    postState(BackupManager.MSG_TASK_START, task);
                }
                // Progress is the running byte count; the start message above is posted only for
                // the first chunk of a task that begins at zero.
                task.setStart(task.getStart() + len);
                count += len;
                long intervalTime = System.currentTimeMillis() - startTime;
                totalTime += intervalTime;
                startTime = System.currentTimeMillis();
                // Speed is measured over windows of more than 2000 ms, and both counters reset
                // after each report.
                if (totalTime > 2000L) {
                    String speed;
                    if (count < 2000) {
                        // Under 2000 bytes in the window, the rate is shown as bytes per second.
                        // For example, 1500 bytes in 2100 ms gives 1500*1000/2100 = 714B/S.
                        speed = count * 1000 / totalTime + "B/S";
                    } else {
                        // Bytes per millisecond is shown as KB/S. For example, 5,000,000 bytes in
                        // 2500 ms gives 2000, which is at least 1000, so 2000/1024 = 1.95 is
                        // formatted as "2.0MB/S".
                        long bytesPerMs = (count / totalTime);
                        speed = bytesPerMs + "KB/S";
                        if (bytesPerMs >= 1000) {
                            double mb = bytesPerMs / 1024.0;
                            speed = decimalFormat.format(mb) + "MB/S";
                        }
                    }
                    task.setExtraInfo(speed);
                    totalTime = 0;
                    count = 0;
                    postState(BackupManager.MSG_TASK_START, task);
                }
                // keep copying only while the task is still running
                if (task.getState() != 10) {
                    break;
                }
            }
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        } catch (SmbException e) {
            task.setState(13);
            FileLogger.verbose("BackupWorker", "SmbException2-->" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            // When Wi-Fi is gone, the whole queue is cleared rather than only this task being
            // failed.
            if (!NetworkUtils2.isWifiConnected(ZLApplication.getInstance())) {
                BackupManager.getInstance(ZLApplication.getInstance()).clearTasks();
            }
            task.setState(13);
            FileLogger.verbose("BackupWorker", "Exception--." + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 如果切换了设备
            if (task.getRouterMac() != null &&
                    (!NetworkUtils2.isWifiConnected(ZLApplication.getInstance()) ||
                            !task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC()))) {
                BackupManager.getInstance(ZLApplication.getInstance()).clearTasks();
            }

            // Both the written file and the backup directory get the current time as their
            // modification time, even after a failure.
            try {
                if (targetFile != null) {
                    targetFile.setLastModified(System.currentTimeMillis());
                }
                backupPath.setLastModified(System.currentTimeMillis());
            } catch (SmbException e) {
                e.printStackTrace();
            }
            // State 14 requests a retry. Otherwise a byte count equal to the file length means
            // success, and anything else is reported as failed with progress reset to zero.
            if (task.getState() == 14) {
                postState(BackupManager.MSG_TASK_RETRY, task);
            } else if (task.getStart() == task.getLength()) {
                task.setState(16);
                FileLogger.verbose("BackupWorker", "finish->" + task.getNetUrl());
                FileLogger.verbose("BackupWorker", "end");
                postState(BackupManager.MSG_TASK_DONE, task);
            } else {
                task.setState(13);
                task.setStart(0L);
                postState(BackupManager.MSG_TASK_FAILED, task);
                FileLogger.verbose("BackupWorker", "end");
            }
        }
    }

    /**
     * Wraps the message code in "what" and the task in "obj" so the handler can tell which task
     * changed.
     */
    private void postState(int state, TransferTask task) {
        if (handler != null) {
            Message message = new Message();
            message.what = state;
            message.obj = task;
            handler.sendMessage(message);
        }
    }
}
