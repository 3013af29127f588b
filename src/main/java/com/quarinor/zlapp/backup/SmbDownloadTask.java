/*
 * Downloads one remote SMB file into a local file on a worker thread, resuming from the byte
 * offset stored in the task. After every buffer the offset and state are written through
 * SmbTaskManager, and progress, speed and outcome go out as Handler messages carrying a code and
 * the task. The copy stops when setRunning(false) is called or the task's state leaves 10; the
 * finally block then reads the final state and offset and deletes the row, marks it 16, keeps it
 * at 11, or resets it to 13 with offset 0.
 */
package com.quarinor.zlapp.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.StorageManageFragment;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.MediaScanner;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.UMengUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.HashMap;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class SmbDownloadTask implements Runnable
{

    private final Context context;
    private final Handler handler;
    private final TransferTask task;
    /**
     * Tested once per loop pass, after each buffer is fetched; when false, that buffer is dropped
     * and the task is reset to state 13 with offset 0.
     */
    private boolean running = true;
    private final SmbTaskManager taskManager;

    public SmbDownloadTask(Context context, Handler handler, TransferTask task)
    {
        this.context = context;
        this.handler = handler;
        this.task = task;
        taskManager = SmbTaskManager.getInstance(context);
    }

    @Override
    public void run()
    {
        File filedir = new File(Environment.getExternalStorageDirectory() + "/my quarinor router/");
        if (!filedir.exists())
        {
            filedir.mkdir();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/my quarinor router/"));
        context.sendBroadcast(intent);
        // State 10 is stored before the remote file is opened; it is the state isPendingByUrl
        // looks for and the one the copy loop needs to keep going.
        task.setState(10);
        taskManager.updateTask(task);
        SmbFileInputStream in = null;
        RandomAccessFile out = null;
        SmbFile smbFile;
        if (StorageManageFragment.useSmbAuth)
        {
            smbFile = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(), AppPreferences.getInstance().getSmbPassword(), task.getNetUrl().replace("smb://", ""));
        }
        else
        {
            smbFile = SmbUtils.getSmbFile(task.getNetUrl().replace("smb://", ""));
        }
        try
        {
            in = new SmbFileInputStream(smbFile);
            // Skipping the saved offset on the remote stream is what resumes a partial download;
            // on failure the return still runs the finally block, which leaves state 13 as it is.
            boolean success = SmbUtils.skipFully(in, task.getStart());
            if (!success)
            {
                task.setState(13);
                task.setStart(0l);
                taskManager.updateTask(task);
                notifyHandler(14, task);
                return;
            }
            File file = new File(task.getLocalUrl());
            // An existing file is reused only when resuming from a saved offset; otherwise it is
            // not reused. For example, "a.mp3" becomes "a(1).mp3", then
            // "a(2).mp3"; "report" with no dot becomes "report(1)". The task's local URL is
            // rewritten to the chosen name.
            if (file.exists() && task.getStart() == 0l)
            {
                // pick the first free name of the form "name(i).ext"
                int index = task.getLocalUrl().lastIndexOf(".");
                if (index < 0)
                {
                    index = task.getLocalUrl().length();
                }
                String baseName = task.getLocalUrl().substring(0, index);
                String extension = task.getLocalUrl().substring(index);
                int i = 1;
                boolean check = false;
                while (!check)
                {
                    File candidate = new File(baseName + "(" + i + ")" + extension);
                    if (candidate.exists())
                    {
                        i++;
                    }
                    else
                    {
                        candidate.createNewFile();
                        out = new RandomAccessFile(baseName + "(" + i + ")" + extension, "rwd");
                        task.setLocalUrl(baseName + "(" + i + ")" + extension);
                        check = true;
                        break;
                    }
                }
            }
            else
            {
                file.createNewFile();
                // On a resume the partial file is reopened as is, since createNewFile does nothing
                // for an existing file; mode rwd writes content through to storage on each write.
                out = new RandomAccessFile(task.getLocalUrl(), "rwd");
            }
            DecimalFormat df = new DecimalFormat("#.0");
            // 2000 is both the milliseconds between speed updates and the byte count below which
            // speed is shown in B/S.
            long moveSize = 2000;
            // The file is sized to the full length first, then positioned at the saved offset.
            // Example: length 10,000 and start 4,000 give a 10,000-byte file written from byte
            // 4,000 on.
            out.setLength(task.getLength());
            out.seek(task.getStart());
            byte[] buf = new byte[32 * 1024];
            int len = -1;
            int amount = 0;
            long start = System.currentTimeMillis();
            long end = 0;
            while ((len = in.read(buf)) != -1 && running)
            {
                out.write(buf, 0, len);
                // While the offset is still 0, which for a fresh download means only the first
                // buffer, message 11 tells the UI the transfer has started before any speed text
                // exists.
                if (task.getStart() == 0l)
                {
                    notifyHandler(11, task);
                }
                task.setStart(task.getStart() + len);
                amount += len;
                end = end + (System.currentTimeMillis() - start);
                start = System.currentTimeMillis();
                // refresh the speed text about every two seconds
                if (end > moveSize)
                {
                    String result = null;
                    // Worked numbers: 1,500 bytes over 2,500 ms gives 1500*1000/2500 = 600 B/S;
                    // 5,000,000 bytes over 2,100 ms gives 2380 bytes per millisecond, shown as
                    // KB/S, and since that is at least 1000 it becomes 2380/1024.0 = 2.32,
                    // formatted as 2.3MB/S.
                    if (amount < moveSize)
                    {
                        result = amount * 1000 / end + "B/S";
                    }
                    else
                    {
                        long wan = amount / end;
                        result = wan + "KB/S";
                        if (wan >= 1000)
                        {
                            result = df.format(wan / 1024.0) + "MB/S";
                        }
                    }
                    task.setExtraInfo(result);
                    amount = 0;
                    end = 0;
                    notifyHandler(11, task);
                }
                // The offset is saved after every buffer, so a later run can resume from it. The
                // task object is shared, for example through getTask, so any change of its state
                // away from 10 ends the loop and the finally block acts on the new state.
                taskManager.updateTask(task);
                if (task.getState() != 10)
                {
                    taskManager.updateTask(task);
                    break;
                }
            }
            if (in != null)
            {
                in.close();
            }
            if (out != null)
            {
                out.close();
            }
            // A stop through setRunning drops progress, so the next run starts over from byte 0.
            if (!running)
            {
                task.setState(13);
                task.setStart(0l);
                taskManager.updateTask(task);
                notifyHandler(14, task);
            }
        }
        catch (SmbException e)
        {
            e.printStackTrace();
            task.setState(13);
            task.setStart(0l);
            taskManager.updateTask(task);
            notifyHandler(14, task);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (!NetworkUtils2.isWifiConnected(ZLApplication.getInstance()))
            {
                TransferManager.getInstance(ZLApplication.getInstance()).clearQueues();
            }
            task.setState(13);
            task.setStart(0l);
            taskManager.updateTask(task);
            notifyHandler(14, task);
        }
        finally
        {
            // Runs on every exit path, including the early return after a failed skip; the queues
            // are cleared when Wi-Fi is down or the task's router MAC differs from the current
            // session's.
            if (!NetworkUtils2.isWifiConnected(ZLApplication.getInstance()) || !task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC()))
            {
                TransferManager.getInstance(ZLApplication.getInstance()).clearQueues();
            }
            // State 13 has already been stored and reported, and 12 is left as set elsewhere, so
            // both return with no further update.
            if (task.getState() == 13 || task.getState() == 12)
            {
                return;
            }
            if (task.getState() == 14)
            {
                taskManager.deleteTask(task);
                notifyHandler(12, task);
                return;
            }
            // Only an offset equal to the length counts as complete; if the remote stream ends
            // early while the state is still 10, the task falls through to the reset branch below.
            if (task.getStart() == task.getLength())
            {
                HashMap<String, String> params = new HashMap<String, String>();
                int fileType = task.getFileType();
                switch (fileType)
                {
                    case 12:
                        params.put("FILETYPE", "OTHERS");
                        break;
                    case 13:
                        params.put("FILETYPE", "ZIP");
                        break;
                    case 15:
                        params.put("FILETYPE", "APK");
                        break;
                    case 11:
                        params.put("FILETYPE", "AUDIO");
                        break;
                    case 9:
                        params.put("FILETYPE", "VIDEO");
                        break;
                    case 10:
                        params.put("FILETYPE", "IMAGE");
                        break;
                    case 14:
                        params.put("FILETYPE", "FILE");
                        break;
                }
                UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(),
                        "STORAGE_DOWNLOAD_SUCCESS", params);
                task.setState(16);
                taskManager.updateTask(task);
                notifyHandler(10, task);
                MediaScanner.getInstance(context).scanFile(new File(Environment.getExternalStorageDirectory() + "/phiwifiDownload/"));
                return;
            }
            // State 11 keeps the current offset in the database so a later run can resume, and
            // sends message 13; any other state is reset to 13 with offset 0.
            if (task.getState() == 11)
            {
                taskManager.updateTask(task);
                notifyHandler(13, task);
            }
            else
            {
                task.setState(13);
                task.setStart(0l);
                taskManager.updateTask(task);
                notifyHandler(14, task);
            }
        }

    }

    public TransferTask getTask()
    {
        return task;
    }

    /**
     * Sends nothing when no Handler was given.
     */
    private void notifyHandler(int state, TransferTask task)
    {
        if (handler != null)
        {
            Message msg = new Message();
            msg.what = state;
            msg.obj = task;
            handler.sendMessage(msg);
        }
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }
}
