/*
 * Shows a waiting page while the router restarts after a settings change, then reconnects to it
 * either over local Wi‑Fi or through the remote-access path. Callers use one of the static
 * launchers. Each launcher picks a wait time and a Wi‑Fi config type (1 from the same-config
 * launchers, 2 from the different-config ones, 3 from the unknown-SSID one) and packs them as
 * intent extras. onCreate reads the extras back and builds a ReconnectDeviceManager, then either
 * lets the manager drive the local wait or starts its own remote timer. The local path reports
 * back through the ReconnectListener callbacks. The remote path waits, exchanges
 * RequestReconnectEvent and ReconnectResultEvent over EventBus, and retries through
 * DeviceReconnector up to three times; all view helpers post their changes to a main-looper
 * Handler.
 */
package com.quarinor.zlapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ExtenderRebootEvent;
import com.quarinor.zlapp.events.RequestReconnectEvent;
import com.quarinor.zlapp.events.ReconnectResultEvent;
import com.quarinor.zlapp.events.RebootFinishEvent;
import com.quarinor.zlapp.events.ThemeColorEvent;
import com.quarinor.zlapp.control.callback.ReconnectCallback;
import com.quarinor.zlapp.control.DeviceReconnector;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.ReconnectDeviceManager;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.utils.FileLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 重启的页面
 */
public class ReconnectActivity extends BaseActivity implements ReconnectDeviceManager.ReconnectListener {

    /**
     * View references are bound in onCreate only after argument validation; the early returns
     * there leave them null, so nothing may touch them before that point.
     */
    private TextView closeText, titleText, title2Text;
    private View contentLayout, contentLayout2, contentLayout3;
    private TextView contentText, contentLineLeft, contentText2, contentText3;
    private TextView tipText;
    private ProgressBar progressBar;
    private Button jumpButton, finishButton;

    /**
     * Bound to the main looper so the show* helpers work from any calling thread; it also holds
     * the delayed remote-wait and retry tasks, which onDestroy clears with
     * removeCallbacksAndMessages(null).
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 重启监控者
     */
    private ReconnectDeviceManager rebootMonitor;
    /**
     * 操作名
     */
    private String operationName;
    /**
     * 是否是云端操作
     */
    private boolean remoteControlOnly;
    /**
     * Extra keys shared by startReconnectActivity, which writes them, and onCreate, which reads
     * them; changing a key on one side only makes onCreate silently fall back to its defaults.
     */
    private static final String INTENT_KEY_OPERATION_NAME = "INTENT_KEY_OPERATION_NAME";
    private static final String INTENT_KEY_IS_REMOTE_CONTROL_ONLY = "INTENT_KEY_IS_REMOTE_CONTROL_ONLY";
    //是否强制等待时间
    private static final String INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME = "INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME";
    //等待重启的时间
    private static final String INTENT_KEY_REBOOT_TIMEOUT = "INTENT_KEY_REBOOT_TIMEOUT";
    //wifi 配置的类型
    private static final String INTENT_KEY_WIFI_CONFIG_TYPE = "INTENT_KEY_WIFI_CONFIG_TYPE";
    //bssid
    private static final String INTENT_KEY_BSSID = "INTENT_KEY_BSSID";
    //ssid
    private static final String INTENT_KEY_SSID = "INTENT_KEY_SSID";
    //是否开启加密
    private static final String INTENT_KEY_SECURITY_ISOPEN = "INTENT_KEY_SECURITY_ISOPEN";
    //加密码串
    private static final String INTENT_KEY_SECURITY_PWD = "INTENT_KEY_SECURITY_PWD";
    /**
     * Copied from the intent in onCreate and handed unchanged to ReconnectDeviceManager, except
     * rebootTimeout, which afterwards grows by 25 s in remote-only mode.
     */
    private boolean forceWaitRebootTime;
    private long rebootTimeout;
    private int wifiConfigType;
    private String bssid;
    private String ssid;
    private boolean securityOpen;
    private String securityPassword;

    /**
     * Default wait is 60 s, raised to 150 s when the cached router model is K3 (case-insensitive);
     * with no cached router info the 60 s default is used, and both branches make the same call.
     */
    public static void reconnectSameWifiConfig(Context context, String operationName) {
        long longRebootTime = 60 * 1000;
        SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
        if (info != null) {
            if ("K3".equalsIgnoreCase(info.getMODEL())) {
                longRebootTime = 150 * 1000;
            }
            reconnectSameWifiConfig(context, operationName, longRebootTime);
        } else {
            reconnectSameWifiConfig(context, operationName, longRebootTime);
        }
    }

    /**
     * Type 1 reconnect to the network the phone is on now: the current SSID and BSSID are captured
     * before the router goes down, security is passed as open with no password, and the fixed-time
     * wait is not forced.
     */
    public static void reconnectSameWifiConfig(Context context, String operationName, long rebootTimeout) {
        // Only the same-config path takes remote-only mode from RouterSession.
        boolean remoteControlOnly = RouterSession.getInstance().isRemoteAccessOnly();
        String ssid = WifiUtils.getCurrentSsid(context);
        startReconnectActivity(context, operationName, rebootTimeout, false,
                1, WifiUtils.getCurrentBssid(context), ssid, true, null, remoteControlOnly);
    }

    /**
     * Type 2 with a fixed 20 s wait; the new SSID and security settings travel in the intent,
     * while the BSSID is the one the phone is on now.
     */
    public static void reconnectDifferentWifiConfig(Context context, String operationName, String ssid,
                                                    boolean securityOpen, String securityPassword) {
        startReconnectActivity(context, operationName, 20 * 1000, false,
                2, WifiUtils.getCurrentBssid(context), ssid, securityOpen, securityPassword, false);
    }

    /**
     * Same as the overload above, except that the caller chooses the wait in milliseconds.
     */
    public static void reconnectDifferentWifiConfig(Context context, String operationName, long rebootTimeout,
                                                    String ssid, boolean securityOpen, String securityPassword) {
        startReconnectActivity(context, operationName, rebootTimeout, false,
                2, WifiUtils.getCurrentBssid(context), ssid, securityOpen, securityPassword, false);
    }

    /**
     * Type 3, for when the SSID after restart is not known: waits 90 s, or 180 s for a K3 model,
     * and passes a null SSID, which startReconnectActivity does not store for this type anyway.
     */
    public static void reconnectDifferentWifiConfigUnkownSSID(Context context, String operationName) {
        String bssid = WifiUtils.getCurrentBssid(context);
        int rebootTime = 90;
        SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
        if (info != null) {
            if ("K3".equalsIgnoreCase(info.getMODEL())) {
                rebootTime = 180;
            }
            startReconnectActivity(context, operationName, rebootTime * 1000, false,
                    3, bssid, null, true, null, false);
        } else {
            startReconnectActivity(context, operationName, rebootTime * 1000, false,
                    3, bssid, null, true, null, false);
        }
    }

    /**
     * Type 1 with forceWaitRebootTime set, so in local mode onCreate takes the enterWaitFixedTime
     * path; the int timeout is widened to long, and remote-only mode comes from RouterSession.
     */
    public static void waitFixTimeAndReconnect(Context context, String operationName,
                                               String ssid, String bssid, int rebootTimeout) {
        startReconnectActivity(context, operationName, rebootTimeout, true,
                1, bssid, ssid, true, null, RouterSession.getInstance().isRemoteAccessOnly());
    }

    /**
     * Shows the success toast on the caller's context, then packs the arguments as extras and
     * starts the activity. The SSID is stored only for types 1 and 2, and the security fields only
     * for type 2, so for type 3 onCreate reads its defaults: empty SSID, open security and empty
     * password.
     */
    private static void startReconnectActivity(Context context, String operationName,
                                               long rebootTimeout, boolean forceWaitRebootTime,
                                               int wifiConfigType, String bssid, String ssid,
                                               boolean securityOpen, String securityPassword,
                                               boolean remoteControlOnly) {
        ToastUtils.show(context, operationName + "操作成功,进入重启阶段");
        Intent intent = new Intent(context, ReconnectActivity.class);
        intent.putExtra(INTENT_KEY_OPERATION_NAME, operationName);
        intent.putExtra(INTENT_KEY_IS_REMOTE_CONTROL_ONLY, remoteControlOnly);
        intent.putExtra(INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME, forceWaitRebootTime);
        intent.putExtra(INTENT_KEY_REBOOT_TIMEOUT, rebootTimeout);
        intent.putExtra(INTENT_KEY_WIFI_CONFIG_TYPE, wifiConfigType);
        intent.putExtra(INTENT_KEY_BSSID, bssid);
        switch (wifiConfigType) {
            case 1:
                intent.putExtra(INTENT_KEY_SSID, ssid);
                break;
            case 2:
                intent.putExtra(INTENT_KEY_SSID, ssid);
                intent.putExtra(INTENT_KEY_SECURITY_ISOPEN, securityOpen);
                intent.putExtra(INTENT_KEY_SECURITY_PWD, securityPassword);
                break;
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconnect);
        // Missing extras fall back to the defaults given here; remote-only defaults to true, and
        // the -1 values mark a missing timeout or config type for the check below.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            operationName = b.getString(INTENT_KEY_OPERATION_NAME, "");
            remoteControlOnly = b.getBoolean(INTENT_KEY_IS_REMOTE_CONTROL_ONLY, true);
            forceWaitRebootTime = b.getBoolean(INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME, false);
            rebootTimeout = b.getLong(INTENT_KEY_REBOOT_TIMEOUT, -1);
            wifiConfigType = b.getInt(INTENT_KEY_WIFI_CONFIG_TYPE, -1);
            bssid = b.getString(INTENT_KEY_BSSID, "");
            ssid = b.getString(INTENT_KEY_SSID, "");
            securityOpen = b.getBoolean(INTENT_KEY_SECURITY_ISOPEN, true);
            securityPassword = b.getString(INTENT_KEY_SECURITY_PWD, "");
        } else {
            ToastUtils.show(this, "缺少参数,不能进入RebootActivity");
            finishWithResult(false);
            return;
        }
        // Invalid arguments end the activity with finish() alone, so no result event is posted on
        // this path, unlike the missing-extras case above.
        if (rebootTimeout == -1 || operationName.isEmpty() || wifiConfigType == -1) {
            ToastUtils.show(this, "参数不合法,不能进入RebootActivity");
            finish();
            return;
        }
        closeText = (TextView) findViewById(R.id.firmware_update_close);
        titleText = (TextView) findViewById(R.id.firmware_update_title);
        contentLayout = findViewById(R.id.firmware_update_content_layout);
        contentLayout2 = findViewById(R.id.firmware_update_content_layout2);
        contentLayout3 = findViewById(R.id.firmware_update_content_layout3);
        contentLineLeft = (TextView) findViewById(R.id.firmware_update_content_line_left);
        contentText = (TextView) findViewById(R.id.firmware_update_content);
        contentText2 = (TextView) findViewById(R.id.firmware_update_content2);
        contentText3 = (TextView) findViewById(R.id.firmware_update_content3);
        tipText = (TextView) findViewById(R.id.firmware_update_tip);
        progressBar = (ProgressBar) findViewById(R.id.firmware_update_progress);
        jumpButton = (Button) findViewById(R.id.firmware_update_jump_to_wifisetting);
        finishButton = (Button) findViewById(R.id.firmware_update_finish);
        title2Text = (TextView) findViewById(R.id.firmware_update_title2);

        // Closing gives up on the restart: the theme color is restored, the router session is
        // cleared and a failed result event is posted before finishing.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ThemeColorEvent(getResources().getColor(R.color.theme)));
                RouterSession.getInstance().reset();
                finishWithResult(false);
            }
        });

        // Opens the system Wi‑Fi settings so the user can join the expected network by hand; this
        // activity stays underneath.
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("跳转到系统设置界面");
                final Intent intentPanel = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentPanel);
            }
        });

        //开始执行 重启的一系列动作
        rebootMonitor = new ReconnectDeviceManager(this, this, forceWaitRebootTime,
                rebootTimeout, wifiConfigType, bssid, ssid, securityOpen, securityPassword);
        // The manager was already built with the original timeout, so these extra 25 s only
        // lengthen the remote wait in waitForRemoteReboot; for example, 60000 ms becomes 85000 ms
        // before the first remote attempt.
        if (remoteControlOnly) {
            rebootTimeout += 25 * 1000;
        }
        logDebug("operationName  = " + operationName);
        logDebug("isRemoteControlOnly  = " + remoteControlOnly);
        logDebug("rebootTime:" + rebootTimeout);
        contentLayout2.setVisibility(View.VISIBLE);
        // Cleared here and set to true only by waitForRemoteReboot, so in local mode back press is
        // blocked only while ReconnectDeviceManager.isReconnecting() reports true.
        rebooting = false;
        contentText2.setText(R.string.reboot_tips2);
        // In remote-only mode no enter* method of the manager is called; in local mode the manager
        // drives progress and reports back through the ReconnectListener callbacks.
        if (remoteControlOnly) {
            //远程访问
            waitForRemoteReboot();
            contentText.setText(R.string.remote_reboot_tips1);
        } else {
            // Among the launchers here, only waitFixTimeAndReconnect sets forceWaitRebootTime.
            if (forceWaitRebootTime) {
                rebootMonitor.enterWaitFixedTime();
            } else {
                rebootMonitor.enterWaitForShutdown();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed work, including a remote attempt or retry that has not fired yet;
        // EventBus is unregistered only if a reconnect request is still waiting for its reply.
        mainHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        rebootMonitor = null;
    }

    /**
     * Local-path success: posts a success result event and closes the page.
     */
    @Override
    public void onConnectSuccess() {
        logDebug("重启成功");
        title2Text.setVisibility(View.GONE);
        finishWithResult(true);
    }

    @Override
    public void onConnecting() {
        // Only logged; the screen keeps its current state.
        logDebug("onConnecting()");
    }

    @Override
    public void onConnectFail() {
        // Local-path failure: the failure layout with a Back button is queued on the main handler,
        // then finishWithResult(false) posts the failed event and finishes the activity.
        logDebug("重启失败");
        title2Text.setVisibility(View.GONE);
        showTitle("重启失败");
        showContent("", "", "");
        showTipText(false, null);
        showJumpButton(false);
        showProgress(false);
        showFinishButton(true, "返回");
        showCloseButton(false);
        finishWithResult(false);
    }

    @Override
    public void onShowConnectTip(String ssid) {
        // Used when the phone must rejoin the network by hand. With an empty ssid, the generic tip
        // is shown and showContent hides the SSID row and centers the text, because content2 is
        // empty; otherwise the SSID appears in the second content block. The settings and close
        // buttons become visible, and the activity stays open.
        logDebug("onShowConnectTip()");
        FileLogger.log("Thread: ", "Name:  " + Thread.currentThread().getName()
                + "  ID: " + Thread.currentThread().getId());
        title2Text.setVisibility(View.VISIBLE);
        title2Text.setText(getString(R.string.reconnect_failed_tips1));
        if (TextUtils.isEmpty(ssid)) {
            showContent(getString(R.string.reconnect_failed_tips3), ssid, null);
        } else {
            showContent(getString(R.string.reconnect_failed_tips2), ssid, null);
        }
        showTipText(false, null);
        showProgress(false);
        showJumpButton(true);
        showCloseButton(true);
    }

    public void onReconnedtedStatusConnectting() {
        // Switches the page to its reconnecting state: title and spinner only, with the content
        // blocks, tip, settings button and close button hidden.
        logDebug("onReconnedtedStatusConnectting()");
        title2Text.setVisibility(View.GONE);
        showTitle("连接回原来的路由器");
        showContent("", "", "");
        showTipText(false, null);
        showProgress(true);
        showJumpButton(false);
        showCloseButton(false);
    }

    /**
     * Each show* helper posts its change to mainHandler, so the changes run on the main thread in
     * the order they were requested, whichever thread calls them.
     */
    private void showTitle(final String title) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                titleText.setText(title);
            }
        });
    }

    /**
     * Null and empty strings both count as empty. An empty content2 also hides contentLineLeft and
     * centers contentText; nothing in this method shows that line again or resets the gravity, so
     * the change lasts for the rest of the activity's life.
     */
    private void showContent(final String content, final String content2, final String content3) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(content)) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentText.setText(content);
                }
                if (TextUtils.isEmpty(content2)) {
                    contentLayout2.setVisibility(View.GONE);
                    contentLineLeft.setVisibility(View.GONE);
                    contentText.setGravity(Gravity.CENTER);
                } else {
                    contentLayout2.setVisibility(View.VISIBLE);
                    contentText2.setText(content2);
                }
                if (TextUtils.isEmpty(content3)) {
                    contentLayout3.setVisibility(View.GONE);
                } else {
                    contentLayout3.setVisibility(View.VISIBLE);
                    contentText3.setText(content3);
                }
            }
        });
    }

    private void showTipText(final boolean show, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(text);
                } else {
                    // INVISIBLE rather than GONE, so the tip keeps its space in the layout.
                    tipText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void showProgress(final boolean show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showJumpButton(final boolean show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jumpButton.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showCloseButton(final boolean show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                closeText.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showFinishButton(final boolean show, final String text) {
        // The click listener is set at once on the calling thread, while visibility and label are
        // posted; the button only finishes the activity and posts no result event of its own.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReconnectActivity.this.finish();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishButton.setVisibility(show ? View.VISIBLE : View.GONE);
                finishButton.setText(text);
            }
        });
    }


    /**
     * True while the remote wait and reconnect attempts are running; cleared on remote success or
     * in exitToMain.
     */
    private boolean rebooting = false;

    @Override
    public void onBackPressed() {
        // Back is ignored while either the local manager is reconnecting or a remote restart is
        // pending.
        if (ReconnectDeviceManager.isReconnecting() || rebooting) {
            this.showToast((CharSequence) "正在重启,不能退出");
            logDebug("正在重启,不能退出");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes each message both to logcat and to the file log under the same tag.
     */
    private void logDebug(String msg) {
        Log.d("ReconnectActivity", msg);
        FileLogger.record("ReconnectActivity", msg);
    }

    /**
     * Routes the outcome to one of two events. When operationName equals that one fixed extender
     * name, ExtenderRebootEvent is sent with the config type and the outcome; any other name sends
     * RebootFinishEvent, which also carries the remote flag and the name. The event is posted
     * before finish().
     */
    private void finishWithResult(boolean success) {
        if ("无线扩展".equals(operationName)) {
            EventBus.getDefault().post(new ExtenderRebootEvent(wifiConfigType, success));
        } else {
            EventBus.getDefault().post(new RebootFinishEvent(remoteControlOnly, wifiConfigType, success, operationName));
        }
        finish();
    }

    /**
     * Router MAC, control address and port captured before a remote restart and compared
     * afterwards only for logging; they stay null if no current router was set.
     */
    private String macAddress, deviceIp, devicePort;
    /**
     * Remote attempt counter: reset to 0 when the wait ends, raised by reconnectRemote, and
     * checked against three in connectToDevice.
     */
    private int reconnectAttempts;

    /**
     * Marks the restart as in progress and snapshots the current router. It then waits the already
     * extended rebootTimeout on the main handler before the first attempt, for example 85000 ms
     * for a 60 s timeout in remote mode.
     */
    private void waitForRemoteReboot() {
        logDebug("waiForReconnectRemoteDevice() 等待 " + rebootTimeout / 1000 + " 后重启");
        rebooting = true;

        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        if (router != null) {
            logDebug("重启前 Router 的信息");
            macAddress = router.getMacAdd();
            deviceIp = router.getDevcCntro();
            devicePort = router.getPort();
            logDebug(String.format("Name %s | MAC %s | IP: %s | Port: %s",
                    router.getDeviceName(), macAddress, deviceIp, devicePort));
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reconnectAttempts = 0;
                reconnectRemote();
            }
        }, rebootTimeout);
    }

    /**
     * Registers before posting the request so the ReconnectResultEvent reply can reach
     * onEventMainThread. That handler unregisters on every reply, which keeps register and
     * unregister paired; greenrobot EventBus rejects registering a subscriber that is already
     * registered, so a new request must not go out before the previous reply arrives.
     */
    private void reconnectRemote() {
        logDebug("refreshRemoteDeviceInfo");
        EventBus.getDefault().register(this);
        reconnectAttempts++;
        logDebug("reconnectRemote() 第 " + reconnectAttempts + " 次连接");
        EventBus.getDefault().post(new RequestReconnectEvent());
    }

    @Subscribe
    public void onEventMainThread(ReconnectResultEvent event) {
        // A failed refresh exits to MainActivity at once without retrying; only a successful one
        // goes on to connectToDevice. MAC, IP and port mismatches against the snapshot are logged
        // but do not change the flow.
        logDebug("onEventMainThread() isSuccess = " + event.isSuccess);
        EventBus.getDefault().unregister(this);
        if (!event.isSuccess) {
            exitToMain();
            return;
        }
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        if (router != null) {
            logDebug("从服务器更新列表后 Router 的信息");
            String mac = router.getMacAdd();
            String ip = router.getDevcCntro();
            String port = router.getPort();
            logDebug(String.format("Name %s | MAC %s | IP: %s | Port: %s",
                    router.getDeviceName(), mac, ip, port));
            if (!mac.equals(macAddress)) {
                logDebug("MAC not match");
            }
            if (!ip.equals(deviceIp)) {
                logDebug("IP not match");
            }
            if (!port.equals(devicePort)) {
                logDebug("Port not match");
            }
        }
        connectToDevice();
    }

    private void connectToDevice() {
        // Success finishes the activity and posts a success RebootFinishEvent directly rather than
        // through finishWithResult. Failure retries after 10 s through reconnectRemote until three
        // attempts are used: attempt 1 fails, retry 2 fails, retry 3 fails, and exitToMain runs
        // with reconnectAttempts at 3.
        new DeviceReconnector().connect(new ReconnectCallback() {
            @Override
            public void onConnectSuccess() {
                rebooting = false;
                logDebug("连接设备成功");
                ToastUtils.show(ReconnectActivity.this, "连接回设备");
                ReconnectActivity.this.finish();
                EventBus.getDefault().post(new RebootFinishEvent(remoteControlOnly, wifiConfigType, true, operationName));
            }

            @Override
            public void onConnectFailure() {
                logDebug("第 " + reconnectAttempts + " 次连接设备失败");
                if (reconnectAttempts >= 3) {
                    exitToMain();
                } else {
                    logDebug("10秒后重新连接");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reconnectRemote();
                        }
                    }, 10000);
                }
            }
        });
    }


    /**
     * Gives up on the remote reconnect: resets the theme color and the router session, then opens
     * MainActivity with reload set to true; this method does not finish the activity itself.
     */
    private void exitToMain() {
        logDebug("failToReconnectRemoteDevice");
        rebooting = false;
        EventBus.getDefault().post(new ThemeColorEvent(getResources().getColor(R.color.theme)));
        RouterSession.getInstance().reset();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("reload", true);
        FileLogger.log("exitToMainReloadInfo", "exitToMainReloadInfo");
        startActivity(intent);
    }
}
