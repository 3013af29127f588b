/*
 * Shows a full-screen progress view while a router or extension reboots, then reports how
 * reconnection ended. onCreate reads the launch extras, builds a ReconnectDeviceManager from them
 * and starts one of three waits: a plain timer for remote-only control, the manager's fixed-time
 * wait, or its shutdown detection. A main-thread Handler drives a simulated progress bar scaled to
 * the reboot timeout. After the user leaves the screen and comes back, onResume recalculates that
 * progress from a start time saved in SharedPreferences. Outcomes arrive through the
 * ReconnectListener callbacks and are passed to the StageListener held by RebootManager; when none
 * is registered, the activity finishes instead.
 */
package com.quarinor.rebootsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.rebootsdk.callback.RebootActivityCloseListener;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.rebootsdk.control.ReconnectDeviceManager;
import com.quarinor.rebootsdk.wifi.AppPreferences;
import com.quarinor.rebootsdk.wifi.LogUtils;
import com.quarinor.rebootsdk.wifi.StatusBarUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as RebootManager's close listener and as the listener of its own
 * ReconnectDeviceManager, so both can end or update this screen.
 */
public class ReconnectActivity extends FragmentActivity implements RebootActivityCloseListener, ReconnectDeviceManager.ReconnectListener {
    public static final String TAG = "ReconnectActivity";

    /**
     * Extra keys a caller puts in the launch Intent, and onCreate reads each of them. A missing
     * timeout, a missing config type or an empty operation name makes the activity finish at once.
     */
    public static final String INTENT_KEY_OPERATION_NAME = "INTENT_KEY_OPERATION_NAME";
    public static final String INTENT_KEY_WIFI_CONFIG_TYPE = "INTENT_KEY_WIFI_CONFIG_TYPE";
    public static final String INTENT_KEY_SSID = "INTENT_KEY_SSID";
    public static final String INTENT_KEY_BSSID = "INTENT_KEY_BSSID";
    public static final String INTENT_KEY_SECURITY_PWD = "INTENT_KEY_SECURITY_PWD";
    public static final String INTENT_KEY_SECURITY_ISOPEN = "INTENT_KEY_SECURITY_ISOPEN";
    public static final String INTENT_KEY_REBOOT_TIMEOUT = "INTENT_KEY_REBOOT_TIMEOUT";
    public static final String INTENT_KEY_IS_REMOTE_CONTROL_ONLY = "INTENT_KEY_IS_REMOTE_CONTROL_ONLY";
    public static final String INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME = "INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME";
    public static final String INTENT_KEY_IS_REBOOT_OPERATE = "INTENT_KEY_IS_REBOOT_OPERATE";
    public static final String INTENT_KEY_IS_EXTENSION = "INTENT_KEY_IS_EXTENSION";
    /**
     * 错误时最大重试次数
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * 重新回到界面时，超过重启时间后模拟进度条继续走的时间
     */
    private static final int PROGRESS_WINDOW_MS = 10 * 1000;
    /**
     * Bound to the main looper, so every runnable posted here, including the UI helpers below,
     * touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private String operationName;           // 操作名称
    private boolean isRemoteControlOnly;   // 是否是通过路由器主动控制设备，而不直接扫描连接设备
    private boolean isForceWaitReboot;   // 是否强制xmin以后再check设备是否重启
    /**
     * In milliseconds. In remote-only mode onCreate adds 5000 after the manager has already been
     * built with the unadjusted value, so the activity's progress and remote wait run 5 s longer
     * than the manager's timeout.
     */
    private long rebootTimeout;         // 超时时间的毫秒数
    private int wifiConfigType; // wifi配置类型

    private String bssid;   // 设备主动切换Wifi SSID指定的bssid
    private String ssid;    // 设备主动切换Wifi SSID
    private boolean isSecurityOpen; // 是否没有密码
    private String securityPwd; // 连接Wifi的密码

    private ReconnectDeviceManager rebootManager;
    private TextView titleView;
    private TextView progressNumberView;
    private ProgressBar progressBar;
    private ImageView progressBg;
    private Button jumpToSettingButton;
    private TextView closeView;
    private Timer timer;

    private Runnable progressRunnable;
    /**
     * Progress in tenths of a percent on a 0–1000 scale. Success sets 1000, and the text shows
     * value / 10 followed by a percent sign.
     */
    private int progressValue = 0;
    /**
     * Blocks the back button while waitForRemoteReconnect is pending.
     */
    private boolean isWaitingRemote = false;
    /**
     * Gate for progressRunnable; once it is false, the runnable stops reposting itself.
     */
    private boolean isProgressRunning = true;
    private boolean isRebootOperate = false;
    private boolean isExtension = false;

    private Toast toast;
    /**
     * When set, back presses are still blocked but the "rebooting" toast is not shown.
     */
    private boolean isReconnectFailed = false;
    /**
     * Starts true and only onPause changes it, so onResume recalculates progress on every resume
     * that follows a pause.
     */
    private boolean isVisible = true;
    // 是否跳转到系统设置界面过
    private boolean isJumpedToSettings = false;
    // 重连成功时正处于系统设置界面，返回后再处理
    private boolean isPendingResumeReconnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isJumpedToSettings = false;
        // Saves the launch time; onResume subtracts it from the current time to place the progress
        // bar after the user returns. It is written before the extras check, so it is stored even
        // if the activity finishes right away.
        SharedPreferences preferences = getSharedPreferences("rebootExit", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("startTime", System.currentTimeMillis());
        editor.apply();
        setContentView(R.layout.reboot_sdk_layout);
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupSystemUi();

        RebootManager.getInstance(getApplicationContext()).setCloseListener(this);

        isProgressRunning = true;

        Bundle bundle = getIntent().getExtras();
        // With no extras there is nothing to configure, so the activity finishes before any view
        // lookup or field setup.
        if (bundle == null) {
            finishActivity(false);
            return;
        }

        operationName = bundle.getString(INTENT_KEY_OPERATION_NAME, "");
        isRemoteControlOnly = bundle.getBoolean(INTENT_KEY_IS_REMOTE_CONTROL_ONLY, true);
        isForceWaitReboot = bundle.getBoolean(INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME, false);
        rebootTimeout = bundle.getLong(INTENT_KEY_REBOOT_TIMEOUT, -1);
        wifiConfigType = bundle.getInt(INTENT_KEY_WIFI_CONFIG_TYPE, -1);
        bssid = bundle.getString(INTENT_KEY_BSSID, "");
        ssid = bundle.getString(INTENT_KEY_SSID, "");
        isSecurityOpen = bundle.getBoolean(INTENT_KEY_SECURITY_ISOPEN, true);
        securityPwd = bundle.getString(INTENT_KEY_SECURITY_PWD, "");
        isRebootOperate = bundle.getBoolean(INTENT_KEY_IS_REBOOT_OPERATE, false);
        isExtension = bundle.getBoolean(INTENT_KEY_IS_EXTENSION, false);

        // -1 and the empty string are the defaults used just above, so this catches extras that
        // were never supplied.
        if (rebootTimeout == -1 || operationName.isEmpty() || wifiConfigType == -1) {
            finish();
            return;
        }

        titleView = (TextView) findViewById(R.id.reboot_tips_title);
        jumpToSettingButton = (Button) findViewById(R.id.bt_jump_to_setting);
        progressNumberView = (TextView) findViewById(R.id.tv_progress_number);
        closeView = (TextView) findViewById(R.id.tv_reboot_close);
        progressBar = (ProgressBar) findViewById(R.id.pb_reboot_progress);
        progressBg = (ImageView) findViewById(R.id.iv_progress_bg);
        initExtraViews();
        if (isRebootOperate) {
            if (isExtension) {
                titleView.setText(R.string.extension_rebooting);
            } else {
                titleView.setText("路由器正在重启...");
            }
        } else {
            if (isExtension) {
                titleView.setText(R.string.factory_setting);
            }
        }

        // Close clears the rebooting flag, releases the manager and hands control to stage two, or
        // finishes when no StageListener is registered.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RebootManager.getInstance(getApplicationContext()).setRebooting(false);
                StageListener stageListener = RebootManager.getInstance(getApplicationContext()).getOperationCallback();
                isReconnectFailed = false;
                rebootManager.release();
                if (stageListener != null) {
                    stageListener.onStageTwo();
                } else {
                    finish();
                }
            }
        });

        // Flags the trip to Wi-Fi settings so that onResume and onReconnectedSuccess can treat the
        // return specially.
        jumpToSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logMessage("跳转到系统设置界面");
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                isJumpedToSettings = true;
                startActivity(intent);
            }
        });

        rebootManager = new ReconnectDeviceManager(this, this, isForceWaitReboot, rebootTimeout,
                wifiConfigType, bssid, ssid, isSecurityOpen, securityPwd);

        // 远程控制时延时多5秒
        if (isRemoteControlOnly) {
            rebootTimeout += 5000;
        }

        logMessage("operationName  = " + operationName);
        logMessage("isRemoteControlOnly  = " + isRemoteControlOnly);
        logMessage("rebootTime:" + rebootTimeout);

        isWaitingRemote = false;

        // Only one wait starts. Remote-only mode skips the manager's checks and just waits for the
        // timer; otherwise the manager either waits a fixed time or watches for the router to shut
        // down.
        if (isRemoteControlOnly) {
            waitForRemoteReconnect();
        } else if (isForceWaitReboot) {
            rebootManager.enterWaitFixedTime();
        } else {
            // 开始检测路由器是否重启
            rebootManager.enterWaitForShutdown();
        }

        // Each tick advances the bar one step. While progress is at or below 900, the delay is
        // rebootTimeout / 900 ms, so reaching 90% takes about the reboot timeout; for example,
        // 90000 ms gives 100 ms per step. Above 900 the delay is a fixed 100 ms, so going from 90%
        // to 99% takes about 9 s. The display stops at 990 (99%); later ticks compute 991 from the
        // bar and leave it unchanged, but keep reposting until isProgressRunning is cleared.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (isProgressRunning) {
                    progressValue = progressBar.getProgress() + 1;
                    if (progressValue <= 990) {
                        progressNumberView.setText(progressValue / 10 + "%");
                        progressBar.setProgress(progressValue);
                    }

                    if (progressValue > 900) {
                        handler.postDelayed(progressRunnable, 100);
                    } else {
                        handler.postDelayed(progressRunnable, rebootTimeout / 90 / 10);
                    }
                }
            }
        };

        handler.post(progressRunnable);
    }


    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    /**
     * 当别的activity关闭后返回本界面时触发
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarDarkIcons(this, true);
        if (!isVisible) {
            SharedPreferences preferences = getSharedPreferences("rebootExit", 0);
            long startTime = preferences.getLong("startTime", System.currentTimeMillis());
            long exitTime = System.currentTimeMillis();
            if (exitTime - startTime < rebootTimeout) {
                // While still inside the timeout, progress is the elapsed share of 900 plus 30.
                // For example, a 60000 ms timeout with 30000 ms elapsed gives 450 + 30 = 480,
                // shown as 48%. A missing start time defaults to now, which gives 30.
                progressValue = (int) ((exitTime - startTime) * 90 * 10 / rebootTimeout) + 30;
                Log.d("yly:", progressValue + "");
                progressBar.setProgress(progressValue);
                progressNumberView.setText(progressValue / 10 + "%");
            } else if (exitTime - startTime < rebootTimeout + PROGRESS_WINDOW_MS) {
                // Within PROGRESS_WINDOW_MS past the timeout, one step per 100 ms is added to 930,
                // capped at 1000. For example, 5000 ms past the timeout gives 50 + 930 = 980,
                // shown as 98%.
                progressValue = (int) ((exitTime - startTime - rebootTimeout) / 100) + 900 + 30;
                Log.d("yly:", progressValue + "");
                if (progressValue > 1000) {
                    progressValue = 1000;
                }
                progressBar.setProgress(progressValue);
                progressNumberView.setText(progressValue / 10 + "%");
                rebootManager.triggerWaitForShutdownTimeout();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                progressBg.setVisibility(View.INVISIBLE);
                isProgressRunning = false;
                progressNumberView.setVisibility(View.GONE);
                isReconnectFailed = true;
                showTitleAndSubtitle(getString(R.string.reconnect_failed_tips), ssid, null);
                setJumpButtonVisible(true);
                setCloseButtonVisible(true);
            }
        }

        // A success that arrived while the user was in Wi-Fi settings was deferred. It is
        // delivered now as stage one, or the activity finishes when no StageListener exists.
        if (isPendingResumeReconnect) {
            isPendingResumeReconnect = false;

            StageListener stageListener = RebootManager.getInstance(getApplicationContext()).getOperationCallback();
            isReconnectFailed = false;
            if (stageListener != null) {
                stageListener.onStageOne();
            } else {
                finish();
            }
        }

        // 从系统设置界面跳回当前activity时，
        // 检查已经连回原AP或者目标AP
        if (isJumpedToSettings) {
            // Returning from settings counts as done when the phone is back on the original AP. It
            // also counts as done when the phone is on the target SSID stored in AppPreferences,
            // provided an application is registered there.
            boolean needFinishActivity =
                    rebootManager.isConnectedToSameAp()
                            || (AppPreferences.getApplication() != null
                            && rebootManager.isConnectedToTargetAp(
                            AppPreferences.getInstance(AppPreferences.getApplication()).getNoTargetSsid()
                    ));
            if (needFinishActivity) {
                final StageListener stageListener = RebootManager.getInstance(this).getOperationCallback();
                // Stage one is delivered 200 ms later through the handler; if the activity is
                // destroyed first, onDestroy's removeCallbacksAndMessages drops it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (stageListener != null) {
                            stageListener.onStageOne();
                        } else {
                            finish();
                        }
                    }
                }, 200);
            }
        }
        // Cleared on every resume so that a later resume does not repeat the settings check.
        isJumpedToSettings = false;
    }

    /**
     * 针对Android 5.0以上设置系统 UI样式
     */
    protected void setupSystemUi() {
        // Lays the content out behind transparent status and navigation bars; below Lollipop
        // nothing is changed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 子类实现
     */
    protected void initExtraViews() {
    }

    @Override
    protected void onDestroy() {
        isProgressRunning = false;
        // Drops every pending runnable on the handler, including the progress loop, the remote
        // wait and the delayed stage-one callback, so none of them runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        StatusBarUtils.setStatusBarDarkIcons(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rebootManager = null;
    }

    /**
     * 当路由器重启成功，此方法被调用
     */
    @Override
    public void onReconnectedSuccess() {
        // Fills the bar to 100% and stops the progress loop. If the user is still in Wi-Fi
        // settings, delivery is deferred to onResume through isPendingResumeReconnect; otherwise
        // stage one is delivered now, or the activity finishes when there is no StageListener.
        logMessage("重启成功");

        progressBar.setProgress(1000);
        progressNumberView.setText("100%");
        isProgressRunning = false;

        RebootManager.getInstance(getApplicationContext()).setRebooting(false);

        if (isJumpedToSettings) {
            isJumpedToSettings = false;
            isPendingResumeReconnect = true;
        } else {
            StageListener stageListener = RebootManager.getInstance(getApplicationContext()).getOperationCallback();
            isReconnectFailed = false;
            if (stageListener != null) {
                stageListener.onStageOne();
            } else {
                finish();
            }
        }

    }

    /**
     * 当路由器重启失败，此方法被调用
     */
    @Override
    public void onReconnectedFail() {
        // Hides the progress UI and stops the loop. It then shows the failure title with the
        // expected SSID, along with buttons to open Wi-Fi settings or close.
        logMessage("重启失败");
        progressBar.setVisibility(View.INVISIBLE);
        progressBg.setVisibility(View.INVISIBLE);
        isProgressRunning = false;
        progressNumberView.setVisibility(View.GONE);
        isReconnectFailed = true;
        showTitleAndSubtitle(getString(R.string.reconnect_failed_tips), ssid, null);
        setJumpButtonVisible(true);
        setCloseButtonVisible(true);
    }

    /**
     * 当当前路由链接状态非期望状态时，此方法被调用
     *
     * @param currentSsid 当前路由链接状态
     * */
    @Override
    public void onReconnectedStatusLostWifi(String currentSsid) {
        // Shows the same failure view as onReconnectedFail, but with the SSID currently joined.
        // isProgressRunning stays set here, so the hidden progress loop keeps reposting.
        logMessage("onReconnectedStatusLostWifi()");
        progressBar.setVisibility(View.INVISIBLE);
        progressBg.setVisibility(View.INVISIBLE);
        progressNumberView.setVisibility(View.GONE);
        isReconnectFailed = true;
        showTitleAndSubtitle(getString(R.string.reconnect_failed_tips), currentSsid, null);
        setJumpButtonVisible(true);
        setCloseButtonVisible(true);
    }

    /**
     * Posts to the main handler, so it can be called from any thread. A null or empty subtitle
     * leaves the title on one line; otherwise the subtitle goes on a second line.
     */
    private void showTitleAndSubtitle(final String title, final String subtitle, final String desc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(subtitle)) {
                    titleView.setText(title);
                } else {
                    titleView.setText(title + "\n" + subtitle);
                }
            }
        });
    }

    /**
     * Posted to the main handler like the title update, so button visibility can be changed from
     * any thread.
     */
    private void setJumpButtonVisible(final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jumpToSettingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setCloseButtonVisible(final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the manager's canStartReconnect check holds or a remote wait is
        // pending. The toast appears only if no failure has been displayed.
        boolean disableBackButton = ((ReconnectDeviceManager.canStartReconnect()
                || (isWaitingRemote)));
        if (disableBackButton) {
            if (!isReconnectFailed) {
                showToast("正在重启,不能退出");
            }
            logMessage("正在重启,不能退出");
            return;
        }
        super.onBackPressed();
    }

    private void logMessage(String message) {
        Log.d(TAG, message);
        // Sends each message to both Logcat and LogUtils.
        LogUtils.debug(TAG, message);
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when that
        // resource does not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {// 通过资源id获取资源对应的尺寸大小
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void finishActivity(boolean fromReboot) {
        finish();
    }

    /**
     * 等待重启时间结束后回调第三阶段
     */
    private void waitForRemoteReconnect() {
        // isWaitingRemote is never cleared afterwards, so back stays blocked. After rebootTimeout
        // ms, which already includes the extra 5000, stage three is delivered, or the activity
        // finishes when there is no StageListener.
        logMessage("waitForReconnectRemoteDevice() 等待 " + rebootTimeout / 1000 + " 后重启");
        isWaitingRemote = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final StageListener stageListener = RebootManager.getInstance(getApplicationContext())
                        .getOperationCallback();
                if (stageListener != null) {
                    stageListener.onStageThree();
                } else {
                    finish();
                }
            }
        }, rebootTimeout);
    }

    protected void showToast(CharSequence msg) {
        // Cancelling the previous toast keeps repeated back presses from queueing several toasts.
        if (toast != null) {
            toast.cancel();
        }
        if (msg != null && getApplicationContext() != null) {
            toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void scheduleTimer(TimerTask task, int delay) {
        // Each call creates a fresh Timer and stores it in the field that cancelTimer clears.
        timer = new Timer();
        timer.schedule(task, delay);
    }

    private void cancelTimer() {
        // Does nothing when no timer is set; otherwise it stops the timer, removes cancelled tasks
        // and clears the field.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onCloseRebootActivity(boolean isSuccess) {
        // Only a successful close finishes the activity; a false value leaves the screen and its
        // progress loop running.
        if (isSuccess) {
            this.finish();
            isProgressRunning = false;
        }
    }

    public static int getScreenWidth(Context context) {
        int width = 0;
        // Returns 0 for a null or non-Activity context, because the metrics are read through the
        // Activity's window manager.
        if (null != context && context instanceof Activity) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        }
        return width;
    }
}
