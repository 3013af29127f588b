/*
 * Runs the router firmware update screen. It first checks any stored firmware file against its
 * MD5. It then uploads an image that is already downloaded, or starts or waits for the download,
 * and afterwards waits for the router to reboot and reconnect. One 0–1000 progress bar is fed from
 * two sources: real download events arriving over the EventBus, and a main-thread runnable that
 * re-posts itself to simulate progress before and during flashing. Failure events delete the
 * stored file and show a dialog whose confirm button reruns initData, so the runnable,
 * dialogShowing and isActive must stay in step. The static upgrading and upgradeLocked flags
 * expose this state to other code and gate the back icon.
 */
package com.quarinor.zlapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.wifi.StatusBarUtils;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.DownloadCompleteEvent;
import com.quarinor.zlapp.events.DownloadFailedEvent;
import com.quarinor.zlapp.events.DownloadProgressEvent;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.LabelCountEvent;
import com.quarinor.zlapp.events.CodeMessageEvent;
import com.quarinor.zlapp.events.CheckFwUpdateResultEvent;
import com.quarinor.zlapp.events.ProgressMessageEvent;
import com.quarinor.zlapp.events.TimestampEvent;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.presenter.FirmwareUploadPresenter;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.FirmwareNet;
import com.quarinor.zlapp.net.ReconnectDeviceManager;
import com.quarinor.zlapp.services.FirmwareDownloadService;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the ReconnectDeviceManager listener; after flashing starts, the reboot outcome
 * comes back through the four listener callbacks near the end of the class.
 */
public class FirmwareUpdateFragment extends BaseFragment
        implements View.OnClickListener, ReconnectDeviceManager.ReconnectListener {
    /**
     * Cleared in onDestroy, finishProgressDisplay and handleReconnectResult; the progress runnable
     * checks it on each tick and stops re-posting itself once it is false.
     */
    private boolean isActive;
    private static final String TAG = "FirmwareUpdateFragment";
    /**
     * Delay in milliseconds between one-unit bar steps while flashing; derived from waitDuration
     * on the first tick after a TimestampEvent.
     */
    private long progressIntervalMs;
    private String routerSsid;
    private String routerIp;
    /**
     * Wait time carried by the last TimestampEvent, also handed to ReconnectDeviceManager; the
     * runnable treats it as milliseconds when spreading it over the remaining bar.
     */
    private long waitDuration;
    /**
     * Set by a TimestampEvent and cleared by the runnable as soon as it recomputes
     * progressIntervalMs, so the division runs once per event.
     */
    private boolean needRecalcInterval;
    /**
     * True while a failure dialog is up; the runnable then returns without re-posting, which ends
     * the loop until onConfirm clears it and calls initData.
     */
    private boolean dialogShowing;
    /**
     * When true the back icon leaves the screen. Set on failure dialogs and when the progress
     * display gives up; cleared in bindViews and on a confirmed retry.
     */
    public static boolean upgradeLocked = false;
    /**
     * Static so other code can ask whether an update screen is running; set in initData and
     * cleared in onDestroy and in the reconnect callbacks.
     */
    public static boolean getUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        FirmwareUpdateFragment.upgrading = upgrading;
    }

    private static boolean upgrading = false;
    private ImageView logoImage;
    /**
     * Bar position on a 0–1000 scale where ten units make one percent, e.g. 155 is shown as 15%.
     */
    private int progressValue = 0;

    /**
     * Local request codes that sit outside the 1–5 router codes; getFailureMessage maps both
     * groups to text.
     */
    private static final int REQUEST_FAILED = 11;
    private static final int REQUEST_TIMEOUT = 12;
    private TextView titleText;
    private TextView progressNumberText;
    private ProgressBar progressBar;
    private Button wifiSettingsButton;
    private TextView updatingTipText;
    private ImageView progressBgImage;

    private boolean isFlashing = false; // 闪写中的状态
    private boolean isDownloading;
    /**
     * Time of the last download label refresh, used to limit refreshes to one per half second.
     */
    private long lastUpdateTime = 0;
    private long currentTime = 0;
    private String reconnectFailedTips;
    private TextView closeView;

    private int uploadType;
    private Timer timer;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Recreated on each TimestampEvent to watch the router go down and come back.
     */
    private ReconnectDeviceManager uploadTask;
    private boolean isPolling = false;
    /**
     * Only ever goes from 0 to 1 here: the first DownloadProgressEvent after bindViews switches
     * the runnable into its waiting mode.
     */
    private int downloadEventCount = 0;

    /**
     * Simulated progress loop. It re-posts itself through this field, so when initData replaces
     * the field, later ticks use the new instance.
     */
    Runnable progressRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.firmware_update_fragment_layout, container, false);
        return initView(rootView);
    }


    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Resets per-view state so a recreated view starts with download detection, interval
        // recalculation and the back lock in their initial states.
        downloadEventCount = 0;
        needRecalcInterval = false;
        upgradeLocked = false;
        isActive = true;
        titleText = (TextView) view.findViewById(R.id.reboot_tips_title);
        progressNumberText = (TextView) view.findViewById(R.id.tv_progress_number);
        RouterSession.getInstance().getRouterInfo();
        progressBar = (ProgressBar) view.findViewById(R.id.pb_reboot_progress);
        closeView = (TextView) view.findViewById(R.id.tv_reboot_close);
        wifiSettingsButton = (Button) view.findViewById(R.id.bt_jump_to_setting);
        logoImage = (ImageView) view.findViewById(R.id.iv_logo);
        progressBgImage = (ImageView) view.findViewById(R.id.iv_progress_bg);
        // Must run after logoImage is bound, since it edits that view's layout params.
        adjustLogoHeight();
        // getString needs an attached fragment; when detached, reconnectFailedTips stays null.
        if (isAdded()) {
            reconnectFailedTips = getString(R.string.reconnect_failed_tips2);
        }
        updatingTipText = (TextView) view.findViewById(R.id.tv_tip_updating);
        // Range extenders get the tip_updating resource; routers get a fixed Chinese tip.
        if (RouterSession.getInstance().isExtension()) {
            updatingTipText.setText(R.string.tip_updating);
        } else {
            String string = "升级中，路由器将重启，请勿切断路由器电源或网络，关注当前升级进度并耐心等候";
            updatingTipText.setText(string);
        }
    }

    /**
     * Makes the logo square with its side equal to the screen width minus 300 px; e.g. a 1080 px
     * wide screen gives a height of 780. The 1.0f factor keeps the ratio at 1:1.
     */
    protected void adjustLogoHeight() {
        int screenWidth = DeviceUtils.getScreenWidth(getActivity());
        int logoWidth = screenWidth - 300;
        int height = (int) (logoWidth * 1.0f);
        ViewGroup.LayoutParams params = logoImage.getLayoutParams();
        params.height = height;
        logoImage.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the update check as manual while this screen exists; onDestroy, the close button
        // and the reconnect callbacks set it back to false.
        CheckFwUpdatePresenter.getInstance().setManualCheck(true);
        // Registered in onCreate and unregistered in onDestroy, so the subscriber methods below
        // receive events for the whole fragment lifetime.
        EventBus.getDefault().register(this);
        // Posts the orange theme color to IntValueEvent subscribers; onDestroy posts the normal
        // theme color.
        EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme_orange)));
    }

    @Override
    protected void initData() {
        super.initData();
        // Set before any download or upload begins, so other code sees an update in progress while
        // this screen is up.
        setUpgrading(true);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.firmware_update_logo, logoImage, -1);
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        // If a stored file's MD5 does not match FW_MD5, it is deleted before any upload or
        // download is chosen. An empty FW_MD5 or a missing file skips the check.
        String fwFileSavePath = FirmwareUpdatePrefs.getInstance().getString("File_Path");
        String fwMD5 = FirmwareUpdatePrefs.getInstance().getString("FW_MD5");
        File file = new File(fwFileSavePath);
        if (!fwMD5.isEmpty()) {
            if (file.exists()) {
                FileLogger.debug(TAG, "fwMD5 = " + fwMD5);
                if (!DeviceUtils.checkFileMd5(fwMD5, file)) {
                    FileLogger.verbose(TAG, "MD5 check failed");
                    file.delete();
                }
            }
        }
        // The update goes ahead only on Wi-Fi with cached Wi-Fi info; otherwise the screen closes
        // at once.
        if (NetworkHelper.getInstance(getContext()).isWifi() && bean != null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // A shown dialog or an inactive screen ends the loop, because nothing is
                    // posted again.
                    if (!isActive || dialogShowing) {
                        return;
                    }
                    // During a real download the bar is driven by DownloadProgressEvent, so the
                    // loop only polls every 100 ms until DownloadCompleteEvent clears the flag.
                    if (isDownloading) {
                        uiHandler.postDelayed(progressRunnable, 100);
                    } else if (progressValue >= 990) {
                        progressBar.setProgress(990);
                        progressNumberText.setText("99%");
                        scheduleTimer(new TimerTask() {
                            @Override
                            public void run() {
                                finishProgressDisplay();
                            }
                        }, 15000);
                    } else {
                        if (!isFlashing) {
                            // Before flashing the bar creeps one unit per 100 ms up to 150, i.e.
                            // about 15 s from zero to 15%, then holds there and keeps polling.
                            if (progressValue < 150) {
                                progressValue = progressBar.getProgress() + 1;
                                progressBar.setProgress(progressValue);
                                progressNumberText.setText(String.format("%d%%", progressValue / 10));
                                uiHandler.postDelayed(progressRunnable, 100);
                            } else {
                                uiHandler.postDelayed(progressRunnable, 100);
                            }
                        } else {
                            // Spreads the wait over the distance left to 920. E.g. waitDuration
                            // 77000 with the bar at 150 gives 77000 / 770 = 100 ms per step. Steps
                            // continue at that rate past 920 until 990.
                            if (needRecalcInterval) {
                                needRecalcInterval = false;
                                progressIntervalMs = waitDuration / (920 - (progressBar.getProgress()));
                                FileLogger.verbose("FirmwareUpdateFragment", "waitTime = " + waitDuration);
                                FileLogger.verbose("FirmwareUpdateFragment", "time = " + progressIntervalMs);
                            }
                            // Each step reads the bar rather than progressValue, so jumps made by
                            // download events or by code 100 carry over.
                            progressValue = progressBar.getProgress() + 1;
                            progressBar.setProgress(progressValue);
                            progressNumberText.setText(progressValue / 10 + "%");
                            uiHandler.postDelayed(progressRunnable, progressIntervalMs);
                        }

                    }

                }
            };
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button clears manual check, posts the orange color again, resets
                    // the router session and restarts the main screen.
                    CheckFwUpdatePresenter.getInstance().setManualCheck(false);
                    EventBus.getDefault().
                            post(new IntValueEvent(getResources().getColor(R.color.theme_orange)));
                    RouterSession.getInstance().reset();
                    startMainActivity(true);
                }
            });
            wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logDebug("跳转到系统设置界面");
                    // Opens the system Wi-Fi settings so the user can rejoin the router network
                    // after a reboot.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });
            // 开始更新进度条
            uiHandler.post(progressRunnable);
            // 发送准备好的File到对应的路由器
            if (CheckFwUpdatePresenter.sFirmwareUpdating) {
                // Clearing the flag first means this branch runs once; a retry through initData
                // falls through to the downloaded-file check instead.
                CheckFwUpdatePresenter.sFirmwareUpdating = false;
                String fileName = FirmwareUpdatePrefs.getInstance().getString("File_Name");
                EventBus.getDefault().post(new ProgressMessageEvent(0, "正在升级中..."));
                FirmwareUploadPresenter.getInstance().uploadFirmware(getContext(), fileName);
            } else if (CheckFwUpdatePresenter.getInstance().isFirmwareDownloaded()) {
                String fileName = FirmwareUpdatePrefs.getInstance().getString("File_Name");
                EventBus.getDefault().post(new ProgressMessageEvent(0, "正在升级中..."));
                FirmwareUploadPresenter.getInstance().uploadFirmware(getContext(), fileName);
            } else if (FirmwareDownloadService.downloading) {
                // 下载中
            } else {
                // Records a download in progress (status 1, not completed) before starting the
                // download service with the stored URL; its progress then arrives as
                // DownloadProgressEvent.
                FirmwareUpdatePrefs.getInstance().putInt("Download_Status", 1);
                FirmwareUpdatePrefs.getInstance().putBoolean("Download_Completed",
                        false);
                String fileUrl = FirmwareUpdatePrefs.getInstance().getString("Fw_Download_Url");
                FirmwareNet.startFirmwareDownload(getContext(), fileUrl, false);
            }
        } else {
            // Without Wi-Fi or cached Wi-Fi info, nothing is started and the previous screen is
            // restored.
            FragmentStackUtils.goBack(getActivity());
        }
    }
    /**
     * White status bar with dark icons while this screen shows; onDestroy switches back to black
     * with light icons.
     */
    protected void setLightStatusBar() {
        setStatusBarColorRes(R.color.white);
        StatusBarUtils.setStatusBarDarkIcons(getActivity(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setUpgrading(false);
        setStatusBarColorRes(R.color.black);
        StatusBarUtils.setStatusBarDarkIcons(getActivity(), false);
        CheckFwUpdatePresenter.getInstance().setManualCheck(false);
        // Clearing isActive and cancelling the timer stop the progress loop and the pending 15 s
        // fallback, so neither touches views after destruction.
        isActive = false;
        cancelTimer();
        EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the placeholder of the failure template with a reason: codes 1–5 come from the failure
     * events, 11 and 12 are the local request codes, and any other code fills it with an empty
     * string. Range extenders use a different template.
     */
    private String getFailureMessage(int event) {
        String string = RouterSession.getInstance().isExtension()
                ? getString(R.string.extension_upload_failed_tips)
                : getString(R.string.upload_failed_tips);
        String message;
        switch (event) {
            case 1:
                message = getString(R.string.illegal_firmware);
                string = String.format(string, message);
                break;
            case 2:
                message = getString(R.string.current_firmware_old);
                string = String.format(string, message);
                break;
            case 3:
                message = getString(R.string.firmware_error);
                string = String.format(string, message);
                break;
            case 4:
                message = getString(R.string.illegal_operation);
                string = String.format(string, message);
                break;
            case 5:
                message = getString(R.string.firmware_not_exist);
                string = String.format(string, message);
                break;
            case REQUEST_TIMEOUT:
                message = getString(R.string.request_time_out);
                string = String.format(string, message);
                break;
            case REQUEST_FAILED:
                message = getString(R.string.request_failed);
                string = String.format(string, message);
                break;
            default:
                string = String.format(string, "");
                break;
        }
        return string;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressMessageEvent event) {
        FileLogger.verbose("event", Thread.currentThread().getName());
        // Code 100 fills the whole 0–1000 bar; onConnectSuccess posts it just before leaving.
        if (event.getCode() == 100) {
            progressBar.setProgress(1000);
        }
        titleText.setText(event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimestampEvent event) {
        // Starts the reconnect manager first, then switches to flashing mode. The runnable picks
        // up isFlashing and needRecalcInterval on its next tick and recomputes its interval from
        // waitDuration.
        startFirmwareUpload(getContext(), "固件升级", event.getTimestamp());
        isFlashing = true;
        waitDuration = event.getTimestamp();
        needRecalcInterval = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadProgressEvent event) {
        // Only the first event after bindViews sets isDownloading; later events just refresh the
        // labels.
        if (downloadEventCount == 0) {
            isDownloading = true;
            downloadEventCount++;
        }
        currentTime = System.currentTimeMillis();
        // Refreshes only when more than 500 ms have passed since the last refresh, so a burst of
        // events updates the labels at most twice a second. Sizes are divided by 1024, e.g.
        // 2097152 bytes becomes 2048.
        if (currentTime - lastUpdateTime > 1000 / 2) {
            float downloadSize = event.getDownloadedSize() / 1024F;
            float totalSize = event.getTotalSize() / 1024F;
            FileLogger.verbose("downloadSize", downloadSize + "");
            FileLogger.verbose("totalSize", totalSize + "");

            String format = String.format(getString(R.string.download_title), downloadSize,
                    totalSize);
            titleText.setText(format);
            // The event's progress uses the same 0–1000 scale, so dividing by ten gives the
            // percent text.
            progressBar.setProgress(event.getProgress());
            progressNumberText.setText(event.getProgress() / 10 + "%");
            FileLogger.verbose("Progress", event.getProgress() + "");
            lastUpdateTime = currentTime;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCompleteEvent event) {
        // Lets the runnable move from polling back to its own stepping.
        isDownloading = false;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabelCountEvent event) {
        // Handles a failure to send the flash command. The stored image file is removed, the count
        // is mapped to a failure message, and a retry dialog is shown.
        if (event != null) {
            // 删除MD5校验的固件文件
            final String fwFileSavePath =
                    FirmwareUpdatePrefs.getInstance().getString("File_Path");
            final File file = new File(fwFileSavePath);
            if (file.exists()) {
                file.delete();
            }
            FileLogger.verbose(TAG, "发送写flash指令失败");
            // dialogShowing halts the progress loop, and upgradeLocked lets the back icon work
            // while the dialog is up.
            dialogShowing = true;
            upgradeLocked = true;
            String message = getFailureMessage(event.getCount());
            DialogManager.getInstance().showConfirmDialogReplacingTitle(getContext(),
                    R.string.dialog_title_firmware_update, message, com.quarinor.communitynative.R.string.sure,
                    R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {
                            // Cancel leaves the update screen without retrying.
                            FragmentStackUtils.goBack(getActivity());
                        }
                        @Override
                        public void onConfirm() {
                            // Confirm clears both flags before calling initData; otherwise the new
                            // loop would see dialogShowing and stop on its first tick.
                            CheckFwUpdatePresenter.getInstance().setManualCheck(true);
                            dialogShowing = false;
                            upgradeLocked = false;
                            initData();
                        }
                    });
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CodeMessageEvent event) {
        FileLogger.verbose(TAG, "上传失败");
        if (event != null) {
            // 删除MD5校验的固件文件
            final String fwFileSavePath =
                    FirmwareUpdatePrefs.getInstance().getString("File_Path");
            final File file = new File(fwFileSavePath);
            if (file.exists()) {
                file.delete();
            }
            // Stops the progress loop and unlocks the back icon while the dialog is shown.
            dialogShowing = true;
            upgradeLocked = true;
            String message = getFailureMessage(event.getCode());
            DialogManager.getInstance().showConfirmDialogReplacingTitle(getContext(),
                    R.string.dialog_title_firmware_update, message, com.quarinor.communitynative.R.string.sure,
                    R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {
                            FragmentStackUtils.goBack(getActivity());
                        }
                        @Override
                        public void onConfirm() {
                            // Clears the flags before initData so the restarted loop and the new
                            // upload or download can run.
                            CheckFwUpdatePresenter.getInstance().setManualCheck(true);
                            dialogShowing = false;
                            upgradeLocked = false;
                            initData();
                        }
                    });
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadFailedEvent event) {
        if (event != null) {
            FileLogger.verbose("DownloadFailEvent", "DownloadFailEvent");
            // 删除MD5校验的固件文件
            String fwFileSavePath =
                    FirmwareUpdatePrefs.getInstance().getString("File_Path");
            File file = new File(fwFileSavePath);
            if (file.exists()) {
                file.delete();
            }
            // Halts the loop and unlocks back while the user decides.
            dialogShowing = true;
            upgradeLocked = true;
            DialogManager.getInstance().showConfirmDialogWithRange(getContext(),
                    R.string.dialog_title_firmware_update, R.string.download_failed_tips,
                    com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {
                            FragmentStackUtils.goBack(getActivity());
                        }
                        @Override
                        public void onConfirm() {
                            // Retrying reruns initData, which starts the download again from the
                            // stored URL unless a downloaded image or a running service is found.
                            CheckFwUpdatePresenter.getInstance().setManualCheck(true);
                            dialogShowing = false;
                            upgradeLocked = false;
                            initData();

                        }
                    });
        }
    }
    /**
     * Clearing isActive first stops the progress loop. On success the main screen opens after 2 s
     * and CheckFwUpdateResultEvent is posted after 5 s, so the event follows the navigation. On failure the
     * session is reset and the main screen opens at once.
     */
    private void handleReconnectResult(final boolean state) {
        isActive = false;
        Log.d(TAG, "onEventMainThread(ReconnectCompleteEvent)");
        if (state) {
            // 重连成功，进入主页，清空所有状态
            CheckFwUpdatePresenter.getInstance().setManualCheck(false);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("zhangwei", "post Event");
                    startMainActivity(true);
                }
            }, 2000);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogger.verbose("ZW", "post CheckFwUpdateResult");
                    EventBus.getDefault().post(new CheckFwUpdateResultEvent());
                }
            }, 5000);
        } else {
            // 重连失败
            FirmwareUpdatePrefs.getInstance().putBoolean("IS_UPGRADE_SON_ROUTER", false);
            // On failure, the IS_UPGRADE_SON_ROUTER preference and manual check are cleared and
            // the normal theme color is posted before the session is reset.
            CheckFwUpdatePresenter.getInstance().setManualCheck(false);
            EventBus.getDefault().
                    post(new IntValueEvent(getResources().getColor(R.color.theme)));
            RouterSession.getInstance().reset();
            Log.d("zhangwei", "post Event");
            startMainActivity(true);
        }
    }

    /**
     * Called from the Timer's own thread, so here it only clears isActive and posts the view work
     * to the main thread. The progress views give way to the reconnect-failed title, the Wi-Fi
     * settings button and the close button, and back is unlocked.
     */
    private void finishProgressDisplay() {
        isActive = false;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setTitleWithSubtitle(reconnectFailedTips, routerIp, null);
                progressBar.setVisibility(View.INVISIBLE);
                progressBgImage.setVisibility(View.INVISIBLE);
                progressNumberText.setVisibility(View.GONE);
                setWifiSettingButtonVisible(true);
                upgradeLocked = true;
                setCloseButtonVisible(true);
            }
        });

    }

    /**
     * Captures the phone's current Wi-Fi identifiers before the router goes down and hands them,
     * the wait time and this listener to a new ReconnectDeviceManager. It then enters the
     * manager's wait-for-shutdown phase.
     */
    public void startFirmwareUpload(Context context, String firmwareFilePath, long waitTime) {

        routerIp = WifiUtils.getCurrentSsid(context);
        routerSsid = WifiUtils.getCurrentBssid(context);
        // Upload type 1 is passed through to the manager unchanged.
        uploadType = 1;
        uploadTask = new ReconnectDeviceManager(getContext(), this, false,
                waitTime, uploadType, routerSsid, routerIp, true, null);
        uploadTask.enterWaitForShutdown();
    }


    @Override
    public void onConnectSuccess() {
        logDebug("重启成功");
        CheckFwUpdatePresenter.getInstance().setManualCheck(false);
        setUpgrading(false);
        cancelTimer();
        EventBus.getDefault().post(
                new ProgressMessageEvent(100, "正在校验..."));
        handleReconnectResult(true);
    }

    @Override
    public void onConnectFail() {
        logDebug("重启失败");
        CheckFwUpdatePresenter.getInstance().setManualCheck(false);
        setUpgrading(false);
        setTitleWithSubtitle(reconnectFailedTips, routerIp, null);
        setWifiSettingButtonVisible(false);
        setCloseButtonVisible(false);
    }

    @Override
    public void onShowConnectTip(String string) {
        CheckFwUpdatePresenter.getInstance().setManualCheck(false);
        setUpgrading(false);
    }

    @Override
    public void onConnecting() {
        logDebug("onReconnedtedStatusConnectting()");
        CheckFwUpdatePresenter.getInstance().setManualCheck(false);
        setUpgrading(false);
        setWifiSettingButtonVisible(false);
        setCloseButtonVisible(false);
    }

    private void logDebug(String content) {
        Log.d(TAG, content);
    }

    /**
     * Posting through uiHandler lets callers on any thread change the title. An empty subtitle
     * shows the title alone; otherwise the subtitle goes on a second line.
     */
    private void setTitleWithSubtitle(final String title, final String subtitle,
            final String subtitle2) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(subtitle)) {
                    titleText.setText(title);
                } else {
                    titleText.setText(title + "\n" + subtitle);
                }
            }
        });

    }
    /**
     * The visibility change is posted to the main thread, so it runs after any work already queued
     * there.
     */
    private void setWifiSettingButtonVisible(final boolean next) {
        logDebug("showWifiSettingBtn  ==  " + next);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                wifiSettingsButton.setVisibility(next ? View.VISIBLE : View.GONE);
            }
        });

    }
    /**
     * Each call also relabels the close view and gives it the theme color, whether it is being
     * shown or hidden.
     */
    private void setCloseButtonVisible(final boolean next) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                closeView.setText("关闭");
                closeView.setTextColor(getResources().getColor(R.color.theme));
                closeView.setVisibility(next ? View.VISIBLE : View.GONE);
            }
        });

    }
    /**
     * The back icon works only once upgradeLocked is set; until then a toast asks the user to wait
     * for the update to finish.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (upgradeLocked) {
                    FragmentStackUtils.goBack(getActivity());
                } else {
                    DeviceUtils.showToast(getContext(), "正在进行固件升级，完成后才能退出");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call makes a new Timer whose task runs on that Timer's background thread; only the
     * latest Timer is kept for cancelTimer.
     */
    private void scheduleTimer(TimerTask task, int delayInMs) {
        timer = new Timer();
        timer.schedule(task, delayInMs);
    }
    /**
     * cancel drops pending tasks and purge clears them from the queue; nulling the field makes
     * repeated calls harmless.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLightStatusBar();
            }
        }, 200L);
    }

}
