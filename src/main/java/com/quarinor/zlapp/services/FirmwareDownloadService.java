/*
 * Downloads a firmware image from a URL given in the start intent, checks it against a stored MD5
 * and records the outcome in FirmwareUpdatePrefs. A ten-minute Timer acts as a watchdog alongside
 * the HTTP listener, and the listener callbacks cancel it when they end the attempt. Each ending
 * deletes the file on failure, logs an analytics event chosen by whether the check was manual, and
 * posts EventBus events on the main thread through mainHandler. On success in a manual check the
 * image is then handed to FirmwareUploadPresenter. Each ending stops the service three seconds
 * later through stopAfterDelay, which also clears the static downloading flag.
 */
package com.quarinor.zlapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.webkit.URLUtil;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.DownloadCompleteEvent;
import com.quarinor.zlapp.events.DownloadFailedEvent;
import com.quarinor.zlapp.events.DownloadProgressEvent;
import com.quarinor.zlapp.events.ProgressMessageEvent;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.FirmwareNet;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.presenter.FirmwareUploadPresenter;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.squareup.okhttp.Call;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareDownloadService extends Service {
    /**
     * filePath is built by plain concatenation with this directory, so it must end with a
     * separator for the image to land inside it.
     */
    private static String downloadDir = FirmwareNet.BIN_DIR;
    private static String logTag = "FirmwareDownloadService";
    /**
     * Static flag set when a start intent arrives. It is cleared by the null-intent branch, the
     * delayed stop and stopService, and it is volatile so other threads see the change.
     */
    public static volatile boolean downloading = false;
    private String downloadUrl;
    private String fileName;
    private String filePath;
    private boolean isAuto;
    /**
     * Watchdog limit: 600000 ms is ten minutes.
     */
    private static final int DOWNLOAD_TIMEOUT_MS = 600000;
    /**
     * Progress value posted with the upgrading message when a manual download completes, before
     * the upload starts.
     */
    private final int upgradeProgress = 25;
    /**
     * One-shot watchdog. scheduleTimeout replaces it and cancelTimer sets it back to null.
     */
    private Timer timer;
    /**
     * Set through the listener's onCall so the stop paths can cancel a transfer that is still in
     * flight.
     */
    private Call downloadCall;
    private boolean isCancelled = false;



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here because onCreate runs before the first onStartCommand, so every later use
        // finds it set. Callbacks and the Timer thread use it to reach the main thread.
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no URL, so the service stops at once. The method then returns 0,
        // which is START_STICKY_COMPATIBILITY, instead of the default start mode.
        if (intent == null) {
            stopSelf();
            downloading = false;
            FileLogger.verbose("WQT", "onStartCommand = intent == null" + downloading);
        } else {
            downloading = true;
            isCancelled = false;
            FileLogger.verbose("WQT", "onStartCommand = " + downloading);
            downloadUrl = intent.getStringExtra("urlString");
            FileLogger.verbose(logTag, "FirmwareDownloadUrl: " + downloadUrl);
            isAuto = intent.getBooleanExtra("isAuto", false);
            // Without a URL, nothing is scheduled or downloaded and the method falls through to
            // the default return.
            if (downloadUrl != null) {
                fileName = URLUtil.guessFileName(downloadUrl, null, null);
                File fileDir = new File(downloadDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                filePath = downloadDir + fileName;
                Log.d("QT", "开始下载：" + fileName);
                // This task runs on the Timer's own thread after ten minutes unless a listener
                // callback cancels it first. It repeats the failure handling of onError and posts
                // its event through mainHandler so it is delivered from the main thread. The
                // transfer itself is cancelled only when the delayed stop runs.
                scheduleTimeout(new TimerTask() {
                    @Override
                    public void run() {//如果十分钟之后下载还没成功，将下载文件删除；同时关闭该服务
                        stopAfterDelay();
                        File targetFile = new File(filePath);
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        if (!CheckFwUpdatePresenter.getInstance().isManualCheck()) {
                            UMengUtils.logEvent(getApplicationContext(), "AUTO_FIRMWARE_DOWNLOAD_FAIL");
                        } else {
                            //打点
                            UMengUtils.logEvent(getApplicationContext(), "FIRMWARE_DOWNLOAD_FAIL");
                        }
                        // Every failure path writes status 3; onComplete writes 2.
                        FirmwareUpdatePrefs.getInstance().putInt("Download_Status", 3);
                        if (CheckFwUpdatePresenter.getInstance().isManualCheck()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DownloadFailedEvent());
                                }
                            });
                        }

                        FileLogger.verbose("DownloadFailEvent", "posted because manul timeout");
                    }
                }, DOWNLOAD_TIMEOUT_MS);
                // 1. 下载前删除缓存固件
                File firmwareFile = new File(filePath);
                // Removing the old file first means the exists() checks after the download,
                // including the one guarding the MD5 check, can only see the new image.
                if (firmwareFile.exists()) {
                    firmwareFile.delete();
                }
                // 2. 开始下载并更新状态
                FileLogger.verbose(logTag, "开始下载服务");
                // The initial zero-progress event goes to the main thread like all other events
                // here.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ProgressMessageEvent(0, "正在下载..."));

                    }
                });
                HttpUtils.downloadFileWithProgress(downloadUrl, filePath, new HttpUtils.DownloadListener2() {
                    @Override
                    public void onComplete(String path) {
                        // The watchdog is cancelled first so its task cannot start deleting the
                        // finished file while the rest of this method runs.
                        cancelTimer();
                        String fwMD5 = FirmwareUpdatePrefs.getInstance().getString("FW_MD5");
                        File fwFile = new File(filePath);
                        // The MD5 check is skipped when no checksum is stored or the file is
                        // missing. A mismatch is routed to onError, which deletes the file and
                        // reports a failure instead of a success.
                        if (!fwMD5.isEmpty() && fwFile.exists()) {
                            FileLogger.debug(logTag, "fwMD5 = " + fwMD5);
                            if (!DeviceUtils.checkFileMd5(fwMD5, fwFile)) {
                                FileLogger.verbose(logTag, "MD5 check failed");
                                onError(null);
                                return;
                            }
                        }
                        if (!CheckFwUpdatePresenter.getInstance().isManualCheck()) {
                            UMengUtils.logEvent(getApplicationContext(), "AUTO_FIRMWARE_DOWNLOAD_SUCCESS");
                        } else {
                            //打点
                            UMengUtils.logEvent(getApplicationContext(), "FIRMWARE_DOWNLOAD_SUCCESS");
                        }
                        // Only the new image is kept in the firmware folder; every other entry
                        // there is deleted.
                        deleteOtherFiles(downloadDir, fileName);
                        // 缓存获取设备信息
                        SettingRouterInfoGetModel.ResponseBean routerInfoBean = RouterSession.getInstance()
                                .getRouterInfo();
                        // These preferences record the finished download: status 2, the current
                        // product id (empty when no device info is cached), the completion flag,
                        // and the image's name and path.
                        FirmwareUpdatePrefs.getInstance().putInt("Download_Status", 2);
                        FirmwareUpdatePrefs.getInstance().putString("product_id", routerInfoBean == null ? ""
                                : routerInfoBean.getPRODUCT_ID());
                        FirmwareUpdatePrefs.getInstance().putBoolean("Download_Completed", true);
                        FirmwareUpdatePrefs.getInstance().putString("File_Name", fileName);
                        FirmwareUpdatePrefs.getInstance().putString("File_Path", filePath);
                        FileLogger.verbose("CheckFwUpdatePresenter.getInstance().isManual()", CheckFwUpdatePresenter.getInstance().isManualCheck() + "");
                        // In an automatic check the user is notified that firmware is ready. In a
                        // manual check the UI moves to the upgrading step and the upload follows.
                        if (!CheckFwUpdatePresenter.getInstance().isManualCheck()) {
                            //自动检测的流程，当固件下载完成的时候，通知栏可以提示用户有可以升级的固件
                            FileLogger.verbose("auto", "auto");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CheckFwUpdatePresenter.getInstance().showUpgradeNotification(getApplicationContext());
                                    EventBus.getDefault().post(new DownloadCompleteEvent());
                                }
                            });

                        } else {
                            FileLogger.verbose("manual", "manual");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 3.1 通知更新状态
                                    EventBus.getDefault().post(new ProgressMessageEvent(upgradeProgress,
                                            "正在升级中..."));
                                    EventBus.getDefault().post(new DownloadCompleteEvent());
                                }
                            });
                            // The upload runs one second later, before the three-second delayed
                            // stop, and it is given the application object as its context.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 3.2 上传固件
                                    FirmwareUploadPresenter.getInstance().uploadFirmware(getApplication(), fileName);
                                }
                            }, 1000);
                        }
                        // The cloud firmware version is copied as the version of the binary now on
                        // disk.
                        FirmwareUpdatePrefs.getInstance().putString("Cur_Bin_Fw_Ver",
                                FirmwareUpdatePrefs.getInstance().getString("Cur_Cloud_Fw_Ver"));
                        stopAfterDelay();
                    }

                    @Override
                    public void onProgress(final long current, final long total) {
                        // The percentage comes from bytes: 5,242,880 of 20,971,520 gives 25. total
                        // must be non-zero or the long division throws. The event carries both
                        // sizes in KiB, using integer division by 1024.
                        int progress = (int) ((current * 100) / total);
                        // 3. 通知更新进度
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(
                                        new DownloadProgressEvent(current / 1024, total / 1024, progress));
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // Shared by real errors and by a failed MD5 check in onComplete. It
                        // cancels the watchdog, schedules the stop and deletes the partial or
                        // rejected file.
                        cancelTimer();
                        FileLogger.verbose("onDowloadFail", "onDowloadFail");
                        stopAfterDelay();
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (!CheckFwUpdatePresenter.getInstance().isManualCheck()) {
                            UMengUtils.logEvent(getApplicationContext(), "AUTO_FIRMWARE_DOWNLOAD_FAIL");
                        } else {
                            //打点
                            UMengUtils.logEvent(getApplicationContext(), "FIRMWARE_DOWNLOAD_FAIL");
                        }
                        FirmwareUpdatePrefs.getInstance().putInt("Download_Status", 3);
                        // Only a manual check posts DownloadFailedEvent; an automatic one records
                        // status and analytics only.
                        if (CheckFwUpdatePresenter.getInstance().isManualCheck()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DownloadFailedEvent());
                                }
                            });
                            FileLogger.verbose("DownloadFailEvent", "dowmloadFailed");
                        }
                    }

                    // This callback is handled as a failure, with the same steps as onError,
                    // including deleting the file and writing status 3.
                    @Override
                    public void onStart() {
                        // 下载超时
                        cancelTimer();
                        stopAfterDelay();
                        if (!CheckFwUpdatePresenter.getInstance().isManualCheck()) {
                            UMengUtils.logEvent(getApplicationContext(), "AUTO_FIRMWARE_DOWNLOAD_FAIL");
                        } else {
                            //打点
                            UMengUtils.logEvent(getApplicationContext(), "FIRMWARE_DOWNLOAD_FAIL");
                        }
                        FirmwareUpdatePrefs.getInstance().putInt("Download_Status", 3);
                        // 1.删除固件文件
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (CheckFwUpdatePresenter.getInstance().isManualCheck()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DownloadFailedEvent());
                                }
                            });
                        }
                        FileLogger.verbose("DownloadFailEvent", "posted because http timeout");
                    }

                    @Override
                    public void onCall(Call call) {
                        setDownloadCall(call);
                    }
                });

            }
            return super.onStartCommand(intent, flags, startId);
        }
        return 0;
    }

    /**
     * Assigned in onCreate; used to post events and the delayed stop onto the main looper.
     */
    private Handler mainHandler;


    /**
     * It only posts to the main looper, so the Timer thread and listener callbacks can call it.
     * Three seconds later it clears the static flag, cancels the recorded call if there is one,
     * and stops the service. Each call posts its own runnable.
     */
    private void stopAfterDelay() {
        // 延迟一段时间后停止服务
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                downloading = false;
                FileLogger.verbose("WQT", "downloadFinish = " + downloading);
                if (downloadCall != null) {
                    downloadCall.cancel();
                }
                FileLogger.verbose("Service", "stop");
                stopSelf();
            }
        }, 3000);

    }

    /**
     * Any earlier watchdog is cancelled before scheduling, so at most one timeout is pending per
     * service instance.
     */
    private void scheduleTimeout(TimerTask task, long timeout) {
        cancelTimer();
        timer = new Timer();
        timer.schedule(task, timeout);
    }

    /**
     * cancel ends the Timer thread, purge drops the cancelled tasks, and the null makes repeated
     * calls do nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delayed runnable still runs on the main looper after destruction, clearing the flag
        // and cancelling any recorded call.
        stopAfterDelay();
    }

    @Override
    public boolean stopService(Intent name) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloading = false;
                FileLogger.verbose("WQT", "stopService = " + downloading);
                if (downloadCall != null) {
                    downloadCall.cancel();
                }
            }
        });
        FileLogger.verbose("WQT", "stopService");
        return super.stopService(name);
    }


    /**
     * 删除目录中除了newFirmwareName之外的其他文件
     *
     * @param path              固件存放位置
     * @param newFirmwareName   刚下载的固件名
     */
    private void deleteOtherFiles(String path, String newFirmwareName) {
        // Paths that are not directories are ignored. Entries are deleted by name comparison
        // alone, and File.delete leaves non-empty subfolders in place.
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                if (!file1.getName().equals(newFirmwareName)) {
                    file1.delete();
                }
            }
        }
    }

    private void setDownloadCall(Call call) {
        this.downloadCall = call;
    }
}
