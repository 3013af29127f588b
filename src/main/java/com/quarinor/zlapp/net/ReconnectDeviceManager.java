/*
 * Runs a state machine that follows a router through a reboot or reset and reports whether the
 * phone gets back onto that router's Wi-Fi. A run starts from STATUS_INIT with
 * enterWaitForShutdown or enterWaitFixedTime. After that it is driven by Wi-Fi state events from
 * WifiNetworkManager and by one-shot Timer tasks whose handlers are posted to the main looper. If
 * the phone does not come back by itself, enterLostWifiConnection tries to connect using the
 * configured mode, shows a connect tip, and schedules a 150-second failure. Every path ends in
 * finishWithSuccess or finishWithFailure, which cancel the timers and pending posts, unregister
 * the listener and clear the listener and context. The status and fallback SSID are static, so all
 * instances share them.
 */
package com.quarinor.zlapp.net;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.WifiUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重启或者重置路由器后状态管理
 *
 * <p>手机连回所管理的路由器提供的 Wi-Fi 时回调 {@link ReconnectListener#onConnectSuccess()}。
 */
public class ReconnectDeviceManager implements NetworkListener {
    /**
     * 最短重启时间
     */
    public static final long MIN_REBOOT_DURATION_MS = 5 * 1000;

    /**
     * 默认重启时间
     */
    public static final long DEFAULT_REBOOT_TIMEOUT_MS = 60 * 1000;

    /**
     * 重启最大等待时间
     */
    public static final int MAX_RECONNECT_WAIT_MS = 150 * 1000;

    public static final long DEFAULT_WAIT_TIMEOUT_MS = 60 * 1000;

    /**
     * 重置路由器后，延迟重新连接的时间
     */
    public static final long RETRY_OPEN_AP_DELAY_MS = 20 * 1000;

    /**
     * 此时手机肯定已经处于掉 Wi-Fi 的状态，此时缺省提示连接原来的路由器 Wi-Fi
     */
    public static final long LOST_WIFI_TIP_DELAY_MS = 30 * 1000;

    /**
     * Timer-scheduled callbacks run on a Timer thread; showConnectTip and TimeoutTimerTask move
     * listener work onto the main looper.
     */
    public static final long SHOW_TIP_DELAY_MS = 25 * 1000;

    /**
     * 按 SSID 重新连接
     */
    public static final int CONFIG_TYPE_SSID_ONLY = 1;

    /**
     * 按 SSID 和密码重新连接
     */
    public static final int CONFIG_TYPE_SSID_SECURITY = 2;

    /**
     * 按 BSSID 连接开放热点
     */
    public static final int CONFIG_TYPE_BSSID_OPEN = 3;

    /**
     * STATUS_FAIL and STATUS_OK are held only while the listener callback runs inside
     * finishWithFailure or finishWithSuccess. resetState then puts the status back to STATUS_INIT.
     */
    private static final int STATUS_INIT = 0;

    private static final int STATUS_WAIT_FOR_SHUTDOWN = 1;

    private static final int STATUS_REBOOT = 2;

    private static final int STATUS_LOST_WIFI_CONNECTION = 3;

    private static final int STATUS_FAIL = 4;

    private static final int STATUS_OK = 5;

    private static final int STATUS_WAIT_FIXED_TIME = 6;

    private static final String TAG = "ReconnectDeviceManager";

    private WifiNetworkManager connectionMonitor;

    private ReconnectListener listener;

    private Context context;

    private Timer rebootTimer;
    private Timer lostWifiTimer;
    /**
     * This is static, so it is shared by every instance and read by the static isReconnecting and
     * isActive. Each constructor call resets it to STATUS_INIT, which also resets a run already in
     * progress on another instance.
     */
    private static int status = STATUS_INIT;

    /**
     * Counts as a match in isConnectedToSameAp and is the tip SSID after a failed open-network
     * connect. The constructor clears it to "", so setFallbackSsid must be called after
     * construction to take effect.
     */
    private static String fallbackSsid;
    /**
     * waitStartTime and lastStepTime use SystemClock.uptimeMillis, while rebootStartTime and
     * reconnectTime use System.currentTimeMillis. Compare values only with values from the same
     * clock.
     */
    private long waitStartTime;

    private long lastStepTime;

    private boolean autoReconnect;
    private long rebootTime;
    private int wifiConfigType;
    private String targetBssid;
    private String targetSsid;
    private boolean securityIsOpen;
    private String securityPwd;
    /**
     * Set only in enterReboot. On the fixed-time path it stays 0, so the 5-second check in
     * onStateChanged always passes there.
     */
    private long rebootStartTime;

    private long reconnectTime;

    /**
     * Holds timeout handlers and the 150-second failure post. resetState clears it with
     * removeCallbacksAndMessages.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Incremented by each start*Timer call and passed to TimeoutTimerTask. There it only tags the
     * log line, so each firing can be matched to the timer start that created it.
     */
    private int timeoutSeq = 0;

    public ReconnectDeviceManager(Context context, ReconnectListener listener, boolean autoReconnect,
            long rebootTime, int wifiConfigType, String targetBssid, String targetSsid, boolean securityIsOpen,
            String securityPwd) {
        this.context = context;
        this.listener = listener;
        // Clears the static fallback SSID and, further down, the static status, so each new
        // instance starts from a fresh shared state.
        fallbackSsid = "";

        this.autoReconnect = autoReconnect;
        this.rebootTime = rebootTime;
        this.wifiConfigType = wifiConfigType;
        this.targetBssid = targetBssid;
        this.targetSsid = targetSsid;
        this.securityIsOpen = securityIsOpen;
        this.securityPwd = securityPwd;

        status = STATUS_INIT;
        // Only stored here; registration with addStateListener happens when a run starts.
        connectionMonitor = WifiNetworkManager.getInstance();

        logLong("rebootTime", rebootTime);
        logInt("wifiConfigType", wifiConfigType);
        logString("targetBSSID", targetBssid);
        logString("targetSSID", targetSsid);
        logBoolean("securityIsOpen", securityIsOpen);
        // 密码不写入日志
        logString("securityPwd", TextUtils.isEmpty(securityPwd) ? securityPwd : "******");
    }

    /**
     * The log helpers write at error level for every value, so the output appears under default
     * log filters.
     */
    private static void logInt(String tag, int value) {
        Log.e(TAG, tag + " = " + value);
    }

    private static void logLong(String tag, long value) {
        Log.e(TAG, tag + " = " + value);
    }

    /**
     * Null is logged as an empty value. The password line in the constructor relies on this: a
     * null or empty password shows as blank, and any other password shows as asterisks.
     */
    private static void logString(String tag, String value) {
        if (value == null) {
            value = "";
        }

        Log.e(TAG, tag + " = " + value);
    }

    private static void logBoolean(String tag, boolean value) {
        Log.e(TAG, tag + " = " + value);
    }

    /**
     * Unlike the other helpers, also writes to the file log, so state transitions persist beyond
     * logcat.
     */
    private static void logDebug(String message) {
        Log.e(TAG, message);
        FileLogger.verbose(TAG, message);
    }

    /**
     * True only during the waiting phases of a run. STATUS_INIT, STATUS_OK and STATUS_FAIL all
     * return false.
     */
    public static boolean isReconnecting() {
        switch (status) {
            case STATUS_WAIT_FOR_SHUTDOWN:
            case STATUS_REBOOT:
            case STATUS_LOST_WIFI_CONNECTION:
            case STATUS_WAIT_FIXED_TIME:
                return true;
            default:
                return false;
        }
    }

    /**
     * Also true in STATUS_INIT, so it returns true before any run and after a run resets. It is
     * false only while a finish callback runs.
     */
    public static boolean isActive() {
        switch (status) {
            case STATUS_INIT:
            case STATUS_WAIT_FOR_SHUTDOWN:
            case STATUS_REBOOT:
            case STATUS_LOST_WIFI_CONNECTION:
            case STATUS_WAIT_FIXED_TIME:
                return true;
            default:
                return false;
        }
    }

    public static void setFallbackSsid(String fallbackSsid) {
        ReconnectDeviceManager.fallbackSsid = fallbackSsid;
    }

    /**
     * 开始进入等待断开状态
     */
    public void enterWaitForShutdown() {
        logDebug("enterWaitForShutdown()");

        // Only one run can start from STATUS_INIT. Calling this again during a run, or calling
        // both entry methods, has no effect.
        if (status != STATUS_INIT) {
            logDebug("status != STATUS_INIT, return");
            return;
        }

        status = STATUS_WAIT_FOR_SHUTDOWN;
        waitStartTime = SystemClock.uptimeMillis();
        lastStepTime = waitStartTime;
        // The state listener is registered here so that onStateChanged can detect the drop that
        // signals the reboot.
        connectionMonitor.addStateListener(this);

        // If no disconnect arrives within rebootTime, onWaitForShutdownTimeout decides the
        // outcome.
        startWaitForShutdownTimer(rebootTime);
    }

    private void onWaitForShutdownTimeout() {
        if (status != STATUS_WAIT_FOR_SHUTDOWN) {
            return;
        }

        logDebug("onWaitForShutdownTimeout()");

        // Both outcomes log that the router did not reboot: still being on the target network
        // counts as success, and anything else counts as failure.
        if (isConnectedToSameAp()) {
            finishWithSuccess("路由器没有重启");
        } else {
            finishWithFailure("路由器没有重启");
        }
    }


    public void enterWaitFixedTime() {
        logDebug("enterWaitFixedTime()");

        if (status != STATUS_INIT) {
            logDebug("status != STATUS_INIT, return");
            return;
        }

        // Unlike enterWaitForShutdown, no state listener is registered and lastStepTime is not
        // set. So Wi-Fi events are ignored during the wait, and the first logElapsedTime measures
        // from device uptime.
        status = STATUS_WAIT_FIXED_TIME;
        startWaitFixedTimeTimer(rebootTime);
    }


    private void onWaitFixedTimeTimeout() {
        if (status != STATUS_WAIT_FIXED_TIME) {
            return;
        }

        logDebug("onWaitFixedTimeTimeout()");

        // Registered only now, so that once the run moves to STATUS_LOST_WIFI_CONNECTION,
        // CONNECTED events can end it with success.
        connectionMonitor.addStateListener(this);

        if (isConnectedToSameAp()) {
            logDebug("onWaitFixedTimeTimeout() 连接回原来的SSID = " + targetSsid);

            finishWithSuccess("重启成功");
        } else {
            enterLostWifiConnection();
        }
    }

    @Override
    public void onStateChanged(NetworkInfo.DetailedState state) {
        logStatus(state);

        // Events are acted on only in the three listening states. STATUS_INIT and
        // STATUS_WAIT_FIXED_TIME ignore them.
        switch (status) {
            case STATUS_WAIT_FOR_SHUTDOWN:
                switch (state) {
                    case DISCONNECTING:
                        enterReboot();
                        break;
                    case DISCONNECTED:
                        enterReboot();
                        break;
                    // Connecting to a different network also means the phone has left the router,
                    // so it counts as the start of the reboot just like a disconnect.
                    case CONNECTED:
                        if (!isConnectedToSameAp()) {
                            enterReboot();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATUS_REBOOT:
                switch (state) {
                    case CONNECTED:
                        reconnectTime = System.currentTimeMillis();
                        FileLogger.verbose("STATUS_REBOOT startRebootTime", rebootStartTime + "");
                        FileLogger.verbose("STATUS_REBOOT reconnectTime", reconnectTime + "");
                        FileLogger.verbose("STATUS_REBOOT reconnectTime - startRebootTime", (reconnectTime - rebootStartTime) + "");
                        // Reconnections within 5 seconds of the drop are ignored. For example, a
                        // drop at t=0 followed by CONNECTED at 3,000 ms gives 3,000 < 5,000, so
                        // the run keeps waiting for a later event or the reboot timer.
                        if (reconnectTime - rebootStartTime >= MIN_REBOOT_DURATION_MS) {
                            if (isConnectedToSameAp()) {
                                logDebug(String.format("lastSSID = %s", targetSsid));
                                finishWithSuccess("手机自动连接回路由器");
                            } else {
                                // Roaming to another network is only logged; the reboot timer
                                // still decides what happens next.
                                logDebug("手机漂移到另外的热点 " + currentSsid());
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATUS_LOST_WIFI_CONNECTION:
                switch (state) {
                    case CONNECTED:
                        reconnectTime = System.currentTimeMillis();
                        FileLogger.verbose("STATUS_LOST_WIFI_CONNECTION startRebootTime", rebootStartTime + "");
                        FileLogger.verbose("STATUS_LOST_WIFI_CONNECTION reconnectTime", reconnectTime + "");
                        FileLogger.verbose("STATUS_LOST_WIFI_CONNECTION reconnectTime - startRebootTime", (reconnectTime - rebootStartTime) + "");
                        // Being on another network does not fail the run. For SSID modes the tip
                        // is shown after 12 more seconds on the shared timer; for the open-BSSID
                        // mode it is shown at once.
                        if (reconnectTime - rebootStartTime >= MIN_REBOOT_DURATION_MS) {
                            if (isConnectedToSameAp()) {
                                finishWithSuccess("重启成功");
                            } else if (wifiConfigType != CONFIG_TYPE_BSSID_OPEN) {
                                // 再等12秒还是没有连接，直接显示跳转
                                startTimerTask(new TimerTask() {
                                    @Override
                                    public void run() {
                                        showConnectTip(targetSsid);
                                    }
                                }, 12000);

                            } else {
                                logDebug("连接失败，未有等待12秒，直接显示跳转");
                                showConnectTip(targetSsid);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionError(String errorMsg) {
        Log.i(TAG, "on Wi-Fi status connect error | " + errorMsg);
    }

    /**
     * 进入重启状态
     */
    private void enterReboot() {
        // Guards against repeated DISCONNECTING and DISCONNECTED events: only the first one moves
        // the run to STATUS_REBOOT.
        if (status != STATUS_WAIT_FOR_SHUTDOWN) {
            logDebug("status != STATUS_WAIT_FOR_SHUTDOWN, return");
            return;
        }

        rebootStartTime = System.currentTimeMillis();
        status = STATUS_REBOOT;
        // Cancels the wait-for-shutdown timeout so it cannot fire after the state change.
        // startRebootTimer would also replace it through startTimerTask.
        stopTimerTask();
        logDebug("enterReboot()");
        logDebug("Wi-Fi 断开, 等待重启");
        logElapsedTime("Wi-Fi 断开, 等待重启");

        startRebootTimer(rebootTime);
    }

    /**
     * Reached when no qualifying CONNECTED event ended the run within rebootTime after the drop.
     */
    private void onRebootTimeout() {
        if (status != STATUS_REBOOT) {
            return;
        }

        logDebug("onRebootTimeout()");

        if (isConnectedToSameAp()) {
            logDebug(String.format("lastSSID = %s", targetSsid));
            finishWithSuccess("重启成功");
        } else {
            enterLostWifiConnection();
        }
    }

    /**
     * 进入掉 Wi-Fi 状态
     */
    private void enterLostWifiConnection() {
        // Reached from onRebootTimeout or onWaitFixedTimeTimeout.
        logDebug("enterLostWifiConnection()");

        // This separate timer shows a tip 30 seconds later: the target SSID for the two SSID
        // modes, an empty SSID otherwise. It is cancelled only by stopLostWifiTimerTask in the
        // finish methods, and it is scheduled before the status check below.
        startLostWifiTimerTask(new TimerTask() {
            @Override
            public void run() {
                switch (wifiConfigType) {
                    case CONFIG_TYPE_SSID_ONLY:
                        showConnectTip(targetSsid);
                        break;
                    case CONFIG_TYPE_SSID_SECURITY:
                        showConnectTip(targetSsid);
                        break;
                    case CONFIG_TYPE_BSSID_OPEN:
                        showConnectTip("");
                        break;
                    default:
                        showConnectTip("");
                        break;
                }


            }
        }, LOST_WIFI_TIP_DELAY_MS);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only the reboot and fixed-time states may move on. Any other status returns before the
        // status change, the failure post and the connect attempt.
        if (!((status == STATUS_REBOOT) || (status == STATUS_WAIT_FIXED_TIME))) {
            logDebug("status != STATUS_REBOOT && status != STATUS_WAIT_FIXED_TIME");
            return;
        }

        status = STATUS_LOST_WIFI_CONNECTION;
        // Overall deadline of 150 seconds. It is dropped by resetState if the run finishes first,
        // and the check inside skips it if the status has moved on.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_LOST_WIFI_CONNECTION && listener != null) {
                    finishWithFailure("重新连接超时");
                }
            }
        }, MAX_RECONNECT_WAIT_MS);

        int connectResult;

        // A nonzero result from the WifiUtils connect calls is treated as failure and shows the
        // tip. A zero result waits for a CONNECTED event.
        switch (wifiConfigType) {
            case CONFIG_TYPE_SSID_ONLY:
                connectResult = WifiUtils.connectToSsid(context, wifiManager, targetSsid);
                if (connectResult != 0) {
                    showConnectTip(targetSsid);
                }
                break;
            case CONFIG_TYPE_SSID_SECURITY:
                connectResult = WifiUtils.connectWithPassword(context, wifiManager, targetBssid, targetSsid,
                        securityIsOpen, securityPwd);
                if (connectResult != 0) {
                    showConnectTip(targetSsid);
                }
                break;
            case CONFIG_TYPE_BSSID_OPEN:
                connectResult = WifiUtils.connectOpenNetworkByBssid(context, wifiManager, targetBssid);
                // A result of 6 leads to a delayed tip rather than an immediate one: after 20
                // seconds, onRestoreFactoryLostWifi shows the fallback SSID or an empty one.
                if (connectResult == 6) {
                    logDebug("connectOpenAPByBssid failed");
                    startTimerTask(new TimerTask() {
                        @Override
                        public void run() {
                            onRestoreFactoryLostWifi();
                        }
                    }, RETRY_OPEN_AP_DELAY_MS);
                } else {
                    // For any other first result, the connect is called again, and a nonzero
                    // second result shows the fallback SSID if one is set, or else an empty SSID.
                    connectResult = WifiUtils.connectOpenNetworkByBssid(context, wifiManager, targetBssid);
                    if (connectResult != 0) {
                        if (!TextUtils.isEmpty(fallbackSsid)) {
                            showConnectTip(fallbackSsid);
                        } else {
                            showConnectTip("");
                        }
                    }
                }
                break;
            default:
                logDebug("wifiConfigType is unkown: " + wifiConfigType);
                break;
        }


    }

    /**
     * 直接显示连接
     * @param ssid 要连接的 SSID
     */
    private void showConnectTip(final String ssid) {
        // Can be called from Timer threads, so the listener call is posted to the main looper. The
        // null check covers a post that runs after resetState has cleared the listener.
        logDebug("lostWifiCnnShowConnectTip()");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShowConnectTip(ssid);
                }
            }
        });
    }

    /**
     * Runs on the Timer thread; showConnectTip moves the listener call to the main thread.
     */
    private void onRestoreFactoryLostWifi() {
        logDebug("lostWifiInfoWhenRestoreFactorySettings");

        if (!TextUtils.isEmpty(fallbackSsid)) {
            showConnectTip(fallbackSsid);
        } else {
            showConnectTip("");
        }
    }

    /**
     * Unlike showConnectTip, calls the listener directly on the current thread with no null check.
     */
    private void showConnectingTip() {
        logDebug("lostWifiCnnShowConnecting()");
        listener.onConnecting();
    }

    /**
     * 重启状态失败
     *
     * @param reason 失败原因，只用来打印在日志上
     */
    private void finishWithFailure(String reason) {
        // The status is set before the callback so that, during onConnectFail, isReconnecting and
        // isActive both return false.
        status = STATUS_FAIL;
        logElapsedTime("总共");
        // Both timers are stopped before the listener is called, so no tip or timeout task can
        // fire after the result is reported.
        stopTimerTask();
        stopLostWifiTimerTask();

        listener.onConnectFail();

        logDebug(reason);

        resetState();
    }

    /**
     * 重启状态成功
     *
     * @param reason 成功原因，只用来打印在日志上
     */
    private void finishWithSuccess(String reason) {
        // finishWithSuccess mirrors finishWithFailure and ends in the same resetState.
        status = STATUS_OK;
        logElapsedTime("从 Wi-Fi 断开到重新连接");
        stopTimerTask();
        stopLostWifiTimerTask();

        listener.onConnectSuccess();

        logDebug(reason);

        resetState();
    }

    /**
     * Ends the run. Status returns to STATUS_INIT, pending main-thread posts are removed, events
     * stop, and listener and context become null, so any later code path that uses them finds them
     * cleared.
     */
    private void resetState() {
        status = STATUS_INIT;
        mainHandler.removeCallbacksAndMessages(null);
        connectionMonitor.removeStateListener(this);
        listener = null;
        context = null;
    }

    /**
     * 打印距离上一次打印的时间消耗
     *
     * @param stepName 动作名称
     */
    private void logElapsedTime(String stepName) {
        // Measures from the previous step and then moves the mark forward. For example,
        // lastStepTime 100,000 and now 112,500 logs "12 秒", because the division truncates.
        long elapsed = SystemClock.uptimeMillis() - lastStepTime;
        lastStepTime = SystemClock.uptimeMillis();
        logDebug(stepName + " : " + (elapsed / 1000) + " 秒");
    }

    /**
     * 获取 当前Wi-Fi Ssid
     *
     * @return 当前Wi-Fi Ssid
     */
    private String currentSsid() {
        return WifiUtils.getCurrentSsid(context);
    }

    /**
     * Returns true when Wi-Fi is connected and any one of three matches holds: the BSSID equals
     * targetBssid, the SSID equals targetSsid, or the SSID equals the static fallback SSID.
     */
    private boolean isConnectedToSameAp() {
        boolean result = false;
        if (!WifiUtils.isWifiConnected(context)) {
            logDebug("hasConnectedToSameAP() Wi-Fi is not connected");
        } else {
            String currentBssid = WifiUtils.getCurrentBssid(context);
            String currentSsid = WifiUtils.getCurrentSsid(context);
            logDebug("hasConnectedToSameAP()");
            logString("targetBSSID", targetBssid);
            logString("currentBSSID", currentBssid);
            logString("targetSSID", targetSsid);
            logString("currentSSID", currentSsid);
            // equals is called on targetBssid, targetSsid and fallbackSsid, so all three must be
            // non-null when Wi-Fi is connected.
            if (targetBssid.equals(currentBssid) || targetSsid.equals(currentSsid) ||
                    fallbackSsid.equals(currentSsid)) {
                result = true;
            }
        }
        return result;
    }

    private void logStatus(NetworkInfo.DetailedState state) {
        String statusName;

        // STATUS_WAIT_FIXED_TIME has no case here and is logged as "default".
        switch (status) {
            case STATUS_INIT:
                statusName = "STATUS_INIT";
                break;
            case STATUS_WAIT_FOR_SHUTDOWN:
                statusName = "STATUS_WAIT_FOR_SHUTDOWN";
                break;
            case STATUS_REBOOT:
                statusName = "STATUS_REBOOT";
                break;
            case STATUS_LOST_WIFI_CONNECTION:
                statusName = "STATUS_LOST_WIFI_CONNECTION";
                break;
            case STATUS_FAIL:
                statusName = "STATUS_FAIL";
                break;
            case STATUS_OK:
                statusName = "STATUS_OK";
                break;
            default:
                statusName = "default";
                break;
        }

        logDebug(String.format("状态 = %s | Wi-Fi = %s", statusName, WifiUtils.detailedStateName(state)));
    }

    /**
     * Each of the three start*Timer methods wraps its handler in a TimeoutTimerTask. The handler
     * therefore runs on the main looper and checks the status itself, so a stale firing does
     * nothing.
     */
    private void startWaitForShutdownTimer(long timeoutMillis) {
        ++timeoutSeq;
        startTimerTask(new TimeoutTimerTask(timeoutSeq, new Runnable() {
            @Override
            public void run() {
                logDebug("startTimerTaskWaitForShutdown.run()");
                onWaitForShutdownTimeout();
            }
        }), timeoutMillis);
    }

    private void startRebootTimer(long timeoutMillis) {
        ++timeoutSeq;
        startTimerTask(new TimeoutTimerTask(timeoutSeq, new Runnable() {
            @Override
            public void run() {
                logDebug("startTimerTaskReboot.run()");
                onRebootTimeout();
            }
        }), timeoutMillis);
    }

    private void startWaitFixedTimeTimer(long timeoutMillis) {
        ++timeoutSeq;
        startTimerTask(new TimeoutTimerTask(timeoutSeq, new Runnable() {
            @Override
            public void run() {
                logDebug("startTimerTaskWaitFixedTime.run()");
                onWaitFixedTimeTimeout();
            }
        }), timeoutMillis);
    }

    /**
     * rebootTimer holds one task at a time: starting a task cancels whatever was pending,
     * including another timeout or the 12-second tip.
     */
    private void startTimerTask(TimerTask task, long delayMillis) {
        stopTimerTask();
        logDebug("startTimerTask()");

        rebootTimer = new Timer();
        rebootTimer.schedule(task, delayMillis);
    }

    /**
     * cancel discards the Timer and its thread; the field is nulled so the next start creates a
     * fresh Timer.
     */
    private void stopTimerTask() {
        logDebug("stopTimerTask()");

        if (rebootTimer != null) {
            rebootTimer.cancel();
            rebootTimer.purge();
            rebootTimer = null;
        }
    }

    /**
     * lostWifiTimer follows the same one-task rule as rebootTimer but is separate, so the
     * 30-second lost-Wi-Fi tip survives the shared timer being replaced.
     */
    private void startLostWifiTimerTask(TimerTask task, long delayMillis) {
        stopLostWifiTimerTask();
        logDebug("startLostWifiTimerTask()");

        lostWifiTimer = new Timer();
        lostWifiTimer.schedule(task, delayMillis);
    }

    private void stopLostWifiTimerTask() {
        logDebug("stopLostWifiTimerTask()");

        if (lostWifiTimer != null) {
            lostWifiTimer.cancel();
            lostWifiTimer.purge();
            lostWifiTimer = null;
        }
    }


    /**
     * onShowConnectTip is always delivered on the main looper and may receive an empty SSID.
     * onConnectSuccess and onConnectFail are called on the thread that finished the run.
     */
    public interface ReconnectListener {
        /**
         * 显示连接提示
         *
         * @param ssid 要连接的 SSID
         */
        void onShowConnectTip(String ssid);

        /**
         * 重新连接成功
         */
        void onConnectSuccess();

        /**
         * 连接失败
         */
        void onConnectFail();

        /**
         * SSID连接中
         */
        void onConnecting();
    }

    /**
     * Moves a timeout from the Timer thread to the main looper, so timeout handlers run on the
     * same thread as the finish methods.
     */
    private class TimeoutTimerTask extends TimerTask {
        private int sequence;
        private Runnable task;

        public TimeoutTimerTask(int seq, Runnable task) {
            sequence = seq;
            this.task = task;
        }

        @Override
        public void run() {
            logDebug("TimeoutTimerTask.run() seq = " + sequence);

            // Because the handler is posted to mainHandler, a firing that is still queued when
            // resetState runs is removed before it executes.
            mainHandler.post(task);
        }
    }
}
