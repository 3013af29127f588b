/*
 * Uploads one local file to an SMB share as a Runnable, appending from the task's saved byte
 * offset so that a stopped upload can resume. run moves the TransferTask through numeric states
 * and saves it through the SmbTaskManager singleton after each change and after every chunk. It
 * also posts Handler messages whose codes differ from the state values: completion sets state 16
 * but posts 10. When a fresh upload would overwrite an existing remote file, a numbered name is
 * picked first. setRunning(false) stops the copy loop and resets the task to state 13 with offset
 * 0.
 */
package com.quarinor.zlapp.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.StorageManageFragment;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.AppPreferences;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class SmbTransferTask implements Runnable {

    private TransferTask task;

    /**
     * Checked by the copy loop and again in finally; false means the upload was stopped from
     * outside.
     */
    private boolean running = true;

    private Handler handler;

    private SmbTaskManager taskStore;

    private Context context;

    public SmbTransferTask(Context context, Handler handler, TransferTask task) {
        this.context = context;
        this.handler = handler;
        this.task = task;
        this.taskStore = SmbTaskManager.getInstance(context);
    }

    /**
     * Does nothing when no handler was given; otherwise the task itself travels as msg.obj, so the
     * receiver sees its current state and offset.
     */
    private void sendState(int stateCode, TransferTask task) {
        if (this.handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = stateCode;
        msg.obj = task;
        this.handler.sendMessage(msg);
    }

    public TransferTask getTask() {
        return this.task;
    }

    /**
     * 上传
     * 状态 10: 上传中; 13: 上传失败/取消; 16: 上传完成
     */
    @Override
    public void run() {
        FileInputStream in = null;
        SmbFileOutputStream out = null;
        SmbFile smbFile = null;

        // State 10 is saved before any network work, and the copy loop stops as soon as the state
        // is anything other than 10.
        task.setState(10);
        taskStore.updateTask(task);
        //存放地址
        SmbFile smbDesFolder = SmbUtils
                .getSmbFile(AppPreferences.getInstance().getUploadPath());
        if (!SmbUtils.isAccessible(smbDesFolder)) {
            SmbUtils.createDirectory(smbDesFolder);
        }

        try {
            //建立手机文件管理器与共享目录的连接
            SmbFile targetFile = SmbUtils.getSmbFile(task.getNetUrl().replace(
                    "smb://", ""));

            // Renaming applies only to a fresh upload (offset 0); a resumed upload must keep
            // appending to the same remote file.
            if (task.getStart() == 0 && SmbUtils.isAccessible(targetFile)) {
                // 目标文件已存在, 依次尝试 (1)、(2)... 直到找到不存在的文件名
                String storePath = task.getNetUrl();
                int dotPot = storePath.lastIndexOf(".");
                String localUrl = task.getLocalUrl();

                //求出存储路径
                storePath = storePath.substring(0, storePath.lastIndexOf("/"))
                        + localUrl.substring(localUrl.lastIndexOf("/"),
                        localUrl.lastIndexOf("."));

                String extendName = task.getNetUrl().substring(dotPot);
                int tmp = 1;
                while (true) {
                    String fileUrl = storePath + "(" + tmp + ")" + extendName;
                    // Candidates are resolved with the stored SMB username and password when the
                    // static useSmbAuth flag is set.
                    if (StorageManageFragment.useSmbAuth) {
                        targetFile = SmbUtils.resolveSmbFile(AppPreferences
                                        .getInstance().getSmbUsername(),
                                AppPreferences.getInstance().getSmbPassword(),
                                fileUrl.replace("smb://", ""));
                    } else {
                        targetFile = SmbUtils.getSmbFile(fileUrl.replace(
                                "smb://", ""));
                    }
                    if (!SmbUtils.isAccessible(targetFile)) {
                        smbFile = targetFile;
                        // The chosen name is saved to the task at once, so a later resume targets
                        // this file instead of the original one.
                        task.setNetUrl(fileUrl);
                        taskStore.updateTask(task);
                        out = new SmbFileOutputStream(smbFile, true);
                        break;
                    }
                    tmp += 1;
                }
            } else {
                smbFile = targetFile;
                // Append mode is what makes resuming work: bytes already on the share stay, and
                // the local stream is skipped forward by the same offset below.
                out = new SmbFileOutputStream(smbFile, true);
            }

            in = new FileInputStream(task.getLocalUrl());
            // If the local file cannot be skipped to the saved offset, the task fails with state
            // 13 and offset 0. The finally block still runs after this return.
            if (!SmbUtils.skipFully(in, task.getStart())) {
                try {
                    smbFile.setLastModified(System.currentTimeMillis());
                    smbDesFolder.setLastModified(System.currentTimeMillis());
                } catch (SmbException e) {
                    e.printStackTrace();
                }
                task.setState(13);
                task.setStart(0);
                taskStore.updateTask(task);
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                sendState(14, task);
                return;
            }
            // The buffer is 32 KiB. count and spendTime hold the bytes and milliseconds since the
            // last speed report.
            byte[] buf = new byte[32768];
            int read;
            int count = 0;
            DecimalFormat fnum = new DecimalFormat("#.0");
            long spendTime = 0;

            long t1 = System.currentTimeMillis();
            long t2 = t1;
            //循环上传
            while ((read = in.read(buf)) != -1 && running) {
                out.write(buf, 0, read);
                // Offset 0 here means this is the first chunk, so message 11 tells the receiver
                // that bytes have started to flow.
                if (task.getStart() == 0) {
                    sendState(11, task);
                }
                task.setStart(task.getStart() + read);
                count += read;
                t1 = System.currentTimeMillis();
                spendTime = spendTime + (t1 - t2);
                t2 = t1;
                //每2s更新一次
                if (spendTime > 2000) {
                    String speedStr;
                    if (count < 2000) {
                        speedStr = count * 1000 / spendTime + "B/S";
                    } else {
                        // Bytes per millisecond is shown as KB/S. Example: 600000 bytes in 2400 ms
                        // gives 250KB/S. 5000000 bytes in 2500 ms gives 2000, which is 1000 or
                        // more, so it is shown as 2000/1024 formatted "#.0", giving 2.0MB/S.
                        long speed = count / spendTime;
                        speedStr = speed + "KB/S";
                        if (speed >= 1000) {
                            speedStr = fnum.format(speed / 1024.0) + "MB/S";
                        }
                    }
                    task.setExtraInfo(speedStr);
                    spendTime = 0;
                    count = 0;
                    sendState(11, task);
                }
                // The offset is saved after every chunk, so a crash loses at most the chunk in
                // progress.
                taskStore.updateTask(task);
                if (task.getState() != 10) {
                    taskStore.updateTask(task);
                    break;
                }
            }
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            // A stopped upload is not resumable: its offset is reset to 0, just as on failure.
            if (!running) {
                task.setState(13);
                task.setStart(0);
                taskStore.updateTask(task);
                sendState(14, task);
                return;
            }

        } catch (SmbException e) {
            task.setState(13);
            task.setStart(0);
            taskStore.updateTask(task);
            sendState(14, task);
            e.printStackTrace();

        } catch (Exception e) {
            // When Wi-Fi is gone, the next pending transfer is started here, and the finally block
            // may start one again under the same condition.
            e.printStackTrace();
            if (!NetworkUtils2.isWifiConnected(ZLApplication.getInstance())) {
                TransferManager.getInstance(ZLApplication.getInstance())
                        .startNextPending();
            }
            task.setState(13);
            task.setStart(0);
            taskStore.updateTask(task);
            sendState(14, task);
        } finally {
            // The queue also moves on when the phone is now linked to a router other than the one
            // whose MAC the task stored.
            if (!NetworkUtils2.isWifiConnected(ZLApplication.getInstance())
                    || !task.getRouterMac().equals(
                    RouterSession.getInstance().getRouterInfo().getMAC())) {
                TransferManager.getInstance(ZLApplication.getInstance())
                        .startNextPending();
            }
            try {
                // A stopped upload returns here, before the timestamp update and the state
                // handling below.
                if (!running) {
                    return;
                }
                if (smbFile != null) {
                    smbFile.setLastModified(System.currentTimeMillis());
                }
                smbDesFolder.setLastModified(System.currentTimeMillis());
            } catch (SmbException e) {
                e.printStackTrace();
            }

            // States 13 and 12 were already handled, either by a catch block, by the stop branch
            // or by other code; anything else is settled here.
            if (task.getState() != 13
                    && task.getState() != 12) {
                // State 14 set during the upload means the task is deleted from the store rather
                // than finished.
                if (task.getState() == 14) {
                    taskStore.deleteTask(task);
                    sendState(12, task);
                    return;
                } else {
                    // Success is judged by bytes sent equalling the file length. The file type is
                    // mapped to a label for the analytics event, and unknown types send an empty
                    // map.
                    if (task.getStart() == task.getLength()) {
                        HashMap<String, String> maps = new HashMap<>();
                        switch (task.getFileType()) {
                            case FileUtils2.TYPE_AUDIO:
                                maps.put("FILETYPE", "AUDIO");
                                break;
                            case FileUtils2.TYPE_VIDEO:
                                maps.put("FILETYPE", "VIDEO");
                                break;
                            case FileUtils2.TYPE_IMAGE:
                                maps.put("FILETYPE", "IMAGE");
                                break;
                            case FileUtils2.TYPE_ZIP:
                                maps.put("FILETYPE", "ZIP");
                                break;
                            case FileUtils2.TYPE_APK:
                                maps.put("FILETYPE", "APK");
                                break;
                            case FileUtils2.TYPE_DOCUMENT:
                                maps.put("FILETYPE", "FILE");
                                break;
                            case FileUtils2.TYPE_OTHER:
                                maps.put("FILETYPE", "OTHERS");
                                break;
                        }
                        UMengUtils.logEvent(ZLApplication.getInstance()
                                        .getApplicationContext(),
                                "STORAGE_UPLOAD_SUCCESS", maps);

                        //上传完成
                        task.setState(16);
                        taskStore.updateTask(task);
                        sendState(10, task);
                        return;
                    } else {
                        // State 11 keeps its offset and posts 13, unlike the fallback below, which
                        // resets the offset to 0.
                        if (task.getState() == 11) {
                            taskStore.updateTask(task);
                            sendState(13, task);
                            return;
                        } else {
                            task.setState(13);
                            task.setStart(0);
                            taskStore.updateTask(task);
                            sendState(14, task);
                        }
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Setting false makes the copy loop stop and leads run to mark the task failed with offset 0.
     */
    public void setRunning(boolean isRuning) {
        running = isRuning;
    }

}
