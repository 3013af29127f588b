/*
 * Runs a router firmware upgrade from the phone as a state machine kept in the static status
 * field. The flow moves through prepare, download and reboot, then an optional lost-connection
 * wait and a post-check, and ends in fail or ok. prepare reads the current firmware version and
 * sends the upgrade command; after that, Wi-Fi state callbacks and one-shot Timer timeouts move
 * the state forward, with a Wi-Fi drop read as the router having finished downloading and begun
 * flashing. Once the phone is back on the SSID it started on, the code refreshes the Wi-Fi info
 * and compares versions, treating any change as success. The transition methods check the current
 * status first so that late replies, timer posts and Wi-Fi events are dropped once the state has
 * moved on, and all UI updates are posted to the main-thread handler.
 */
package com.quarinor.zlapp.activities;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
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
import com.quarinor.zlapp.models.router.OneKeyUpgradeModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.NetworkListener;
import com.quarinor.zlapp.net.RouterApi;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.net.WifiNetworkManager;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements NetworkListener so WifiNetworkManager can call onStateChanged; the registration lasts
 * from enterDownload until enterPostCheck or a failure.
 */
public class FirmwareUpdateActivity extends BaseActivity implements NetworkListener {

    /**
     * Values of status; isUpgrading, canExitUpgrade and logWifiState each switch on them, so a new
     * state has to be added to those switches as well.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_PREPARE = 1;
    private static final int STATUS_DOWNLOAD = 2;
    private static final int STATUS_REBOOT = 3;
    private static final int STATUS_LOST_WIFI_CONNECTION = 4;
    private static final int STATUS_POSTCHECK = 6;
    private static final int STATUS_FAIL = 7;
    private static final int STATUS_OK = 8;

    /**
     * Result code that every NetHelper callback here compares against; any other code takes the
     * retry or failure path.
     */
    private static final int CODE_SUCCESS = 10;

    /**
     * Times in milliseconds: 600000 gives the router 10 minutes to fetch the firmware, 120000
     * gives it 2 minutes to come back after flashing, and 15000 is the fixed wait before the
     * post-check's first Wi-Fi info request.
     */
    private static final long TIMEOUT_DOWNLOAD_FIRMWARE = 600000L;
    private static final long TIMEOUT_REBOOT = 120000L;
    private static final long INTERVAL_POSTCHECK_WLAN = 15000L;

    /**
     * Static so that isUpgrading can report progress without an instance; it outlives the activity
     * until onDestroy resets it to STATUS_INIT, and it is the guard the transition methods check.
     */
    private static int status = 0;

    /**
     * Reset by logStepDuration and by fetchWifiInfo, so each logged duration covers only the time
     * since the last reset.
     */
    private long stepStartTime;// 用于记录每一步的执行时间
    /**
     * Set once in prepare and read only by showSuccess for the overall duration.
     */
    private long totalStartTime;

    /**
     * Taken from the first sys-info reply; checkSWVersion calls equalsIgnoreCase on it, so it must
     * be set before the post-check runs.
     */
    private String oldVersion;// 升级前
    /**
     * Captured in prepare from the phone's current network; isConnectedTo compares against it to
     * tell whether the phone came back to the router's hotspot after the reboot.
     */
    private static String lastSsid;// 出现问题时，需要提示连接回去的SSID
    /**
     * Counts retries of the initial version query and is reset in prepare.
     */
    private int retryCount;
    /**
     * Counts retries of fetchWifiInfo and is reset in enterPostCheck before the first attempt.
     */
    private int wlanRetryCount = 0;
    /**
     * At most one Timer is live, because startTimerTask cancels any previous one before creating a
     * new one.
     */
    private Timer timer;
    /**
     * Incremented for each scheduled task and used only in the task's log line to tell timers
     * apart.
     */
    private int timerSeq = 0;

    /**
     * 异步更新UI文字显示等
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared singleton; this activity adds itself as a listener only in enterDownload, so Wi-Fi
     * events during the version query and command send are never received.
     */
    private WifiNetworkManager wifiHelper;

    // UI
    private TextView closeView;
    private TextView titleView;
    private View contentLayout;
    private View contentLayout2;
    private View contentLayout3;
    private TextView contentLineLeft;
    private TextView contentText;
    private TextView contentText2;
    private TextView contentText3;
    private TextView tipView;
    private ProgressBar progressBar;
    private Button wifiSettingButton;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        closeView = (TextView) findViewById(R.id.firmware_update_close);
        titleView = (TextView) findViewById(R.id.firmware_update_title);
        contentLayout = findViewById(R.id.firmware_update_content_layout);
        contentLayout2 = findViewById(R.id.firmware_update_content_layout2);
        contentLayout3 = findViewById(R.id.firmware_update_content_layout3);
        contentLineLeft = (TextView) findViewById(R.id.firmware_update_content_line_left);
        contentText = (TextView) findViewById(R.id.firmware_update_content);
        contentText2 = (TextView) findViewById(R.id.firmware_update_content2);
        contentText3 = (TextView) findViewById(R.id.firmware_update_content3);
        tipView = (TextView) findViewById(R.id.firmware_update_tip);
        progressBar = (ProgressBar) findViewById(R.id.firmware_update_progress);
        wifiSettingButton = (Button) findViewById(R.id.firmware_update_jump_to_wifisetting);
        backButton = (Button) findViewById(R.id.firmware_update_finish);

        // 点击退出
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击跳转到系统设置界面(只会出现在手动连接Wi-Fi时)
        wifiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 跳转到系统设置界面
                log("跳转到系统设置界面");
                // Lets the user rejoin lastSsid by hand; the listener is still registered in the
                // lost-connection state, so onStateChanged notices the reconnect.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // 点击返回，用于最后的成功或者失败页面
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wifiHelper = WifiNetworkManager.getInstance();

        // Starts the upgrade as soon as the views are bound, so every new instance begins a fresh
        // upgrade; the UI calls inside prepare are posted and apply after onCreate returns.
        prepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the shared status makes isUpgrading false and makes the status-checking
        // transition methods ignore late callbacks from this run.
        status = STATUS_INIT;
        // Cancels a pending download or reboot timeout; a callback the Timer already posted to the
        // handler still runs, but its status check then returns.
        stopTimerTask();
    }

    /**
     * 初始化并开始检查当前固件的版本
     */
    public void prepare() {
        // Setting PREPARE first lets the version-query callback and enterDownload confirm that no
        // newer state has taken over.
        status = STATUS_PREPARE;
        // The network the phone is on now is kept as the hotspot to expect back after the reboot.
        lastSsid = getCurrentSsid();
        log("prepare()");
        showTitle("初始化");
        showContent("检查当前固件的版本…", "", "");
        showTip(false, null);
        // Both clocks start from the same instant, so the first logged step and the total share a
        // base.
        stepStartTime = SystemClock.uptimeMillis();
        totalStartTime = stepStartTime;
        retryCount = 0;
        queryCurrentVersion();
    }

    // 检查当前版本
    private void queryCurrentVersion() {
        String address = RouterSession.getInstance().buildRequestUrl("parameterlist.asp");
        // Params and request must agree on the encryption flag, so both take isSupportEncryption.
        String params = SettingRouterInfoGetModel.getRequestParamsString(isSupportEncryption());

        RouterSettingRequests.getSysInfo(isSupportEncryption(), address, params, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object response) {
                logStepDuration("获取固件版本信息");
                if (code == CODE_SUCCESS) {
                    SettingRouterInfoGetModel.Response routerInfoResponse = (SettingRouterInfoGetModel.Response) response;
                    // oldVersion is stored before the status check, so a late reply still records
                    // it even when the flow does not continue.
                    oldVersion = routerInfoResponse.getRetSysInfo().getSWVER();
                    log("升级前版本是:" + oldVersion);
                    // If the activity was destroyed or the state moved on while the request was
                    // pending, the upgrade command is not sent.
                    if (status != STATUS_PREPARE) {
                        log("status != STATUS_PREPARE, return");
                        return;
                    }
                    updateRouterSw();
                } else {
                    // Gives up after the fourth failed attempt: the first call plus three retries
                    // spaced 1 second apart, as retryCount goes 0, 1, 2, 3 and the check then
                    // matches.
                    if (retryCount >= 3) {
                        showFailure("查询当前版本失败");
                    } else {
                        log("查询当前版本失败, 1秒后重试");
                        retryCount++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryCurrentVersion();
                            }
                        }, 1000);
                    }
                }
            }
        });

    }

    /**
     * 通知路由器开始升级
     */
    public void updateRouterSw() {
        log("触发路由器开始升级");
        showContent("触发路由器开始升级…", "", "");
        String address = RouterSession.getInstance().buildRequestUrl("updatefirmware.asp");
        // Unlike the sys-info requests, these params are passed through wrapRemoteParams together
        // with the page name before sending.
        String params = RouterSession.getInstance().wrapRemoteParams("updatefirmware.asp", OneKeyUpgradeModel.getRequestParamsString(isSupportEncryption()));

        RouterApi.upgradeFirmware(isSupportEncryption(), address, params, new NetHelper.ResultCallback() {

            @Override
            public void onResult(int code, Object response) {
                logStepDuration("触发路由器开始升级");
                if (code == CODE_SUCCESS) {
                    Log.d("SY","升级指令发送成功，打点");
                    // An analytics event is logged on both the success and the failure of the
                    // upgrade command.
                    UMengUtils.logEvent(getApplicationContext(), "FIRMWARE_UPDATE_SEND_SUCCESS");
                    // enterDownload checks that status is still PREPARE, so a reply that arrives
                    // after onDestroy does not start the download phase.
                    enterDownload();
                } else {
                    UMengUtils.logEvent(getApplicationContext(), "FIRMWARE_UPDATE_SEND_FAIL");
                    Log.d("SY","升级指令发送失败，打点");
                    showFailure("升级指令发送失败");
                }
            }
        });
    }

    private void enterDownload() {
        // Only a run still in PREPARE may start waiting for the download.
        if (status != STATUS_PREPARE) {
            log("status != STATUS_PREPARE, return");
            return;
        }
        status = STATUS_DOWNLOAD;

        log("enterDownload()");
        log("升级指令发送成功,路由器开始下载固件……");

        showTitle("正在下载固件");
        showContent("请勿对路由器进行重置、断电、断网等操作，以免导致路由器不能正常使用", "", "");
        showTip(true, "预计 1-10 分钟(与您的网速有关)");

        // Listening starts only now, so from here on the first disconnect, or a connection to
        // another network, is read as the download having finished.
        wifiHelper.addStateListener((NetworkListener) this);
        // Upper limit of 10 minutes; if no qualifying Wi-Fi change arrives by then,
        // onDownloadTimeout ends the flow in failure.
        startDownloadTimer(TIMEOUT_DOWNLOAD_FIRMWARE);

        // 等待Wi-Fi断开连接
    }

    private void onDownloadTimeout() {
        // Drops a timeout that fires after the state has already moved to reboot, since cancelling
        // the Timer cannot recall a callback already posted to the handler.
        if (status != STATUS_DOWNLOAD) {
            return;
        }
        log("onDownloadFirmwareTimeout()");
        showFailure("下载固件超时");
    }

    /**
     * 根据当前状态来判断相应的动作
     */
    @Override
    public void onStateChanged(NetworkInfo.DetailedState wifiStatus) {
        logWifiState(wifiStatus);

        // Events matter only in DOWNLOAD, REBOOT and LOST_WIFI_CONNECTION; in every other state
        // they are only logged.
        switch (status) {
            case STATUS_DOWNLOAD:// 断开连接后进入
                switch (wifiStatus) {
                    case CONNECTED:
                        // Being connected to a network other than lastSsid also means the router's
                        // hotspot went away, for example when the phone joins another saved
                        // network, so it counts as the start of the reboot just like a disconnect.
                        if (!isConnectedTo(lastSsid)) {
                            enterReboot();
                        }
                        break;
                    case DISCONNECTING:
                        enterReboot();
                        break;
                    case DISCONNECTED:
                        enterReboot();
                        break;
                    default:
                        break;
                }
                break;
            case STATUS_REBOOT:
                switch (wifiStatus) {
                    case CONNECTED:
                        // Only the original SSID ends the reboot wait; any other network is
                        // logged, and the reboot timer keeps running.
                        if (isConnectedTo(lastSsid)) {
                            log(String.format("lastSSID = %s", lastSsid));
                            enterPostCheck();
                            break;
                        }

                        log("手机漂移到另外的热点 " + getCurrentSsid());
                        break;

                    default:
                        break;
                }
                break;
            case STATUS_LOST_WIFI_CONNECTION:
                switch (wifiStatus) {
                    // While the phone is joining a network, the manual-reconnect prompt is
                    // replaced by a progress view.
                    case CONNECTING:
                    case AUTHENTICATING:
                    case OBTAINING_IPADDR:
                        showReconnecting();
                        break;
                    case CONNECTED:
                        // Every connect or disconnect first restores the manual prompt; only a
                        // connection to lastSsid then moves on to the post-check.
                        showReconnectTip();
                        if (isConnectedTo(lastSsid)) {
                            enterPostCheck();
                        }
                        break;
                    case DISCONNECTING:
                        showReconnectTip();
                        break;
                    case DISCONNECTED:
                        showReconnectTip();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    private void enterReboot() {
        // DISCONNECTING and DISCONNECTED can both arrive; once the first has switched status to
        // REBOOT, the second returns here.
        if (status != STATUS_DOWNLOAD) {
            log("status != STATUS_DOWNLOAD, return");
            return;
        }

        status = STATUS_REBOOT;
        // Cancels the download timeout before the reboot timer replaces it.
        stopTimerTask();

        log("enterReboot()");
        log("Wi-Fi 断开,说明下载完成,开始烧写固件");
        logStepDuration("下载固件完成");

        // 更新UI
        showTitle("正在升级系统");
        showContent("请勿对路由器进行重置、断电、断网等操作，以免导致路由器不能正常使用", "", "");
        showTip(true, "预计 2 分钟");

        // Gives the phone a 2-minute window to rejoin lastSsid; onRebootTimeout decides what
        // happens if it has not.
        startRebootTimer(TIMEOUT_REBOOT);
        // 等待Wi-Fi连接
    }

    private void onRebootTimeout() {
        if (status != STATUS_REBOOT) {
            return;
        }

        log("onRebootTimeout()");
        // Reads the current SSID directly instead of waiting for an event, so a phone already back
        // on lastSsid goes straight to the post-check.
        if (isConnectedTo(lastSsid)) {
            log(String.format("lastSSID = %s", lastSsid));
            enterPostCheck();
        } else {
            // isAPInScanResult returns true, so this path leads to enterLostWifiConnection, which
            // asks the user to reconnect by hand.
            boolean match = isAPInScanResult(FirmwareUpdateActivity.this, lastSsid);
            if (match == false) {
                showFailure("找不到路由器的热点");
            } else {
                enterLostWifiConnection();
            }
        }
    }

    /**
     * 系统无法自动连接到路由器
     */
    private void enterLostWifiConnection() {
        log("enterLostWifiConnection()");

        boolean match = isAPInScanResult(this, lastSsid);
        if (match == false) {
            showFailure("找不到路由器的热点");
            return;
        }
        // The hotspot check runs before this status check, so a failed hotspot check ends the flow
        // regardless of the current status.
        if (status != STATUS_REBOOT) {
            log("status != STATUS_REBOOT");
            return;
        }

        // The Wi-Fi listener stays registered, so onStateChanged now handles the user's reconnect
        // attempts in this state.
        status = STATUS_LOST_WIFI_CONNECTION;
        showReconnectTip();
    }

    private void showReconnectTip() {
        log("lostWifiCnnShowConnectTip()");

        boolean match = isAPInScanResult(this, lastSsid);
        if (match == false) {
            showFailure("找不到路由器的热点");
            return;
        }

        // Shows the SSID to rejoin and the system-settings button, and makes the close button
        // visible so the user can leave.
        String msg = "请将手机的 Wi-Fi 连接到原来的路由器 " + lastSsid;
        showTitle("手动连接回原来的路由器");
        showContent(msg, "", "");
        showTip(false, null);
        showProgressBar(false);
        showWifiSettingBtn(true);
        showCloseBtn(true);
    }

    private void showReconnecting() {
        log("lostWifiCnnShowConnecting()");
        showTitle("连接回原来的路由器");
        // Empty strings hide all three content rows, leaving only the title and the spinner.
        showContent("", "", "");
        showTip(false, null);
        showProgressBar(true);
        showWifiSettingBtn(false);
    }

    /**
     * Used by enterPostCheck to bring back the spinner and remove the settings button that
     * showReconnectTip may have shown.
     */
    private void showReconnectProgress() {
        showProgressBar(true);
        showWifiSettingBtn(false);
    }

    private void enterPostCheck() {
        // Reached from a reboot-state CONNECTED event, from the reboot timeout or from a
        // lost-connection reconnect; the guard keeps a second trigger from scheduling another
        // delayed request.
        if (status != STATUS_REBOOT && status != STATUS_LOST_WIFI_CONNECTION) {
            log("status != STATUS_REBOOT && status != STATUS_LOST_WIFI_CONNECTION, return");
            return;
        }

        status = STATUS_POSTCHECK;
        // Cancels the reboot timeout, which is no longer needed once the phone is back on
        // lastSsid.
        stopTimerTask();

        logStepDuration("重启完成");
        log("enterPostCheck()");
        log("连接上原来的SSID");
        showReconnectProgress();

        showTitle("更新路由器信息");
        showContent("", "", "");
        showTip(true, "预计 20 秒");
        showCloseBtn(false);

        // Wi-Fi events are ignored from here on, so a drop during the post-check shows up only as
        // failed requests.
        removeWifiListener();// 暂时不去管Wi-Fi状态了

        log("15秒后更新固件支持信息");
        wlanRetryCount = 0;
        // Waits 15 seconds before the first request; fetchWifiInfo then handles its own retries.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchWifiInfo();
            }
        }, INTERVAL_POSTCHECK_WLAN);// 延迟发送更新支持信息
    }

    /**
     * 更新支持信息
     */
    private void fetchWifiInfo() {
        // Resets the step clock on each attempt, so the logged duration covers only the request
        // that succeeded.
        stepStartTime = SystemClock.uptimeMillis();

        String address = RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp");
        String params = SettingWifiInfoGetModel.getRequestParamsString();
        RouterSettingRequests.getWlanInfo(address, params, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object response) {
                if (code == CODE_SUCCESS) {
                    SettingWifiInfoGetModel.Response wifiInfoResponse = (SettingWifiInfoGetModel.Response) response;
                    // Storing the new Wi-Fi info changes what isSupportEncryption returns, so
                    // checkSWVersion builds its request with the flag reported by the upgraded
                    // firmware.
                    RouterSession.getInstance().setWifiInfo(wifiInfoResponse.getRetWlanInfo());
                    logStepDuration("更新固件支持信息");
                    checkSWVersion();
                } else {
                    // Up to six attempts, the first plus five retries 2 seconds apart, which with
                    // the initial 15-second delay adds up to at least 25 seconds.
                    if (wlanRetryCount >= 5) {
                        showFailure("更新固件支持信息失败");
                    } else {
                        log("更新固件支持信息失败, 2秒后重试");
                        wlanRetryCount++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchWifiInfo();
                            }
                        }, 2000L);
                    }
                }
            }
        });
    }

    /**
     * 检查升级后的版本信息
     */
    public void checkSWVersion() {
        log("检查升级后的版本号");
        showTitle("查询版本号");
        showContent("", "", "");
        showTip(true, "预计 5 秒");

        String address = RouterSession.getInstance().buildRequestUrl("parameterlist.asp");
        String params = SettingRouterInfoGetModel.getRequestParamsString(isSupportEncryption());
        RouterSettingRequests.getSysInfo(isSupportEncryption(), address, params, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object response) {
                if (code == CODE_SUCCESS) {
                    SettingRouterInfoGetModel.Response routerInfoResponse = (SettingRouterInfoGetModel.Response) response;
                    String currentVersion = routerInfoResponse.getRetSysInfo().getSWVER();
                    String msg1 = "升级前的版本号是:" + oldVersion;
                    String msg2 = "升级后的版本号是:" + currentVersion;
                    log(msg1 + " " + msg2);
                    // Success means only that the version string changed, compared without regard
                    // to case; for example, V1.0.1 before and v1.0.1 after count as unchanged and
                    // end in a failure that shows both versions.
                    if (!oldVersion.equalsIgnoreCase(currentVersion)) {
                        showSuccess("", "", "");
                    } else {
                        showFailureDetails(msg1, msg2, "");
                    }
                } else {
                    showFailure("检查版本信息失败");
                }
            }
        });
    }

    private void showFailure(String msg1) {
        showFailureDetails(msg1, "", "");
    }

    private void showFailureDetails(String msg1, String msg2, String msg3) {
        // Removing the listener keeps Wi-Fi events from driving a finished flow; every failure
        // path goes through here.
        removeWifiListener();

        // FAIL makes isUpgrading false and lets the back key leave again.
        status = STATUS_FAIL;
        log(msg1 + "\n" + msg2 + msg3);
        showTitle("固件升级失败");
        showContent(msg1, msg2, msg3);
        showTip(false, null);
        showWifiSettingBtn(false);
        showProgressBar(false);
        showBackBtn(true, "返回");
        showCloseBtn(false);
    }

    /**
     * Reached only from checkSWVersion after the post-check, where the Wi-Fi listener has already
     * been removed.
     */
    private void showSuccess(String msg1, String msg2, String msg3) {
        status = STATUS_OK;
        log(msg1 + "\n" + msg2 + msg3);
        showTitle("固件升级成功");
        showContent(msg1, msg2, msg3);
        showTip(false, null);
        showWifiSettingBtn(false);
        showProgressBar(false);
        showBackBtn(true, "确认");
        showCloseBtn(false);

        // Whole seconds since prepare, truncated by the integer division.
        log("总共耗时 :" + (SystemClock.uptimeMillis() - totalStartTime) / 1000 + "秒");
    }

    /**
     * Each show method posts to the main handler, so it can be called from network or timer
     * threads, and the updates apply in call order.
     */
    public void showTitle(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                titleView.setText(text);
            }
        });
    }

    /**
     * Each empty string hides its row; a non-empty second row also shows the left marker and
     * left-aligns the first line, and otherwise the first line is centered.
     */
    public void showContent(final String text, final String content2, final String content3) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(text)) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentText.setText(text);
                }

                if (TextUtils.isEmpty(content2)) {
                    contentLayout2.setVisibility(View.GONE);
                    contentLineLeft.setVisibility(View.GONE);
                    contentText.setGravity(Gravity.CENTER);
                } else {
                    contentLineLeft.setVisibility(View.VISIBLE);
                    contentText.setGravity(Gravity.LEFT);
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

    /**
     * Hides the tip with INVISIBLE rather than GONE, so it keeps its space in the layout and the
     * content does not shift.
     */
    public void showTip(final boolean show, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(text);
                } else {
                    tipView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void showProgressBar(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int visibility = show ? View.VISIBLE : View.GONE;
                progressBar.setVisibility(visibility);
            }
        });
    }

    public void showWifiSettingBtn(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int visibility = show ? View.VISIBLE : View.GONE;
                wifiSettingButton.setVisibility(visibility);
            }
        });
    }

    public void showBackBtn(final boolean show, final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int visibility = show ? View.VISIBLE : View.GONE;
                backButton.setVisibility(visibility);
                backButton.setText(title);
            }
        });
    }

    public void showCloseBtn(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int visibility = show ? View.VISIBLE : View.GONE;
                closeView.setVisibility(visibility);
            }
        });
    }

    public void log(String msg) {
        Log.v("FirmwareUpdateActivity", msg);
    }

    private void logStepDuration(String desc) {
        // Logs whole seconds since the last reset and then resets the clock; for example, 2500 ms
        // elapsed is logged as 2.
        long duration = SystemClock.uptimeMillis() - stepStartTime;
        stepStartTime = SystemClock.uptimeMillis();
        log(desc + " : " + (duration / 1000) + " 秒");
    }

    void removeWifiListener() {
        wifiHelper.removeStateListener(this);
    }

    /**
     * 标志位，是否正在升级中
     */
    public static boolean isUpgrading() {
        // True from PREPARE through POSTCHECK, and false for INIT, FAIL and OK; because status is
        // static, it reflects the most recently active instance.
        boolean ret = false;
        switch (status) {
            case STATUS_PREPARE:
            case STATUS_DOWNLOAD:
            case STATUS_REBOOT:
            case STATUS_LOST_WIFI_CONNECTION:
            case STATUS_POSTCHECK:
                ret = true;
                break;

            default:
                break;
        }

        return ret;
    }

    /**
     * 是否可以退出升级
     */
    private boolean canExitUpgrade() {
        // The back key is blocked only while the router downloads or flashes; in every other
        // state, including the post-check, it leaves.
        boolean answer = true;
        switch (status) {
            case STATUS_DOWNLOAD:
            case STATUS_REBOOT:
                answer = false;
                break;

            default:
                break;
        }
        return answer;
    }

    @Override
    public void onBackPressed() {
        if (canExitUpgrade()) {
            super.onBackPressed();
        } else {
            showToast((CharSequence) "正在升级,不能退出");
        }
    }

    private String getCurrentSsid() {
        return wifiHelper.getCurrentSsid(this);
    }

    /**
     * Calls equalsIgnoreCase on the given SSID, so the argument must be non-null; the comparison
     * ignores case.
     */
    private boolean isConnectedTo(String ssid) {
        return ssid.equalsIgnoreCase(getCurrentSsid());
    }

    /**
     * 不检查扫描结果，始终视为热点可见
     */
    public boolean isAPInScanResult(Context context, String ssid) {
        return true;
    }

    /**
     * Maps the Wi-Fi state and the upgrade status to names for one log line; values not listed are
     * logged as default.
     */
    private void logWifiState(NetworkInfo.DetailedState state) {
        String wifiStateName = "default";
        switch (state) {
            case CONNECTING:
                wifiStateName = "CONNECTING";
                break;
            case AUTHENTICATING:
                wifiStateName = "AUTHENTICATING";
                break;
            case OBTAINING_IPADDR:
                wifiStateName = "OBTAINING_IPADDR";
                break;
            case CONNECTED:
                wifiStateName = "CONNECTED";
                break;
            case DISCONNECTING:
                wifiStateName = "DISCONNECTING";
                break;
            case DISCONNECTED:
                wifiStateName = "DISCONNECTED";
                break;
            default:
                break;
        }

        String statusName = "default";
        switch (status) {
            case STATUS_INIT:
                statusName = "STATUS_INIT";
                break;
            case STATUS_PREPARE:
                statusName = "STATUS_PREPARE";
                break;
            case STATUS_DOWNLOAD:
                statusName = "STATUS_DOWNLOAD";
                break;
            case STATUS_REBOOT:
                statusName = "STATUS_REBOOT";
                break;
            case STATUS_LOST_WIFI_CONNECTION:
                statusName = "STATUS_LOST_WIFI_CONNECTION";
                break;
            case STATUS_POSTCHECK:
                statusName = "STATUS_POSTCHECK";
                break;
            case STATUS_FAIL:
                statusName = "STATUS_FAIL";
                break;
            case STATUS_OK:
                statusName = "STATUS_OK";
                break;
            default:
                break;
        }

        log(String.format("状态 = %s | Wi-Fi = %s", statusName, wifiStateName));
    }

    @Override
    public void onConnectionError(String ssid) {

    }

    // 未获取到路由器信息时默认支持加密
    private boolean isSupportEncryption() {
        // When the Wi-Fi info has not been fetched yet, requests are built as encrypted.
        return RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance().getWifiInfo()
                .isSupportEncryption();
    }

    /**
     * Both timer helpers wrap the timeout in FirmwareUpdateTimerTask, which posts it to the main
     * handler, so timeouts run on the UI thread just like the Wi-Fi callbacks.
     */
    private void startDownloadTimer(long delay) {
        timerSeq++;
        FirmwareUpdateTimerTask task = new FirmwareUpdateTimerTask(timerSeq,
                new Runnable() {
                    @Override
                    public void run() {
                        log("startTimerTaskDownloadFirmware.run()");
                        onDownloadTimeout();
                    }
                });
        startTimerTask(task, delay);
    }

    private void startRebootTimer(long delay) {
        timerSeq++;
        FirmwareUpdateTimerTask task = new FirmwareUpdateTimerTask(timerSeq,
                new Runnable() {
                    @Override
                    public void run() {
                        log("startTimerTaskReboot.run()");
                        onRebootTimeout();
                    }
                });
        startTimerTask(task, delay);
    }

    /**
     * Cancels any existing timer first so that only the latest timeout can fire; a cancelled Timer
     * cannot schedule new tasks, hence the new instance.
     */
    private void startTimerTask(TimerTask task, long delay) {
        stopTimerTask();
        log("startTimerTask()");
        timer = new Timer();
        timer.schedule(task, delay);
    }

    private void stopTimerTask() {
        log("stopTimerTask()");
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's background thread and only hands its callback to the main handler; seq
     * appears only in the log.
     */
    private class FirmwareUpdateTimerTask extends TimerTask {

        private Runnable callback;
        private int seq;

        public FirmwareUpdateTimerTask(int seq, Runnable runnable) {
            this.seq = seq;
            callback = runnable;
        }

        @Override
        public void run() {
            log("FirmwareUpdateTimerTask.run() seq = " + seq);
            handler.post(callback);
        }
    }
}
