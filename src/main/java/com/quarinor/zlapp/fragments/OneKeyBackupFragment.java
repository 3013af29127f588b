/*
 * Drives the picture-backup screen: it shows either an idle picture or an animated in-progress
 * frame, starts manual and scheduled backups through the BackupManager singleton, and lets the
 * user pick and save an auto-backup frequency. Backup steps come back in two ways: as Message
 * codes on the main-thread handler passed to the manager's scan and device-search calls, and as
 * EventBus events for progress, failure, stop, no-images and storage-list updates. The fragment
 * keeps its own counters and flags and writes changes into the manager. The manager's public
 * running and scanning fields decide what is shown when the screen reopens. The auto-backup on/off
 * state, frequency label and start time are stored in AppPreferences. Views must be bound in
 * bindViews before initData or any event touches them, and the EventBus registration made there is
 * removed in onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.BackupStoppedEvent;
import com.quarinor.zlapp.events.NoImagesEvent;
import com.quarinor.zlapp.events.ReadyEvent;
import com.quarinor.zlapp.events.StorageListEvent;
import com.quarinor.zlapp.events.BackupFailEvent;
import com.quarinor.zlapp.events.NumberEvent;
import com.quarinor.zlapp.backup.BackupManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.wheelview.LoopView;
import com.quarinor.zlapp.views.wheelview.OnWheelSelectListener;
import com.quarinor.zlapp.views.TipDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneKeyBackupFragment extends BaseFragment implements View.OnClickListener, SwitchView.OnSwitchStatusChangeListener {
    public static final String TAG = "OneKeyBackupFragment";

    /**
     * Message codes handled by the handler below, one switch case per code.
     */
    public static final int MSG_FOLDER_CREATED = 0;
    public static final int MSG_BACKUP_FAILED = 1;
    public static final int MSG_FOLDER_MISSING = 2;
    public static final int MSG_FOLDER_FOUND = 3;
    public static final int MSG_DISMISS = 4;
    public static final int MSG_CANCELLED = 5;
    public static final int MSG_NO_SPACE = 6;
    public static final int MSG_SHOW_HISTORY = 7;
    public static final int MSG_NO_BACKUP = 8;

    /**
     * Milliseconds a success or fail label stays up before the frame animates back; NoImagesEvent
     * splits it into 1000 / 5 * 2 = 400 ms and 1000 / 5 * 7 = 1400 ms.
     */
    private final long delayMillis = 1000;
    /**
     * Milliseconds for the frame grow and shrink animations in startBackupingAnimation and
     * hideBackupingViews.
     */
    private final int animDuration = 300;
    /**
     * Start of the backup folder name; buildFolderName appends the short device suffix to it.
     */
    private final String folderPrefix = "示例备份-";
    /**
     * Text in front of the finished/total counter, so 3 of 8 done reads as this prefix followed by
     * 3/8.
     */
    private String backupedPrefix = "已备份 : ";

    /**
     * Gateway IP plus a media path, set from the arguments in bindViews; stays null without
     * arguments and is passed to every scan and device search.
     */
    private String backupPath;

    private ImageView backupPicture;//准备备份的图片
    private FrameLayout backupingFrame;//备份中的界面
    private ImageView backupingPicture;
    private ImageView backupingCloud;
    private ImageView backupingCloud2;
    private ImageView backupingRoll;
    private LinearLayout backupingLayout;
    private TextView backupedText;
    private ProgressBar progressBar;
    private TextView backupingText;
    private TextView backupFailText;
    private TextView backupSuccessText;

    private LinearLayout backupButtonLayout;
    private Button backupButton;
    private Button stopBackupButton;

    private SettingBar autoBackupBar;
    private SettingBar frequencyBar;
    private LinearLayout frequencyLayout;
    private LoopView frequencyLoopView;

    /**
     * The most recent looping animation from startRotation; hideBackupingViews ends it when the
     * frame collapses.
     */
    private AnimatorSet rotateAnimatorSet;
    /**
     * Local copies of the manager's task and finished counts, used only for the counter text and
     * the progress bar.
     */
    private int totalCount = 0;
    private int finishedCount = 0;
    /**
     * Mirror of the manager's running flag; resetBackupState and restartBackup always write both
     * copies together.
     */
    private boolean running = true;
    /**
     * Set while the frequency panel slides, so further show or hide calls during those 200 ms are
     * dropped.
     */
    private boolean freqAnimating = false;
    /**
     * Shared by the grow and shrink frame animations: while either runs, both
     * startBackupingAnimation and hideBackupingViews return at once without doing anything.
     */
    private boolean animating = false;
    /**
     * True until the first status-10 switch callback that arrives while preferences already hold
     * 10; that callback only restores the frequency bar and does not open the picker.
     */
    private boolean firstSwitch = true;
    /**
     * Set just before a dialog's cancel puts the switch back to 10, so the next status-10 callback
     * is consumed instead of opening the frequency panel.
     */
    private boolean ignoreSwitch = false;
    /**
     * Set when the user stops a backup; the next NumberEvent or BackupFailEvent clears it and
     * skips its usual result display.
     */
    private boolean stopRequested = false;

    /**
     * True for a scheduled backup, false for a manual one; it picks the labels in
     * showBackupStartState and is copied into the manager's scanning flag.
     */
    private boolean autoBackup = false;
    /**
     * Set when the backup button is pressed while the manager is still running or working; a later
     * BackupStoppedEvent, or a BackupFailEvent after a user stop, clears it and starts a new scan.
     */
    private boolean pendingRetry = false;
    private List<String> freqItems = new ArrayList<>();
    /**
     * Frequency labels copied into freqItems for the wheel; the chosen label string is what gets
     * stored in preferences and shown on the frequency bar.
     */
    private String[] freqOptions = {"每天一次", "两天一次", "每周一次"};
    /**
     * Storage list from the arguments, replaced by each StorageListEvent; null when no arguments
     * were given and no event has arrived.
     */
    private ArrayList<UsbStorageGetModel.StorageList> storageList;
    /**
     * Backup folder name built once in initData and passed to every scan and device search.
     */
    private String folderName;
    private BackupManager backupManager;

    /**
     * 主线程Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread for messages the manager posts with the codes above. Most cases
        // first check isWorking, so a report that arrives while the manager is busy does not start
        // a second operation.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 一些操作，如创建文件夹，更新界面UI等
                case MSG_FOLDER_CREATED: { // 创建备份文件夹
                    // A newly created folder gets a full backup; autoBackup is forced to false
                    // first, so this path starts a manual full backup.
                    if (!backupManager.isWorking()) {
                        FileLogger.verbose(TAG, " 创建备份文件夹成功");
                        showDialog(R.string.loading);
                        autoBackup = false;
                        backupManager.startFullBackup(autoBackup);
                    }
                    break;
                }
                case MSG_BACKUP_FAILED: {
                    dismissDialog();
                    // Posts the fail event only when the manager is idle; the BackupFailEvent
                    // subscriber below then shows the failure or handles a user stop.
                    if (!backupManager.isWorking()) {
                        EventBus.getDefault().post(new BackupFailEvent());
                    }
                    break;
                }
                case MSG_FOLDER_MISSING: { // 未找到备份文件夹
                    dismissDialog();
                    if (!backupManager.isWorking()) {
                        FileLogger.verbose(TAG, " 未找到备份文件夹");
                        // Asks whether to create the folder. Cancel collapses the frame and clears
                        // the running flag in both the fragment and the manager. Confirm shows the
                        // loading dialog and lets the manager pick a device.
                        DialogManager.getInstance().showFlaggedConfirmDialogFull(getContext(), true, R.string.create_new_backup_folder,
                                String.format(getResources().getString(R.string.create_new_backup_folder_tip), folderName),
                                com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {
                                        hideBackupingViews();
                                        running = false;
                                        backupManager.setRunning(false);
                                    }

                                    @Override
                                    public void onConfirm() {
                                        showDialog(R.string.loading);
                                        backupManager.startPickBestDevice();
                                    }
                                });
                    }
                    break;
                }
                case MSG_FOLDER_FOUND: { // 找到备份文件夹
                    if (!backupManager.isWorking()) {
                        FileLogger.verbose(TAG, " 找到备份文件夹");
                        showDialog(R.string.loading);
                        // Both branches call startIncrementalBackup with the current autoBackup
                        // flag, so the existing folder is backed up incrementally in either mode.
                        if (!autoBackup) {
                            backupManager.startIncrementalBackup(autoBackup);
                        } else {
                            backupManager.startIncrementalBackup(autoBackup);
                        }
                    }
                    break;
                }
                case MSG_DISMISS: {
                    dismissDialog();
                    break;
                }
                case MSG_CANCELLED: {
                    // The cancel report only logs; the UI reset is done by whoever requested the
                    // stop.
                    if (!backupManager.isWorking()) {
                        FileLogger.verbose(TAG, " 取消备份");
                    }
                    break;
                }
                case MSG_NO_SPACE: {
                    // No space left: clear the manager's scanning, running and working flags and
                    // post ReadyEvent(false) before the message dialog. Clicking the dialog's
                    // button shows the fail picture for delayMillis and then animates the frame
                    // back.
                    dismissDialog();
                    EventBus.getDefault().post(new ReadyEvent(false));
                    backupManager.setScanning(false);
                    backupManager.setRunning(false);
                    backupManager.setWorking(false);
                    DialogManager.getInstance().showMessageDialogWithTwoIds(getContext(), R.string.backup_fail_no_enough_space,
                            com.quarinor.communitynative.R.string.sure, new TipDialog2.ClickListener() {
                                @Override
                                public void onClick() {
                                    backupingPicture.setImageResource(R.mipmap.backup_fail);
                                    showBackupIdle();
                                    backupFailText.setVisibility(View.VISIBLE);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            backupFailText.setVisibility(View.GONE);
                                            hideBackupingViews();
                                        }
                                    }, delayMillis);
                                }
                            });
                    break;
                }
                case MSG_SHOW_HISTORY: {
                    dismissDialog();
                    // Opens BrowseFileFragment over this one in rootView, showing the folder whose
                    // path the manager put in the message data under the key path.
                    Bundle bundle = new Bundle();
                    bundle.putInt("where", 2);
                    bundle.putString("title", "历史备份");
                    bundle.putBoolean("classify", false);
                    bundle.putString("path", msg.getData().getString("path"));
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, OneKeyBackupFragment.this, new BrowseFileFragment(), bundle);
                    break;
                }
                // The history search found no backup: drop the loading dialog and show a toast.
                case MSG_NO_BACKUP: {
                    dismissDialog();
                    DeviceUtils.showToast(getContext(), R.string.no_backup);
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView comes from BaseFragment and is given the inflated layout.
        return initView(inflater.inflate(R.layout.fragment_a_key_backup, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // Without arguments, backupPath and storageList stay null and later scans receive null.
        if (getArguments() != null) {
            boolean oldVersion = getArguments().getBoolean("old");
            String usbPath = getArguments().getString("path");
            storageList = (ArrayList<UsbStorageGetModel.StorageList>) getArguments().getSerializable("list");
            FileLogger.verbose(TAG, "bundle-->" + oldVersion + "-->" + usbPath + "-->" + storageList);
            // The old flag selects a fixed media path on the gateway; otherwise the path argument
            // is appended to the gateway IP.
            if (oldVersion) {
                backupPath = DeviceUtils.getGatewayIp() + "/media/";
            } else {
                String gatewayIp = DeviceUtils.getGatewayIp();
                backupPath = gatewayIp + usbPath;
            }
        }
        RelativeLayout backupPictureLayout = rootView.findViewById(R.id.ll_backup_picture);
        backupingFrame = rootView.findViewById(R.id.fl_backuping);
        backupPicture = rootView.findViewById(R.id.iv_backup_picture);
        backupingPicture = rootView.findViewById(R.id.iv_backuping_picture);
        backupingCloud = rootView.findViewById(R.id.iv_backuping_cloud);
        backupingCloud2 = rootView.findViewById(R.id.iv_backuping_cloud2);
        backupingRoll = rootView.findViewById(R.id.iv_backuping_roll);
        backupingLayout = rootView.findViewById(R.id.ll_backuping);
        backupedText = rootView.findViewById(R.id.tv_backuped);
        progressBar = rootView.findViewById(R.id.pb_backuping);
        backupingText = rootView.findViewById(R.id.tv_backuping);
        backupFailText = rootView.findViewById(R.id.tv_backup_fail);
        backupSuccessText = rootView.findViewById(R.id.tv_backup_success);

        backupButtonLayout = rootView.findViewById(R.id.ll_backup_button);
        backupButton = rootView.findViewById(R.id.btn_backup);
        stopBackupButton = rootView.findViewById(R.id.btn_stop_backup);

        autoBackupBar = rootView.findViewById(R.id.sb_auto_backup);
        frequencyBar = rootView.findViewById(R.id.sb_backup_frequency);
        frequencyLayout = rootView.findViewById(R.id.ll_select_freq);
        TextView tvFreqConfirm = rootView.findViewById(R.id.tv_freq_confirm);
        TextView tvFreqCancel = rootView.findViewById(R.id.tv_freq_cancel);
        frequencyLoopView = rootView.findViewById(R.id.lv_freq);

        backButton.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        backupButton.setOnClickListener(this);
        stopBackupButton.setOnClickListener(this);
        autoBackupBar.setOnSwitchStatusChangeListener(this);
        frequencyBar.setOnClickListener(this);
        tvFreqConfirm.setOnClickListener(this);
        tvFreqCancel.setOnClickListener(this);

        // Restores the switch from the saved auto-backup state; the callback logic in
        // onSwitchStatusChange uses firstSwitch to tell this restore apart from a user tap.
        autoBackupBar.setSwitchStatus(AppPreferences.getInstance().getAutoBackupState());

        // The wheel starts on the first option and shows five rows; its current index is only read
        // when the confirm text is tapped.
        Collections.addAll(freqItems, freqOptions);
        frequencyLoopView.setItems(freqItems);
        frequencyLoopView.setInitPosition(0);
        frequencyLoopView.setTextSize(14);
        frequencyLoopView.setItemsVisibleCount(5);
        frequencyLoopView.setCenterTextColor(R.color.theme_orange);
        frequencyLoopView.setFromAddress(false);
        frequencyLoopView.setFromBackup(true);
        // Selection changes are ignored here; tv_freq_confirm reads getSelectedItem instead.
        frequencyLoopView.setListener(new OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int index) {

            }
        });
        // Registered here and unregistered only in onDestroy; the @Subscribe methods below all run
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // The manager instance outlives this fragment, so its counters and flags are still set
        // when the screen is opened again mid-backup.
        backupManager = BackupManager.getInstance(getContext());
        // Reopening the screen while the shared manager still runs restores the in-progress view
        // directly. scanning picks the automatic or manual labels.
        if (backupManager.running) {
            if (backupManager.scanning) {
                showBackupingViews();
                backupingText.setText(R.string.auto_backuping);
                stopBackupButton.setText(R.string.stop_auto_backuping);
            } else {
                showBackupingViews();
                backupingText.setText(R.string.backuping);
                stopBackupButton.setText(R.string.stop_backup);
            }
        }

        // Must run before any click, because every scan and device search passes folderName.
        buildFolderName();

        // Sets up the action bar and shows the right-hand icon that opens the history search in
        // onClick.
        actionBar.setBackgroundColor(getResources().getColor(com.quarinor.communitynative.R.color.text4));
        titleView.setText(R.string.a_key_picture_backup);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.WHITE);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.historical_backup);
    }

    /**
     * 显示正在备份界面
     */
    private void showBackupingViews() {
        // Puts the frame straight into the end state of startBackupingAnimation (translation -66,
        // scale 0.75 by 0.8) without animating. It copies counts and flags from the manager, so a
        // screen reopened mid-backup matches the manager.
        totalCount = backupManager.getTaskCount();
        finishedCount = backupManager.getFinishedCount();
        running = backupManager.isRunning();
        autoBackup = backupManager.isScanning();
        backupButtonLayout.setVisibility(View.VISIBLE);
        stopBackupButton.setVisibility(View.VISIBLE);
        backupButton.setVisibility(View.GONE);
        backupingFrame.setTranslationY(-66);
        backupingFrame.setScaleX(0.75f);
        backupingFrame.setScaleY(0.8f);
        backupPicture.setVisibility(View.GONE);
        backupingPicture.setVisibility(View.VISIBLE);
        backupingCloud.setVisibility(View.VISIBLE);
        backupingCloud2.setVisibility(View.VISIBLE);
        backupingRoll.setVisibility(View.VISIBLE);
        startRotation();
        backupingLayout.setVisibility(View.VISIBLE);
        backupedText.setText(String.format("%s%s%s%s", backupedPrefix, finishedCount, "/", totalCount));
        progressBar.setMax(100);
        // Float division keeps the fraction: 3 of 8 gives 0.375 * 100 = 37.5, cast to 37. With 0
        // of 0 the result is NaN, which casts to 0.
        int progress = (int) (finishedCount * 1f / totalCount * 100);
        progressBar.setProgress(progress);
    }

    @Override
    public void onSwitchStatusChange(SwitchView switchView, int status) {
        // Status 10 is the value the frequency confirm stores, and it leads to the frequency
        // panel. Any other status goes through the turn-off dialogs below, each of which needs the
        // saved state to be 10.
        if (status == 10) {
            if (firstSwitch && AppPreferences.getInstance().getAutoBackupState() == 10) {
                frequencyBar.setVisibility(View.VISIBLE);
                frequencyBar.setDetailResult(AppPreferences.getInstance().getAutoBackupFreq());
                firstSwitch = false;
                return;
            }

            // The switch was just reset by a cancel below; swallow this one callback.
            if (ignoreSwitch) { // 禁止受监听
                ignoreSwitch = false;
                return;
            }
            showFreqPanel();
        } else {
            // 关闭自动备份开关
            if (backupManager.running) {
                // A scheduled backup is running: turning the switch off also asks whether to stop
                // it.
                if (backupManager.scanning) {
                    if (AppPreferences.getInstance().getAutoBackupState() == 10) {
                        DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(),
                                R.string.force_stop_auto_backup, com.quarinor.communitynative.R.string.sure, R.string.cancel,
                                new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {
                                        // Cancel puts the switch back on, with ignoreSwitch set so
                                        // that reset does not reopen the panel.
                                        hideFreqPanel();
                                        ignoreSwitch = true;
                                        autoBackupBar.setSwitchStatus(10);
                                    }

                                    @Override
                                    public void onConfirm() {
                                        // Confirm saves state 11, collapses the frame and marks
                                        // the stop in both the fragment and the manager before
                                        // clearing tasks, so the next progress or fail event is
                                        // swallowed.
                                        hideFreqPanel();
                                        frequencyBar.setVisibility(View.GONE);
                                        AppPreferences.getInstance().setAutoBackupState(11);
                                        hideBackupingViews();
                                        stopRequested = true;
                                        backupManager.setStopRequested(true);
                                        resetBackupState();
                                    }
                                });
                    }

                } else {
                    // A manual backup is running: turning auto-backup off only changes the saved
                    // state and leaves the manual backup going.
                    if (AppPreferences.getInstance().getAutoBackupState() == 10) {
                        DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(),
                                R.string.stop_auto_backup, com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {
                                        hideFreqPanel();
                                        ignoreSwitch = true;
                                        autoBackupBar.setSwitchStatus(10);
                                    }

                                    @Override
                                    public void onConfirm() {
                                        hideFreqPanel();
                                        frequencyBar.setVisibility(View.GONE);
                                        AppPreferences.getInstance().setAutoBackupState(11);
                                    }
                                });
                    }
                }
            } else {
                // Nothing is running: turn off the schedule and clear the manager's tasks and
                // flags.
                if (AppPreferences.getInstance().getAutoBackupState() == 10) {
                    DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.stop_auto_backup,
                            com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                                @Override
                                public void onCancel() {
                                    hideFreqPanel();
                                    ignoreSwitch = true;
                                    autoBackupBar.setSwitchStatus(10);
                                }

                                @Override
                                public void onConfirm() {
                                    hideFreqPanel();
                                    frequencyBar.setVisibility(View.GONE);
                                    AppPreferences.getInstance().setAutoBackupState(11);
                                    // No backup is in flight, so no later event should be
                                    // swallowed.
                                    stopRequested = false;
                                    resetBackupState();
                                }
                            });
                }
            }
        }
    }

    /**
     * Clears the manager's tasks and sets running, scanning and task count to false, false and 0
     * in both places.
     */
    private void resetBackupState() {
        backupManager.clearTasks();
        running = false;
        autoBackup = false;
        backupManager.setRunning(running);
        backupManager.setScanning(autoBackup);
        backupManager.setTaskCount(0);
    }

    /**
     * autoBackup must be set before this call: it is copied to the manager as scanning and chooses
     * the labels for the start animation. totalCount drops to 0 until the next NumberEvent.
     */
    private void restartBackup() {
        totalCount = 0;
        running = true;
        backupManager.setRunning(running);
        backupManager.setScanning(autoBackup);
        showBackupStartState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            // The history icon asks the manager to find a device; the result comes back as
            // MSG_SHOW_HISTORY or MSG_NO_BACKUP.
            case R.id.iv_right:
                showDialog(R.string.loading);
                backupManager.startDeviceSearch(handler, storageList, backupPath, folderName);
                break;
            case R.id.sb_backup_frequency:
                showFreqPanel();
                break;
            // Saves state 10, the chosen label as the frequency and the current time as the
            // auto-backup start time.
            case R.id.tv_freq_confirm:
                hideFreqPanel();
                frequencyBar.setVisibility(View.VISIBLE);
                // The wheel index maps directly into freqItems, so index 2 stores the third
                // option's label.
                int freqIndex = frequencyLoopView.getSelectedItem();
                frequencyBar.setDetailResult(freqItems.get(freqIndex));
                AppPreferences.getInstance().setAutoBackupState(10);
                AppPreferences.getInstance().setAutoBackupFreq(freqItems.get(freqIndex));

                // When a backup is already running, only the schedule is saved. Otherwise the user
                // is also asked whether to start a scheduled backup now.
                if (backupManager.running) { // 现有备份正在执行
                    long ms = System.currentTimeMillis();
                    AppPreferences.getInstance().setAutoBackupTime(ms);
                } else {
                    long ms = System.currentTimeMillis();
                    AppPreferences.getInstance().setAutoBackupTime(ms);
                    DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.start_auto_backup,
                            com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    autoBackup = true;
                                    // Starts only if the manager became neither running nor
                                    // working while the dialog was open.
                                    if (!backupManager.running && !backupManager.working) {
                                        restartBackup();
                                        backupManager.startScan(handler, folderName, storageList, backupPath);
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_freq_cancel:
                hideFreqPanel();
                if (AppPreferences.getInstance().getAutoBackupState() == 11) {
                    autoBackupBar.setSwitchStatus(11);
                }
                break;
            // When the manager is idle the scan starts at once. When it is still running or
            // working, pendingRetry defers the scan until a stop or fail event arrives.
            case R.id.btn_backup:
                if (!backupManager.isRunning()) {
                    if (!backupManager.isWorking()) {
                        backupManager.startScan(handler, folderName, storageList, backupPath);
                        UMengUtils.logEvent(getContext(), "STORAGE_BACKUP_CLICK");
                        FileLogger.verbose(TAG, "begin check");
                    } else {
                        pendingRetry = true;
                    }
                } else {
                    pendingRetry = true;
                }

                // The start animation and loading dialog run in every branch, with manual labels
                // because autoBackup is cleared first.
                autoBackup = false;
                restartBackup();
                showDialog(R.string.loading);
                break;
            case R.id.btn_stop_backup:
                DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.confirm_stop_backup,
                        com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                // Confirm collapses the frame, marks the stop locally and in the
                                // manager, clears tasks and the working flag, then posts
                                // ReadyEvent(false).
                                hideBackupingViews();
                                stopRequested = true;
                                resetBackupState();
                                backupManager.setStopRequested(true);
                                backupManager.setWorking(false);
                                EventBus.getDefault().post(new ReadyEvent(false));
                            }
                        });
                break;
        }
    }

    /**
     * 生成备份文件夹名称
     */
    private void buildFolderName() {
        // Keeps the two characters before the last colon and everything after it, then strips
        // colons. For 12:34:56 the last colon is at index 5, so the substring starts at 3, giving
        // 34:56 and then 3456. The string needs a colon with at least two characters before it.
        String macAddress = DeviceUtils.getMacAddress2(getContext());
        macAddress = macAddress.substring(macAddress.lastIndexOf(":") - 2);
        macAddress = macAddress.replaceAll(":", "");
        folderName = String.format("%s%s", folderPrefix, macAddress);
    }

    /**
     * Starts the same scan as the backup button; used when pendingRetry is consumed after a stop
     * or fail event.
     */
    private void startRollbackScan() {
        backupManager.startScan(handler, folderName, storageList, backupPath);
    }

    /**
     * 执行启动备份动画
     */
    private void startBackupingAnimation(int backupStartRes, int backupButtonStringRes) {
        // Moves the frame up 66 px and shrinks it to 0.75 by 0.8 over animDuration. Only when that
        // finishes are the in-progress views, labels and stop button shown.
        if (animating) {
            return;
        }
        animating = true;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(backupingFrame, "translationY", 0, -66);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(backupingFrame, "scaleX", 1f, 0.75f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(backupingFrame, "scaleY", 1f, 0.8f);

        animatorSet.setDuration(animDuration);
        animatorSet.play(translationAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Progress restarts at 0; the counter shows the current counts until NumberEvent
                // updates them.
                animating = false;
                backupPicture.setVisibility(View.GONE);
                backupingPicture.setVisibility(View.VISIBLE);
                backupingCloud2.setVisibility(View.VISIBLE);
                backupingCloud.setVisibility(View.VISIBLE);
                backupingRoll.setVisibility(View.VISIBLE);
                backupingLayout.setVisibility(View.VISIBLE);
                backupingPicture.setImageResource(R.mipmap.backuping);
                backupedText.setText(String.format("%s%s/%s", backupedPrefix, finishedCount, totalCount));
                progressBar.setMax(100);
                progressBar.setProgress(0);
                backupingText.setText(backupStartRes);
                backupButton.setVisibility(View.GONE);
                stopBackupButton.setVisibility(View.VISIBLE);
                stopBackupButton.setText(backupButtonStringRes);
                startRotation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Chooses scheduled or manual labels for the status text and stop button from autoBackup.
     */
    private void showBackupStartState() {
        if (autoBackup) {
            startBackupingAnimation(R.string.auto_backuping, R.string.stop_auto_backuping);
        } else {
            startBackupingAnimation(R.string.backuping, R.string.stop_backup);
        }
    }

    /**
     * Reverse of startBackupingAnimation. It ends the rotation, hides the counter, resets
     * finishedCount, and then grows the frame back to full size at translation 0. It is skipped
     * entirely while another frame animation runs.
     */
    private void hideBackupingViews() {
        if (animating) {
            return;
        }
        animating = true;
        if (rotateAnimatorSet != null) {
            rotateAnimatorSet.end();
        }
        backupingLayout.setVisibility(View.GONE);
        finishedCount = 0;
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(backupingFrame, "translationY", -66, 0);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(backupingFrame, "scaleX", 0.75f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(backupingFrame, "scaleY", 0.8f, 1f);
        animatorSet.setDuration(animDuration);
        animatorSet.play(translationAnim).with(scaleXAnim).with(scaleYAnim);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the frame is back, the still picture and the backup button replace the
                // spinning views and the stop button.
                backupingRoll.setVisibility(View.GONE);
                backupingPicture.setVisibility(View.GONE);
                backupingCloud2.setVisibility(View.GONE);
                backupingCloud.setVisibility(View.GONE);
                backupPicture.setVisibility(View.VISIBLE);

                backupButtonLayout.setVisibility(View.VISIBLE);
                stopBackupButton.setVisibility(View.GONE);
                backupButton.setVisibility(View.VISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @Override
    protected void showDialog(int resId) {
        super.showDialog(resId);
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }

    /**
     * Progress from the manager. finishedCount comes from the event and the total is read from the
     * manager each time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NumberEvent event) {
        finishedCount = event.getValue();
        totalCount = backupManager.getTaskCount();
        // The first event after a user stop is dropped and clears the flag, so a stopped run shows
        // no result.
        if (stopRequested) {
            finishedCount = 0;
            stopRequested = false;
            return;
        }
        // No pending tasks left means the run is done. The success picture shows for delayMillis,
        // then the frame collapses, after the manager's state is reset and ReadyEvent(false) is
        // posted.
        if (backupManager.pendingTasks.size() <= 0) {
            HashMap<String, String> map = new HashMap<>();
            // The analytics event records the saved frequency when the saved state is 10,
            // otherwise the word NONE.
            if (10 == AppPreferences.getInstance().getAutoBackupState()) {
                map.put("FREQUENCY", AppPreferences.getInstance().getAutoBackupFreq());
            } else {
                map.put("FREQUENCY", "NONE");
            }
            UMengUtils.logEvent(getContext(), "STORAGE_BACKUP_SUCCESS", map);
            showBackupIdle();
            backupManager.setWorking(false);
            backupingPicture.setImageResource(R.mipmap.backup_success);
            backupSuccessText.setVisibility(View.VISIBLE);
            finishedCount = 0;
            resetBackupState();
            EventBus.getDefault().post(new ReadyEvent(false));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backupSuccessText.setVisibility(View.GONE);
                    hideBackupingViews();
                }
            }, delayMillis);
        } else {
            // Same float arithmetic as in showBackupingViews, e.g. 5 of 20 gives 25.
            int progress = (int) (finishedCount * 1f / totalCount * 100);
            progressBar.setProgress(progress);
            backupedText.setText(String.format("%s%s/%s", backupedPrefix, finishedCount, totalCount));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoImagesEvent event) {
        dismissDialog();
        backupManager.setWorking(false);
        finishedCount = 0;
        totalCount = backupManager.getTaskCount();
        progressBar.setMax(100);
        progressBar.setProgress(100);
        EventBus.getDefault().post(new ReadyEvent(false));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBackupIdle();
                backupingPicture.setImageResource(R.mipmap.backup_success);
                backupSuccessText.setVisibility(View.VISIBLE);
                resetBackupState();
            }
        }, delayMillis / 5 * 2);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backupSuccessText.setVisibility(View.GONE);
                hideBackupingViews();
            }
        }, delayMillis / 5 * 7);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackupFailEvent event) {
        finishedCount = 0;
        // A failure reported after a user stop shows nothing. If the button was pressed while
        // stopping, the deferred scan starts now.
        if (stopRequested) { // 用户主动停止备份
            stopRequested = false;
            if (pendingRetry) {
                pendingRetry = false;
                FileLogger.verbose("OneKeyBackupFragment", "失败后继续");
                startRollbackScan();
            }

        } else {
            FileLogger.verbose(TAG, "BackupFailEvent");
            backupingRoll.clearAnimation();
            backupingCloud2.clearAnimation();
            backupingFrame.clearAnimation();
            backupingPicture.setImageResource(R.mipmap.backup_fail);

            // A real failure shows the fail picture and label for delayMillis, then the frame
            // collapses.
            showBackupIdle();
            backupFailText.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backupFailText.setVisibility(View.GONE);
                    hideBackupingViews();
                }
            }, delayMillis);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackupStoppedEvent event) {
        // Starts the scan deferred by a backup-button press during a running or working backup.
        if (pendingRetry) {
            pendingRetry = false;
            startRollbackScan();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StorageListEvent event) {
        // Later scans and device searches use this newer list.
        storageList = (ArrayList<UsbStorageGetModel.StorageList>) event.getStorageLists();
    }


    /**
     * Collapses to the still picture with no buttons; used under the success and fail labels
     * before hideBackupingViews restores the button.
     */
    private void showBackupIdle() {
        backupingPicture.setVisibility(View.GONE);
        backupingCloud2.setVisibility(View.GONE);
        backupingCloud.setVisibility(View.GONE);
        backupingRoll.setVisibility(View.GONE);
        backupingLayout.setVisibility(View.GONE);
        backupButtonLayout.setVisibility(View.GONE);
        backupPicture.setVisibility(View.VISIBLE);
    }

    /**
     * The roll turns 0 to 360 degrees while the second cloud drifts 20 px right and 15 px up and
     * fades out, each cycle taking 2000 ms and repeating until hideBackupingViews ends the set.
     */
    private void startRotation() {
        rotateAnimatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(backupingRoll, "rotation", 0, 360);
        animator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator translationX = ObjectAnimator.ofFloat(backupingCloud2, "translationX", 0, 20);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(backupingCloud2, "translationY", 0, -15);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(backupingCloud2, "alpha", 1f, 0);

        translationX.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);
        translationY.setRepeatCount(ObjectAnimator.INFINITE);

        rotateAnimatorSet.setDuration(2000);
        rotateAnimatorSet.play(animator).with(translationX).with(translationY).with(alpha);
        rotateAnimatorSet.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindViews; events after this no longer reach the
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 展示频率选择面板
     */
    public void showFreqPanel() {
        // Calls during a slide are dropped, so a hide right after a show can be lost.
        if (freqAnimating) {
            return;
        }
        freqAnimating = true;
        frequencyLayout.setVisibility(View.VISIBLE);
        // Slides up from one panel height below its resting position to 0 over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(frequencyLayout, "translationY", frequencyLayout.getHeight(), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setDuration(200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                freqAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 隐藏频率选择面板
     */
    public void hideFreqPanel() {
        if (freqAnimating) {
            return;
        }
        freqAnimating = true;
        // Slides down by its own height and is set to GONE only when the slide ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(frequencyLayout, "translationY", 0, frequencyLayout.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setDuration(200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                frequencyLayout.setVisibility(View.GONE);
                freqAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
