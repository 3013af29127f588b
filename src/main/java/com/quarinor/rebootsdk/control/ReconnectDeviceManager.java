/*
 * Drives the phone's Wi-Fi through a router reboot and reports whether it got back onto the same
 * access point. After construction, a caller starts one of two paths from STATUS_INIT.
 * enterWaitForShutdown watches Wi-Fi events for a disconnect, moves to STATUS_REBOOT and waits
 * again, while enterWaitFixedTime just waits rebootTime. Either wait can end in
 * STATUS_LOST_WIFI_CONNECTION, where the code tries to rejoin according to wifiConfigType and
 * later raises a lost-Wi-Fi tip. Only one Timer is live at a time, timeout actions are posted to
 * the main looper, and status and expectedSsid are static, so all instances share them.
 */
package com.quarinor.rebootsdk.control;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.rebootsdk.callback.WifiStateListener;
import com.quarinor.rebootsdk.wifi.LogUtils;
import com.quarinor.rebootsdk.wifi.WifiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ReconnectDeviceManager implements WifiStateListener {
	public static final long CHECK_INTERVAL_MS = 5 * 1000;
	public static final long REBOOT_TIMEOUT_MS = 60 * 1000;
	public static final long WAIT_FIXED_TIMEOUT_MS = 60 * 1000;
	public static final long FACTORY_RESET_TIP_DELAY_MS = 20 * 1000;
	public static final long LOST_WIFI_TIP_DELAY_MS = 15 * 1000;
	public static final long MIN_RECONNECT_INTERVAL_MS = 5 * 1000;
	/**
	 * Outcome callbacks. onReconnectedStatusLostWifi receives targetSsid, expectedSsid or an empty
	 * string, depending on which path raised the tip.
	 */
	public interface ReconnectListener {
		void onReconnectedSuccess();

		void onReconnectedStatusLostWifi(String lastSsid);

		void onReconnectedFail();
	}

	private static final String TAG = "ReconnectDeviceManager";
	// 状态
	private static final int STATUS_INIT = 0;
	private static final int STATUS_WAIT_FOR_SHUTDOWN = 1;
	private static final int STATUS_REBOOT = 2;
	private static final int STATUS_LOST_WIFI_CONNECTION = 3;
	private static final int STATUS_FAIL = 4;
	private static final int STATUS_OK = 5;
	private static final int STATUS_WAIT_FIXED_TIME = 6;
	private Context context;
	/**
	 * Static, so every instance and the static queries isReconnecting and canStartReconnect read
	 * and write one value; each constructor resets it to STATUS_INIT.
	 */
	private static int status = STATUS_INIT;
	private WifiNetworkManager wifiStateWatcher;
	/**
	 * Receives TimeoutTimerTask actions so timeout handling runs on the main thread; release
	 * clears its queue.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private ReconnectListener reconnectListener;
	/**
	 * The only live Timer: scheduleTimerTask cancels it before making a new one, so a newly
	 * scheduled task replaces any pending one.
	 */
	private Timer timeoutTimer;
	private Timer extraTimer;
	/**
	 * Bumped for each TimeoutTimerTask and only written to its log line, to tell runs apart.
	 */
	private int timerSeq = 0;
	private long waitStartTime;
	/**
	 * Base for logElapsedTime, which logs the gap and then moves this value forward.
	 */
	private long lastStepTime;
	/**
	 * Wall-clock start set in enterReboot; CONNECTED events within 5 s of it are ignored.
	 */
	private long rebootStartTime;
	private long reconnectTime;

	private boolean enabled;
	/**
	 * Delay in ms used for the shutdown wait, the fixed wait and again for the reboot wait.
	 */
	private long rebootTime;
	public static final int WIFI_CONFIG_NO_CHANGE = 1;
	public static final int WIFI_CONFIG_CHANGE = 2;
	public  static final int WIFI_CONFIG_OPEN_BSSID = 3;
	/**
	 * One of the WIFI_CONFIG_* values; it picks how enterLostWifiConnection rejoins and which SSID
	 * the tips carry.
	 */
	private int wifiConfigType;
	private String targetBssid;
	private String targetSsid;
	private boolean securityIsOpen;
	private String securityPwd;
	/**
	 * Cleared to an empty string by every constructor, so setExpectedSsid only takes effect when
	 * called after the instance is built; isConnectedToSameAp calls equals on it, so it must not
	 * be null there.
	 */
	private static String expectedSsid;

	/**
	 * Stores the target AP data and resets the shared status; no timer or Wi-Fi listener starts
	 * until enterWaitForShutdown or enterWaitFixedTime is called.
	 */
	public ReconnectDeviceManager(Context context,
			ReconnectListener reconnectListener, boolean isGettingRebootTime,
			long rebootTime, int wifiType, String targetBssid,
			String targetSsid, boolean securityIsOpen, String securityPwd) {
		this.context = context;
		this.reconnectListener = reconnectListener;
		ReconnectDeviceManager.expectedSsid = "";
		this.enabled = isGettingRebootTime;
		this.rebootTime = rebootTime;
		this.wifiConfigType = wifiType;
		this.targetBssid = targetBssid;
		this.targetSsid = targetSsid;
		this.securityIsOpen = securityIsOpen;
		this.securityPwd = securityPwd;
		status = STATUS_INIT;
		wifiStateWatcher = WifiNetworkManager.getInstance();
		logLong("rebootTime", rebootTime);
		logInt("wifiConfigType", wifiType);
		logString("targetBSSID", targetBssid);
		logString("targetSSID", targetSsid);
		logBoolean("securityIsOpen", securityIsOpen);
		// 不在日志中输出密码明文
		logString("securityPwd", securityPwd == null ? null : "******");
	}

	private static void logInt(String key, int value) {
		Log.e(TAG, key + " = " + value);
	}

	private static void logLong(String key, long value) {
		Log.e(TAG, key + " = " + value);
	}

	private static void logString(String key, String value) {
		// Null is mapped to an empty string so the log line still prints.
		value = (value == null) ? "" : value;
		Log.e(TAG, key + " = " + value);
	}

	private static void logBoolean(String key, boolean value) {
		Log.e(TAG, key + " = " + value);
	}

	private static void logMessage(String message) {
		// Only this helper also writes through LogUtils; the typed helpers above log to Logcat
		// alone.
		Log.e(TAG, message);
		LogUtils.error(TAG, message);
	}

	/**
	 * True only while a path is in progress; INIT, FAIL and OK give false. Because finishSuccess
	 * and finishFail end in release, status is back at INIT once a run ends.
	 */
	public static boolean isReconnecting() {
		boolean result = false;

		switch (status) {
		case STATUS_WAIT_FOR_SHUTDOWN:
		case STATUS_REBOOT:
		case STATUS_LOST_WIFI_CONNECTION:
		case STATUS_WAIT_FIXED_TIME:
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * False only for STATUS_FAIL and STATUS_OK; unlike isReconnecting, it also accepts
	 * STATUS_INIT.
	 */
	public static boolean canStartReconnect() {
		boolean result = false;

		switch (status) {
		case STATUS_INIT:
		case STATUS_WAIT_FOR_SHUTDOWN:
		case STATUS_REBOOT:
		case STATUS_LOST_WIFI_CONNECTION:
		case STATUS_WAIT_FIXED_TIME:
			result = true;
			break;
		}

		return result;
	}

	public static void setExpectedSsid(String expectedSsid) {
		ReconnectDeviceManager.expectedSsid = expectedSsid;
	}

	// 等待路由器重启
	public void enterWaitForShutdown() {
		logMessage("enterWaitForShutdown()");

		// Each run must start from STATUS_INIT; a call during an active run is logged and ignored,
		// and adds no timer or listener.
		if (status != STATUS_INIT) {
			logMessage("status != STATUS_INIT, return");
			return;
		}

		status = STATUS_WAIT_FOR_SHUTDOWN;
		waitStartTime = SystemClock.uptimeMillis();
		lastStepTime = waitStartTime;
		// From here onWifiStateChanged can move status to STATUS_REBOOT before the timer fires.
		wifiStateWatcher.addConnectionListener(this);

		// 启动重启等待计时
		startWaitForShutdownTimer(rebootTime);
	}

	// 启动重启等待计时
	private void startWaitForShutdownTimer(long interval) {
		// The Runnable is wrapped in TimeoutTimerTask, so onWaitForShutdownTimeout runs on the
		// main looper, not on the Timer thread.
		timerSeq++;
		TimeoutTimerTask timerTask = new TimeoutTimerTask(timerSeq,
				new Runnable() {
					public void run() {
						logMessage("startTimerTaskWaitForShutdown.run()");
						onWaitForShutdownTimeout();
					}
				});
		scheduleTimerTask(timerTask, interval);
	}

	/**
	 * Lets a caller end the shutdown wait early; the status guard makes it a no-op outside
	 * STATUS_WAIT_FOR_SHUTDOWN.
	 */
	public void triggerWaitForShutdownTimeout() {
		onWaitForShutdownTimeout();
	}
	// 路由器重启等待超时处理
	private void onWaitForShutdownTimeout() {
		// Guards against a stale timer or a late trigger after a disconnect has already moved
		// status on. Reaching the check below means no disconnect was seen for rebootTime: the
		// same AP counts as success, anything else as failure.
		if (status != STATUS_WAIT_FOR_SHUTDOWN) {
			return;
		}
		logMessage("onWaitForShutdownTimeout()");
		if (isConnectedToSameAp()) {
			finishSuccess("路由器没有重启");
		} else {
			finishFail("路由器没有重启");
		}
	}

	// 等待固定时间
	public void enterWaitFixedTime() {
		logMessage("enterWaitFixedTime()");

		if (status != STATUS_INIT) {
			logMessage("status != STATUS_INIT, return");
			return;
		}

		// No Wi-Fi listener is added yet, so Wi-Fi events during the fixed wait do not reach
		// onWifiStateChanged.
		status = STATUS_WAIT_FIXED_TIME;

		// 启动固定时间等待计时
		startWaitFixedTimeTimer(rebootTime);
	}

	// 启动固定时间等待计时
	private void startWaitFixedTimeTimer(long interval) {
		timerSeq++;
		TimeoutTimerTask timerTask = new TimeoutTimerTask(timerSeq,
				new Runnable() {
					public void run() {
						logMessage("startTimerTaskWaitFixedTime.run()");
						onWaitFixedTimeTimeout();
					}
				});
		scheduleTimerTask(timerTask, interval);
	}
	// 固定时间处理
	private void onWaitFixedTimeTimeout() {
		if (status != STATUS_WAIT_FIXED_TIME) {
			return;
		}
		logMessage("onWaitFixedTimeTimeout()");
		// Listening starts only now, so later CONNECTED events drive the
		// STATUS_LOST_WIFI_CONNECTION branch.
		wifiStateWatcher.addConnectionListener(this);
		// 连接回原来的路由器
		if (isConnectedToSameAp()) {
			logMessage("onWaitFixedTimeTimeout() 连接回原来的SSID = " + targetSsid);
			finishSuccess("重启成功");
		} else {
			enterLostWifiConnection();
		}
	}

	// Wi-Fi状态回调
	@Override
	public void onWifiStateChanged(NetworkInfo.DetailedState state) {
		// Only WAIT_FOR_SHUTDOWN, REBOOT and LOST_WIFI_CONNECTION react; other statuses, and
		// states not named in the inner switches, only produce the log line.
		logStatus(state);

		switch (status) {
		case STATUS_WAIT_FOR_SHUTDOWN:
			switch (state) {
			// 连上了另外的热点, 很可能是路由器已经重启
			case CONNECTED:
				// A connection to the same AP means no reboot yet, so the wait goes on.
				if (!isConnectedToSameAp()) {
					enterReboot();
				}
				break;

			// 原来的热点断开, 路由器可能在重启
			case DISCONNECTING:
			case DISCONNECTED:
				// enterReboot cancels the shutdown timer and arms a new rebootTime timer.
				enterReboot();
				break;
			}
			break;
		case STATUS_REBOOT:
			switch (state) {
			// 重新连上热点
			case CONNECTED:
				reconnectTime = System.currentTimeMillis();
				LogUtils.error("STATUS_REBOOT startRebootTime",
						rebootStartTime + "");
				LogUtils.error("STATUS_REBOOT reconnectTime", reconnectTime
						+ "");
				LogUtils.error("STATUS_REBOOT reconnectTime - startRebootTime",
						(reconnectTime - rebootStartTime) + "");
				// 当存在wifi断开重连时，手机才会判断连接是否成功，否则不进行判断
				if (reconnectTime - rebootStartTime >= 5 * 1000) {
					// Example: rebootStartTime 1,000,000 and reconnectTime 1,003,000 give 3,000 <
					// 5,000, so the event is ignored and the reboot timer decides. A different AP
					// changes nothing here; onRebootTimeout then calls enterLostWifiConnection.
					if (isConnectedToSameAp()) {
						logMessage(String.format("lastSSID = %s", targetSsid));
						finishSuccess("手机自动连接回路由器");
					} else {
						logMessage("手机漂移到另外的热点 " + getCurrentSsid());
					}
				}
				break;
			}
			break;
		case STATUS_LOST_WIFI_CONNECTION:
			switch (state) {
			// 重新连上热点
			case CONNECTED:
				// rebootStartTime is set only in enterReboot. On the fixed-time path it stays 0,
				// so the 5 s check below always passes.
				reconnectTime = System.currentTimeMillis();
				LogUtils.error("STATUS_LOST_WIFI_CONNECTION startRebootTime",
						rebootStartTime + "");
				LogUtils.error("STATUS_LOST_WIFI_CONNECTION reconnectTime",
						reconnectTime + "");
				LogUtils.error(
						"STATUS_LOST_WIFI_CONNECTION reconnectTime - startRebootTime",
						(reconnectTime - rebootStartTime) + "");
				// 当存在wifi断开重连时，手机才会判断连接是否成功，否则不进行判断
				if (reconnectTime - rebootStartTime >= 5 * 1000) {
					if (isConnectedToSameAp()) {
						finishSuccess("重启成功");
					} else if (this.wifiConfigType == WIFI_CONFIG_OPEN_BSSID) {
						logMessage("连接失败，未有等待12秒，直接显示跳转");
						showLostWifiTip(targetSsid);
					} else {
						// This replaces any pending timer, including the 15 s tip from
						// enterLostWifiConnection; the task runs on the Timer thread, and
						// showLostWifiTip posts to the main looper.
						scheduleTimerTask(new TimerTask() {
							@Override
							public void run() {
								showLostWifiTip(targetSsid);
							}
						}, 12*1000);
					}
				}
				break;
			}
			break;
		}
	}

	@Override
	public void onWifiError(String reason) {
		// Errors are only logged; status does not change.
		Log.i(TAG, "on Wi-Fi status connect error | " + reason);
	}

	// 路由器重启
	private void enterReboot() {
		// Reached from both the disconnect branch and the other-AP CONNECTED branch; the guard
		// keeps a second event from restarting the reboot timer.
		if (status != STATUS_WAIT_FOR_SHUTDOWN) {
			logMessage("status != STATUS_WAIT_FOR_SHUTDOWN, return");
			return;
		}
		rebootStartTime = System.currentTimeMillis();
		status = STATUS_REBOOT;
		// Cancels the pending shutdown timer, so onWaitForShutdownTimeout does not fire after the
		// move to STATUS_REBOOT.
		stopTimerTask();
		logMessage("enterReboot()");
		logMessage("Wi-Fi 断开, 等待重启");
		logElapsedTime("Wi-Fi 断开, 等待重启");

		startRebootTimer(rebootTime);
	}

	// 启动重启超时计时
	private void startRebootTimer(long interval) {
		timerSeq++;
		TimeoutTimerTask timerTask = new TimeoutTimerTask(timerSeq,
				new Runnable() {
					public void run() {
						logMessage("startTimerTaskReboot.run()");
						onRebootTimeout();
					}
				});
		scheduleTimerTask(timerTask, interval);
	}

	// 重启超时处理
	private void onRebootTimeout() {
		if (status != STATUS_REBOOT) {
			return;
		}
		logMessage("onRebootTimeout()");
		// At timeout the current link decides: the same AP ends in success, anything else starts
		// the rejoin attempt.
		if (isConnectedToSameAp()) {
			logMessage(String.format("lastSSID = %s", targetSsid));
			finishSuccess("重启成功");
		} else {
			enterLostWifiConnection();
		}
	}

	// 连接路由器
	private void enterLostWifiConnection() {
		// The 15 s tip below is armed before the status guard and goes through scheduleTimerTask,
		// so on every call it cancels whatever timer was pending, such as the reboot or fixed-time
		// timer. A task scheduled later in a branch replaces the tip.
		logMessage("enterLostWifiConnection()");

		// 15秒后，显示连接其他
		postDelayedTask(new Runnable() {

			@Override
			public void run() {
				// NO_CHANGE and CHANGE name targetSsid in the tip; the BSSID config and unknown
				// types pass an empty string.
				switch (wifiConfigType) {
				case WIFI_CONFIG_NO_CHANGE:
					showLostWifiTip(targetSsid);
					break;
				case WIFI_CONFIG_CHANGE:
					showLostWifiTip(targetSsid);
					break;
				case WIFI_CONFIG_OPEN_BSSID:
					showLostWifiTip("");
					break;

				default:
					showLostWifiTip("");
					break;
				}

			}
		}, 15 * 1000);

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		boolean isConnected = false;
		// Only the reboot and fixed-time paths get past this point; any other status returns here
		// after the tip timer is already set.
		if (status != STATUS_REBOOT
				&& status != STATUS_WAIT_FIXED_TIME) {
			logMessage("status != STATUS_REBOOT && status != STATUS_WAIT_FIXED_TIME");
			return;
		}

		status = STATUS_LOST_WIFI_CONNECTION;
		switch (wifiConfigType) {

		// Rejoins by SSID; any result other than 0 counts as failure and shows the tip at once,
		// while the 15 s tip stays pending.
		case WIFI_CONFIG_NO_CHANGE:
			isConnected = WifiUtils.connectToNetwork(context, wifiManager,
					targetSsid) == 0;
			if (!isConnected) {
				logMessage("connected failed:WIFI_CONFIG_TYPE_NO_CHANGE");
				showLostWifiTip(targetSsid);
			}
			break;

		// Adds a network from targetBssid, targetSsid and the security fields, then connects; any
		// result other than 0 shows the tip at once.
		case WIFI_CONFIG_CHANGE:
			isConnected = WifiUtils.addAndConnect(context, wifiManager,
					targetBssid, targetSsid, securityIsOpen, securityPwd) == 0;
			if (!isConnected) {
				showLostWifiTip(targetSsid);
				logMessage("connected failed:WIFI_CONFIG_TYPE_CHANGE");
			}
			break;

		case WIFI_CONFIG_OPEN_BSSID:
			// A result of 6 schedules handleLostWifiOnFactoryReset after 20 s, replacing the 15 s
			// tip. Otherwise connectToBssid is called a second time and only a result of 0 counts
			// as connected; on failure the tip names expectedSsid when it is set.
			if (WifiUtils.connectToBssid(context, wifiManager, targetBssid) == 6) {
				logMessage("connectOpenAPByBssid failed");
				scheduleTimerTask(new TimerTask() {
					@Override
					public void run() {
						handleLostWifiOnFactoryReset();
					}
				}, 20 * 1000);
			} else {
				isConnected = (WifiUtils.connectToBssid(context, wifiManager,
						targetBssid) == 0);
				if (!isConnected) {
					if (!TextUtils.isEmpty(expectedSsid)) {
						showLostWifiTip(expectedSsid);
					} else {
						showLostWifiTip("");
					}
				}
			}
			break;

		default:
			// Unknown types make no connect attempt; status stays STATUS_LOST_WIFI_CONNECTION and
			// the 15 s tip fires with an empty SSID.
			logMessage("wifiConfigType is unkown: " + wifiConfigType);
			break;
		}
	}

	// 显示连接其他wifi提示
	private void showLostWifiTip(String targetSsid) {
		// Posts through a new main-looper Handler rather than mainHandler, so release does not
		// remove the post; the null check at run time skips the callback once release has cleared
		// reconnectListener.
		logMessage("lostWifiCnnShowConnectTip()");
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (reconnectListener != null) {
					reconnectListener.onReconnectedStatusLostWifi(targetSsid);

				}
			}
		});
	}

	// 恢复出厂设置后丢失Wi-Fi信息时的处理
	private void handleLostWifiOnFactoryReset() {
		logMessage("lostWifiInfoWhenRestoreFactorySettings");
		// Same SSID choice as the failing BSSID branch: expectedSsid when non-empty, else an empty
		// string.
		if (!TextUtils.isEmpty(expectedSsid)) {
			showLostWifiTip(expectedSsid);
		} else {
			showLostWifiTip("");
		}
	}

	// 重启失败
	private void finishFail(String message) {
		// STATUS_FAIL lasts only until release below resets status to STATUS_INIT; the listener
		// runs on the thread that called this method.
		status = STATUS_FAIL;
		logElapsedTime("总共");
		stopTimerTask();

		if (reconnectListener != null) {
			reconnectListener.onReconnectedFail();
		}

		logMessage(message);
		release();
	}

	// 重启成功
	private void finishSuccess(String message) {
		status = STATUS_OK;
		logElapsedTime("从 Wi-Fi 断开到重新连接");
		// The timer stops before the listener runs; release then removes queued main-thread
		// actions, unregisters from Wi-Fi events and drops the listener, so this instance reports
		// nothing further.
		stopTimerTask();

		if (reconnectListener != null) {
			reconnectListener.onReconnectedSuccess();
		}

		logMessage(message);
		release();
	}

	/**
	 * Cancels the timer and drops actions already posted to the main handler, so no task of this
	 * instance runs afterwards.
	 */
	public void release() {
		stopTimerTask();
		mainHandler.removeCallbacksAndMessages(null);
		// Resetting the shared status lets canStartReconnect and the enter methods accept a new
		// run.
		status = STATUS_INIT;
		wifiStateWatcher.removeConnectionListener(this);
		reconnectListener = null;
		context = null;
	}

	private void logElapsedTime(String logTitle) {
		// Measures uptime since the previous step and restarts the count; integer division logs
		// 59,999 ms as 59 s.
		long elapseTime = SystemClock.uptimeMillis() - lastStepTime;
		lastStepTime = SystemClock.uptimeMillis();
		logMessage(logTitle + " : " + (elapseTime / 1000) + " 秒");
	}

	private String getCurrentSsid() {
		return WifiUtils.getCurrentSsid(context);
	}

	// 判断是否连上跟原来相同的AP
	public boolean isConnectedToSameAp() {
		boolean result = false;
		// When Wi-Fi is not connected, the result is false before any BSSID or SSID is read.
		if (!WifiUtils.isWifiConnected(context)) {
			logMessage("hasConnectedToSameAP() Wi-Fi is not connected");
			return result;
		}
		String currentBssid = WifiUtils.getCurrentBssid(context);
		String currentSsid = WifiUtils.getCurrentSsid(context);
		logMessage("hasConnectedToSameAP()");
		logString("targetBSSID", targetBssid);
		logString("currentBSSID", currentBssid);
		logString("targetSSID", targetSsid);
		logString("currentSSID", currentSsid);
		// A match on the target BSSID, the target SSID or expectedSsid is enough; equals is called
		// on the stored values, so all three must be non-null. Without a match, isSameApByBssid
		// tries a looser BSSID comparison.
		if (targetBssid.equals(currentBssid) || targetSsid.equals(currentSsid)
				|| expectedSsid.equals(currentSsid)) {
			result = true;
		} else {
			result = isSameApByBssid(targetBssid, currentBssid);
		}
		return result;
	}

	/**
	 * Same test as isConnectedToSameAp, but the given ssid replaces targetSsid and expectedSsid.
	 */
	public boolean isConnectedToTargetAp(String ssid) {
		boolean result = false;
		if (!WifiUtils.isWifiConnected(context)) {
			logMessage("hasConnectedToSameAP() Wi-Fi is not connected");
			return result;
		}
		String currentBssid = WifiUtils.getCurrentBssid(context);
		String currentSsid = WifiUtils.getCurrentSsid(context);
		logMessage("hasConnectedToTargetAP()");
		logString("targetBSSID", targetBssid);
		logString("currentBSSID", currentBssid);
		logString("ssid", ssid);
		logString("currentSSID", currentSsid);
		if (targetBssid.equals(currentBssid)
				|| ssid.equals(currentSsid)) {
			result = true;
		} else {
			result = isSameApByBssid(targetBssid, currentBssid);
		}
		return result;
	}

	// 根据BSSID判断是否为同一AP
	private boolean isSameApByBssid(String targetBSSID, String currentBssid) {
		boolean result = false;
		// Expects 17-character BSSID text such as 00:11:22:33:44:50; empty, null or other lengths
		// give false.
		if (TextUtils.isEmpty(targetBSSID) || TextUtils.isEmpty(currentBssid)) {
			return result;
		}

		if (targetBSSID.length() != 17 || currentBssid.length() != 17) {
			return result;
		}

		// Characters 2 to 8 cover the second and third octets with their colons; the first octet
		// is left out of this match.
		String targetBSSIDPrefix = targetBSSID.substring(2, 9);
		String curBSSIDPrefix = currentBssid.substring(2, 9);
		if (!targetBSSIDPrefix.equalsIgnoreCase(curBSSIDPrefix)) { // 前缀不同
			return result;
		}

		// Characters 9 and 10 are the fourth octet. Example: 00:11:22:33:44:50 against
		// 02:11:22:53:44:50 matches the prefix, and 0x53 - 0x33 = 32, so they count as the same
		// AP.
		String targetBSSIDBand = targetBSSID.substring(9, 11);
		String curBSSIDBand = currentBssid.substring(9, 11);

		int targetBandInt = 0;
		int curBandInt = 0;

		// A parse failure leaves the value at 0 and the comparison goes on.
		try {
			targetBandInt = Integer.parseInt(targetBSSIDBand, 16);
			curBandInt = Integer.parseInt(curBSSIDBand, 16);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 该字节相差32时视为同一AP的不同频段
		if (Math.abs(targetBandInt - curBandInt) == 32) {
			return true;
		} else {
			// Fallback: the first 15 characters, all octets but the last, must match exactly,
			// case-sensitive unlike the prefix test above.
			targetBSSIDPrefix = targetBSSID.substring(0, 15);
			curBSSIDPrefix = currentBssid.substring(0, 15);
			LogUtils.error(TAG, "targetBSSIDPrefix = " + targetBSSIDPrefix
					+ "curBSSIDPrefix = " + curBSSIDPrefix);
			LogUtils.error(TAG, "targetBSSID = " + targetBSSID
					+ "curBSSID = " + currentBssid);
			if (targetBSSIDPrefix.equals(curBSSIDPrefix)) {
				String targetBSSIDEnd = targetBSSID.substring(15).trim();
				String curBSSIDEnd = currentBssid.substring(15).trim();
				LogUtils.error(TAG, "targetBSSIDEnd = " + targetBSSIDEnd
						+ "curBSSIDEnd = " + curBSSIDEnd);
				// Example: last octets 50 and 57 parse to 80 and 87, a gap of 7, so they match; 50
				// and 59 (gap 9) do not.
				int targetEndInt = 0;
				int curEndInt = 0;
				try {
					targetEndInt = Integer.parseInt(targetBSSIDEnd, 16);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					curEndInt = Integer.parseInt(curBSSIDEnd, 16);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtils.error(TAG, "targetEndInt = " + targetEndInt
						+ "curEndInt = " + curEndInt);
				if (Math.abs(targetEndInt - curEndInt) <= 8) { // 末尾相差不超过8时视为同一AP
					return true;
				}
			}
		}
		return result;
	}

	private void logStatus(NetworkInfo.DetailedState state) {
		String stateName = "default";
		// STATUS_WAIT_FIXED_TIME has no case here and logs as default.
		switch (status) {
		case STATUS_INIT:
			stateName = "STATUS_INIT";
			break;

		case STATUS_WAIT_FOR_SHUTDOWN:
			stateName = "STATUS_WAIT_FOR_SHUTDOWN";
			break;

		case STATUS_REBOOT:
			stateName = "STATUS_REBOOT";
			break;

		case STATUS_LOST_WIFI_CONNECTION:
			stateName = "STATUS_LOST_WIFI_CONNECTION";
			break;

		case STATUS_FAIL:
			stateName = "STATUS_FAIL";
			break;

		case STATUS_OK:
			stateName = "STATUS_OK";
			break;

		default:
			break;
		}

		logMessage(String.format("状态 = %s | Wi-Fi = %s", stateName,
				WifiUtils.stateToString(state)));
	}

	/**
	 * The Timer thread only logs and posts the action to mainHandler; the action runs on the main
	 * looper, where release can drop it if it is still queued.
	 */
	private class TimeoutTimerTask extends TimerTask {
		private int seq;
		private Runnable action;

		public TimeoutTimerTask(int seq, Runnable action) {
			this.seq = seq;
			this.action = action;
		}

		@Override
		public void run() {
			ReconnectDeviceManager.logMessage("TimeoutTimerTask.run() seq = "
					+ seq);
			mainHandler.post(action);
		}
	}

	private void scheduleTimerTask(TimerTask timerTask, long delay) {
		// Each call cancels the previous Timer and its task and starts a new Timer thread, so only
		// the latest scheduled task can fire.
		stopTimerTask();
		logMessage("startTimerTask()");
		timeoutTimer = new Timer();
		timeoutTimer.schedule(timerTask, delay);
	}

	private void stopTimerTask() {
		logMessage("stopTimerTask()");

		// With no timer this only logs; cancel and purge drop the pending task and end the Timer
		// thread.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}

	// 延迟处理机制
	private void postDelayedTask(final Runnable action, long delay) {
		// Goes through scheduleTimerTask, so delayed tasks and timeouts share the one Timer and
		// replace each other.
		timerSeq++;
		TimeoutTimerTask timerTask = new TimeoutTimerTask(timerSeq, action);
		scheduleTimerTask(timerTask, delay);
	}
}
