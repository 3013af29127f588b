/*
 * Runs a background Timer that decides every five seconds which periodic checks to start, and
 * reports their outcomes through EventBus. A tick can request the cloud token status (every fourth
 * tick, in foreground), reload the connected-device list (when visible or manually enabled, in
 * foreground), and check whether an automatic backup is due (when router info exists). The
 * cloudRequesting, deviceRequesting and adRequesting flags stop a request from starting while one
 * of the same kind is in flight; each flag is cleared in that request's callbacks. startPolling
 * replaces any running timer and stopPolling cancels it.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.events.ActiveEvent;
import com.quarinor.zlapp.events.AutoBackupDueEvent;
import com.quarinor.zlapp.events.ClientListEvent;
import com.quarinor.zlapp.events.EmptyEvent;
import com.quarinor.zlapp.events.EnvironmentChangeEvent;
import com.quarinor.zlapp.events.LoginRequiredEvent;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.cloudv1.CloudV1TokenStatus;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.PackageUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  轮询管理器
 */

public class PollingManager {

    private static PollingManager instance;
    private Timer timer;

    private static final long POLL_INTERVAL_MS = 5000; // 每5秒轮询一次

    /**
     * Computed in int arithmetic before widening to long; the largest value, 604,800,000 for a
     * week, fits within int range.
     */
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    private static final long TWO_DAYS_MS = 2 * 24 * 60 * 60 * 1000;
    private static final long ONE_WEEK_MS = 7 * 24 * 60 * 60 * 1000;

    private static final long SLOW_POLL_MS = 20000;
    private static final long NOTIFY_DELAY_MS = 8000; // 延迟8秒通知
    private boolean cloudRequesting = false;
    private boolean adRequesting;
    private boolean deviceRequesting;
    private boolean notifyEnabled = false;
    /**
     * These three labels are compared with the stored backup frequency by exact string equality,
     * so they must match what AppPreferences stores.
     */
    private String dailyOption = "每天一次";
    private String twoDayOption = "两天一次";
    private String weeklyOption = "每周一次";
    /**
     * Counts ticks since the last token-status request; it is reset to 0 on the fourth tick and by
     * stopPolling.
     */
    private int pollTicks = 0;
    private boolean visible = false;
    private boolean manualPolling = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The result callback clears deviceRequesting so a later tick may reload again. It posts the
     * list only if the screen is still marked visible when the result arrives.
     */
    private DeviceListManager deviceListManager = new DeviceListManager(DeviceListManager.Purpose.POLL_REFRESH, new DeviceListManager.DeviceListCallback() {
        @Override
        public void onSuccess(List<Client> devices) {
            deviceRequesting = false;
            if (visible) {
                EventBus.getDefault().post(new ClientListEvent(devices, true));
            }
        }

        @Override
        public void onFailure() {
            deviceRequesting = false;
        }
    });
    private boolean enabled = true;

    public static PollingManager getInstance() {
        if (instance == null) {
            synchronized (PollingManager.class) {
                if (instance == null) {
                    instance = new PollingManager();
                }
            }
        }
        return instance;
    }

    private PollingManager() {
    }

    /**
     * The network ping starts first. Any existing timer is then cancelled so only one schedule
     * runs, and the new one fires immediately and then every 5 seconds.
     */
    public void startPolling(boolean visible) {
        registerAdCallbacks();
        this.visible = visible;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so every check below starts off the main thread.
                boolean inforeground = PackageUtils2.isAppInForeground(ZLApplication.getInstance());

                pollTicks++;
                // 每4次轮询检查一次云端令牌状态
                if (pollTicks >= 4) {
                    // Ticks 1 to 3 only raise the counter, and tick 4 resets it, giving about one
                    // request per 20 seconds. In background the fourth tick is still used up
                    // without a request.
                    pollTicks = 0;
                    if (inforeground)
                        requestDiscovery();
                }
                if (PollingManager.this.visible || manualPolling) {
                    if (inforeground)
                        refreshDevices();
                }
                // Backup reminders are skipped until RouterSession has router info.
                if (RouterSession.getInstance().getRouterInfo() != null) {
                    checkReminder();
                }
            }

        }, 0, POLL_INTERVAL_MS);
    }

    /**
     * Compares the time elapsed since the last backup with the chosen frequency. For example, a
     * daily setting with the last backup 25 hours ago gives 90,000,000 ms, which is above
     * 86,400,000, so AutoBackupDueEvent is posted. It is posted again on every tick while the
     * backup stays overdue.
     */
    private void checkReminder() {
        if (AppPreferences.getInstance().getAutoBackupState() == 10) {
            long lastBackupTime = AppPreferences.getInstance().getAutoBackupTime();
            long currentTimeMillis = System.currentTimeMillis();
            if (AppPreferences.getInstance().getAutoBackupFreq().equals(dailyOption)) {
                if (currentTimeMillis - lastBackupTime > ONE_DAY_MS) {
                    EventBus.getDefault().post(new AutoBackupDueEvent());

                }
            } else if (AppPreferences.getInstance().getAutoBackupFreq().equals(twoDayOption)) {
                if (currentTimeMillis - lastBackupTime > TWO_DAYS_MS) {
                    EventBus.getDefault().post(new AutoBackupDueEvent());

                }
            } else if (AppPreferences.getInstance().getAutoBackupFreq().equals(weeklyOption)) {
                if (currentTimeMillis - lastBackupTime > ONE_WEEK_MS) {
                    EventBus.getDefault().post(new AutoBackupDueEvent());
                }
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void startManualPolling() {
        manualPolling = true;
    }

    public void stopManualPolling() {
        manualPolling = false;
    }

    /**
     * Purging drops cancelled tasks from the timer queue. Resetting pollTicks makes the next
     * startPolling wait four full ticks before its token request; visible and manualPolling keep
     * their values.
     */
    public void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        pollTicks = 0;
    }

    /**
     * Any successful reply posts ActiveEvent(true) before the error code is checked. A failed
     * request starts a network ping instead.
     */
    private void requestDiscovery() {
        if (!cloudRequesting) {
            cloudRequesting = true;
            final String accessToken = AppPreferences.getInstance().getAccessToken();

            CloudApiClient.requestTokenStatus(accessToken, new CloudApiClient.RequestCallback() {
                @Override
                public void onRequestOK(Object obj) {
                    cloudRequesting = false;
                    EventBus.getDefault().post(new ActiveEvent(true));
                    CloudV1TokenStatus tokenStatus = (CloudV1TokenStatus) obj;
                    if (tokenStatus != null) {
                        FileLogger.verbose("disconver!!", tokenStatus.toString() + "========" + accessToken);
                        if ("5".equals(tokenStatus.getError())) {
                            EventBus.getDefault().post(new LoginRequiredEvent());
                        } else if ("26".equals(tokenStatus.getError()) || "30".equals(tokenStatus.getError())) {
                            EventBus.getDefault().post(new EmptyEvent());
                        }
                    }
                }

                @Override
                public void onRequestFail(boolean isCanceled) {
                    cloudRequesting = false;
                    registerAdCallbacks();
                }
            });
        }
    }

    /**
     * Reloads only when RouterSession has Wi-Fi info and no earlier reload is still pending.
     */
    private void refreshDevices() {
        if (RouterSession.getInstance().getWifiInfo() != null) {
            if (!deviceRequesting) {
                deviceRequesting = true;
                deviceListManager.load();
            }
        }
    }

    /**
     * Both onProgress and onFinish clear adRequesting, so a later call can ping again. onProgress
     * posts ActiveEvent(true). onFinish posts ActiveEvent(false) and, in remote-access-only mode
     * with notifications enabled, posts EnvironmentChangeEvent 8 seconds later on the main thread.
     */
    private void registerAdCallbacks() {
        if (!adRequesting) {
            adRequesting = true;
            NetworkPinger.getInstance().ping(new ThreeStepCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress() {
                    adRequesting = false;
                    EventBus.getDefault().post(new ActiveEvent(true));
                }

                @Override
                public void onFinish() {
                    adRequesting = false;
                    if (RouterSession.getInstance().isRemoteAccessOnly() && notifyEnabled) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EnvironmentChangeEvent());
                            }
                        }, NOTIFY_DELAY_MS);
                    }
                    EventBus.getDefault().post(new ActiveEvent(false));
                }
            });
        }
    }

    public void setNotifyEnabled(boolean notify) {
        notifyEnabled = notify;
    }
}
