/*
 * Keeps one process-wide record of a pending device reboot, then opens ReconnectActivity with
 * intent extras that say how Wi-Fi should be restored afterwards. Each public reboot entry point
 * follows the same order: it stores the caller's StageListener, sets the rebooting flag, reads the
 * current BSSID and sometimes the SSID through WifiUtils, and passes everything to one of four
 * launchActivity overloads. Those overloads differ only in which optional flags they add.
 * closeRebootActivity ends the flow by telling the registered close listener and, when forced,
 * clearing the flag. getInstance should first be called with a non-null Context, because only that
 * first call captures the package name and registers the Wi-Fi receiver.
 */
package com.quarinor.rebootsdk.control;

import android.content.Context;
import android.content.Intent;

import com.quarinor.rebootsdk.RebootSDKWifiStatusChangeReceiver;
import com.quarinor.rebootsdk.ReconnectActivity;
import com.quarinor.rebootsdk.callback.RebootActivityCloseListener;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.wifi.WifiUtils;

/**
 * 重启等待页管理器
 * 
 */
public class RebootManager {
	// 操作时传入的callback
	private StageListener operationCallback;

	/**
	 * Set to true by every reboot entry point before the activity starts, and cleared here only by
	 * setRebooting(false) or a forced closeRebootActivity.
	 */
	private boolean rebooting = false;

	/**
	 * Created lazily by getInstance under a class lock and never reset, so later getInstance calls
	 * return the same object whatever Context they pass.
	 */
	private static RebootManager instance = null;
	/**
	 * Stays "" unless the call that creates the instance passes a non-null Context.
	 */
	public static String packageName = "";

	private RebootManager() {

	}

	/**
	 * Uses double-checked locking: the outer null test skips the lock once the instance exists,
	 * and the inner test stops two racing threads from each creating one.
	 */
	public static RebootManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RebootManager.class) {
				if (instance == null) {
					// With a null context the instance is still created, but neither the package
					// name nor the receiver is set up, and no later call can do it because the
					// instance then exists.
					if (null != context) {
						// 保存packageName
						packageName = context.getPackageName();
						// The reconnect flow learns of Wi-Fi drops and reconnects through this receiver.
						RebootSDKWifiStatusChangeReceiver.getInstance().register(context.getApplicationContext());
					}
					instance = new RebootManager();
				}
			}
		}
		return instance;

	}

	/**
	 * Public so code outside this class can mark the reboot as finished without going through
	 * closeRebootActivity.
	 */
	public void setRebooting(boolean rebooting) {
		this.rebooting = rebooting;
	}

	public boolean isRebooting() {
		return rebooting;
	}

	/**
	 * Returns the listener from the most recent reboot call; each new reboot call replaces it, so
	 * only one listener is held at a time.
	 */
	public StageListener getOperationCallback() {
		return operationCallback;
	}

	private void setOperationCallback(StageListener operationCallback) {
		this.operationCallback = operationCallback;
	}

	/**
	 * 重启不改变路由wifi
	 * 
	 * @param context
	 *            上下文对象
	 * @param remoteControlOnly
	 *            是否只允许远程控制
	 * @param operationName
	 *            操作名
	 * @param rebootTimeout
	 *            超时时间
	 * @param operationCallback
	 *            重启结果回调
	 * @param isRebootOperate
	 *            重启过程的操作类型
	 */
	public void reboot(Context context, boolean remoteControlOnly,
					   String operationName, long rebootTimeout,
					   StageListener operationCallback,
					   boolean isRebootOperate,
					   boolean isExtension) {

		// The callback and flag are set before startActivity, so they are already in place when
		// the activity is launched.
		setOperationCallback(operationCallback);
		setRebooting(true);

		// The SSID is read here, not by the caller, so type 1 asks to reconnect to the network the
		// phone is on at the moment of the call.
		String ssid = WifiUtils.getCurrentSsid(context);
		// Type 1 passes securityIsOpen true and a null password; type 1 never writes these to the
		// intent, so they have no effect.
		launchActivity(context, operationName, rebootTimeout, false,
				1,
				WifiUtils.getCurrentBssid(context),
				ssid,
				true, null, remoteControlOnly,isRebootOperate,isExtension);

	}

	/**
	 * Same as the seven-argument reboot but without the extension flag, so the launched intent has
	 * no INTENT_KEY_IS_EXTENSION extra.
	 */
	public void reboot(Context context, boolean remoteControlOnly,
					   String operationName, long rebootTimeout,
					   StageListener operationCallback, boolean isRebootOperate) {

		setOperationCallback(operationCallback);
		setRebooting(true);

		String ssid = WifiUtils.getCurrentSsid(context);
		launchActivity(context, operationName, rebootTimeout, false,
				1,
				WifiUtils.getCurrentBssid(context),
				ssid,
				true, null, remoteControlOnly,isRebootOperate);

	}


	/**
	 * 重启不改变路由wifi
	 *
	 * @param context
	 *            上下文对象
	 * @param remoteControlOnly
	 *            是否只允许远程控制
	 * @param operationName
	 *            操作名
	 * @param rebootTimeout
	 *            超时时间
	 * @param operationCallback
	 *            重启结果回调
	 */
	public void reboot(Context context, boolean remoteControlOnly,
					   String operationName, long rebootTimeout,
					   StageListener operationCallback) {

		// Uses the basic launchActivity, which adds neither the reboot-operate nor the extension
		// extra.
		setOperationCallback(operationCallback);
		setRebooting(true);

		String ssid = WifiUtils.getCurrentSsid(context);
		launchActivity(context, operationName, rebootTimeout, false,
				1,
				WifiUtils.getCurrentBssid(context),
				ssid,
				true, null, remoteControlOnly);

	}

	/**
	 * 重启不改变路由wifi
	 *
	 * @param context
	 *            上下文对象
	 * @param remoteControlOnly
	 *            是否只允许远程控制
	 * @param operationName
	 *            操作名
	 * @param rebootTimeout
	 *            超时时间
	 * @param operationCallback
	 *            重启结果回调
	 */
	public void reboot(Context context, boolean remoteControlOnly,
					   boolean isExtension,
					   String operationName, long rebootTimeout,
					   StageListener operationCallback) {

		// Here isExtension is the third parameter, after remoteControlOnly; rebootNoWifi takes it
		// second, so callers must match each overload's boolean order.
		setOperationCallback(operationCallback);
		setRebooting(true);

		String ssid = WifiUtils.getCurrentSsid(context);
		// Goes through the overload that writes INTENT_KEY_IS_EXTENSION but not
		// INTENT_KEY_IS_REBOOT_OPERATE.
		launchActivity(context,isExtension,operationName, rebootTimeout, false,
				1,
				WifiUtils.getCurrentBssid(context),
				ssid,
				true, null, remoteControlOnly);

	}

	/**
	 * 重启 并改变路由wifi
	 * 
	 * @param context
	 *            上下文对象
	 * @param remoteControlOnly
	 *            是否只允许远程控制
	 * @param operationName
	 *            操作名
	 * @param rebootTimeout
	 *            超时时间
	 * @param ssid
	 *            wifi名称
	 * @param securityIsOpen
	 *            wifi是否为开放网络(无密码)
	 * @param securityPwd
	 *            wifi密码或null
	 * @param operationCallback
	 *            重启结果回调
	 */
	public void rebootWithWifi(Context context, boolean remoteControlOnly,
			String operationName, long rebootTimeout, String ssid,
			boolean securityIsOpen, String securityPwd,
			StageListener operationCallback) {

		// Unlike the type-1 methods, the SSID comes from the caller, so after the reboot the
		// target network can differ from the current one.
		setOperationCallback(operationCallback);
		setRebooting(true);

		// Type 2 is the only type that writes the security flag and password to the intent; a null
		// securityPwd is stored as a null extra.
		launchActivity(context, operationName, rebootTimeout, false,
				2,
				WifiUtils.getCurrentBssid(context), ssid, securityIsOpen,
				securityPwd, remoteControlOnly);

	}

	/**
	 * 重启 并改变路由wifi(针对拓展器)
	 *
	 * @param context
	 *            上下文对象
	 * @param remoteControlOnly
	 *            是否只允许远程控制
	 * @param operationName
	 *            操作名
	 * @param rebootTimeout
	 *            超时时间
	 * @param ssid
	 *            wifi名称
	 * @param securityIsOpen
	 *            wifi是否为开放网络(无密码)
	 * @param securityPwd
	 *            wifi密码或null
	 * @param operationCallback
	 *            重启结果回调
	 */
	public void rebootWithWifi(Context context, boolean remoteControlOnly,
							   String operationName, long rebootTimeout, String ssid,
							   boolean securityIsOpen, String securityPwd,
							   StageListener operationCallback,
							   boolean isExtension) {

		setOperationCallback(operationCallback);
		setRebooting(true);

		launchActivity(context, isExtension,operationName, rebootTimeout, false,
				2,
				WifiUtils.getCurrentBssid(context), ssid, securityIsOpen,
				securityPwd, remoteControlOnly);

	}

	/**
	 * 重启 不进行wifi恢复
	 * 
	 * @param context
	 *            上下文对象
	 * @param remoteControlOnly
	 *            是否只允许远程控制
	 * @param operationName
	 *            操作名
	 * @param rebootTimeout
	 *            超时时间
	 * @param operationCallback
	 *            重启结果回调
	 */
	public void rebootNoWifi(Context context, boolean remoteControlOnly,
			String operationName, long rebootTimeout,
			StageListener operationCallback) {

		// Type 3 passes a null SSID, and no SSID extra is written; only the current BSSID travels
		// with the intent.
		setOperationCallback(operationCallback);
		setRebooting(true);

		launchActivity(context, operationName, rebootTimeout, false,
				3,
				WifiUtils.getCurrentBssid(context), null, true, null,
				remoteControlOnly);

	}


	/**
	 * 重启 不进行wifi恢复
	 *
	 * @param context
	 *            上下文对象
	 * @param remoteControlOnly
	 *            是否只允许远程控制
	 * @param operationName
	 *            操作名
	 * @param rebootTimeout
	 *            超时时间
	 * @param operationCallback
	 *            重启结果回调
	 */
	public void rebootNoWifi(Context context, boolean isExtension,
							 boolean remoteControlOnly,
							 String operationName, long rebootTimeout,
							 StageListener operationCallback) {

		// isExtension comes before remoteControlOnly in this signature, the reverse of the reboot
		// overload that also takes both flags.
		setOperationCallback(operationCallback);
		setRebooting(true);

		launchActivity(context,isExtension, operationName, rebootTimeout, false,
				3,
				WifiUtils.getCurrentBssid(context), null, true, null,
				remoteControlOnly);

	}

	/**
	 * The only entry point that takes the BSSID from the caller instead of from WifiUtils.
	 */
	public void rebootWithBssid(Context context, boolean remoteControlOnly,
			String operationName, String ssid, String bssid,
			long rebootTimeout, StageListener operationCallback) {

		setOperationCallback(operationCallback);
		setRebooting(true);

		// The only call that sets forceWaitRebootTime to true; every other entry point passes
		// false.
		launchActivity(context, operationName, rebootTimeout, true,
				1, bssid,
				ssid, true, null, remoteControlOnly);

	}

	/**
	 * Builds the base intent; INTENT_KEY_BSSID is written for every config type, and
	 * INTENT_KEY_SSID only for types 1 and 2.
	 */
	private void launchActivity(Context context, String operationName,
			long rebootTimeout, boolean forceWaitRebootTime, int wifiConfigType,
			String bssid, String ssid, boolean securityIsOpen,
			String securityPwd, boolean isRemoteControlOnly) {

		Intent intent = new Intent(context, ReconnectActivity.class);
		intent.putExtra(
				"INTENT_KEY_OPERATION_NAME",
				operationName);
		intent.putExtra(
				"INTENT_KEY_IS_REMOTE_CONTROL_ONLY",
				isRemoteControlOnly);
		intent.putExtra(
				"INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME",
				forceWaitRebootTime);
		intent.putExtra(
				"INTENT_KEY_REBOOT_TIMEOUT",
				rebootTimeout);

		intent.putExtra(
				"INTENT_KEY_WIFI_CONFIG_TYPE",
				wifiConfigType);
		intent.putExtra("INTENT_KEY_BSSID", bssid);
		// Any wifiConfigType other than 1, 2 or 3 matches no case and, like type 3, adds no SSID
		// or security extras.
		switch (wifiConfigType) {
		// 1.保持当前wifi,只传ssid
		case 1:
			intent.putExtra("INTENT_KEY_SSID", ssid);
			break;
		// 2.传入wifi的ssid及安全信息
		case 2:
			intent.putExtra("INTENT_KEY_SSID", ssid);
			intent.putExtra(
					"INTENT_KEY_SECURITY_ISOPEN",
					securityIsOpen);
			intent.putExtra(
					"INTENT_KEY_SECURITY_PWD",
					securityPwd);
			break;
		// 3.不进行wifi恢复
		case 3:
			break;
		}

		// Launched from the caller's Context; nothing here adds intent flags, so whether a
		// non-activity Context is accepted depends on the platform.
		context.startActivity(intent);

	}

	// 额外携带是否为拓展器
	private void launchActivity(Context context, boolean isExtension,String operationName,
								long rebootTimeout, boolean forceWaitRebootTime, int wifiConfigType,
								String bssid, String ssid, boolean securityIsOpen, String securityPwd,
								boolean isRemoteControlOnly) {
		// Same extras as the base overload plus INTENT_KEY_IS_EXTENSION, used by the entry points
		// that take only the extension flag.
		Intent intent = new Intent(context, ReconnectActivity.class);
		intent.putExtra("INTENT_KEY_OPERATION_NAME", operationName);
		intent.putExtra("INTENT_KEY_IS_REMOTE_CONTROL_ONLY", isRemoteControlOnly);
		intent.putExtra("INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME", forceWaitRebootTime);
		intent.putExtra("INTENT_KEY_REBOOT_TIMEOUT", rebootTimeout);
		intent.putExtra("INTENT_KEY_WIFI_CONFIG_TYPE", wifiConfigType);
		intent.putExtra("INTENT_KEY_BSSID", bssid);
		intent.putExtra("INTENT_KEY_IS_EXTENSION", isExtension);
		switch (wifiConfigType) {
			// 1.保持当前wifi,只传ssid
			case 1:
				intent.putExtra("INTENT_KEY_SSID", ssid);
				break;
			// 2.传入wifi的ssid及安全信息
			case 2:
				intent.putExtra("INTENT_KEY_SSID", ssid);
				intent.putExtra("INTENT_KEY_SECURITY_ISOPEN", securityIsOpen);
				intent.putExtra("INTENT_KEY_SECURITY_PWD", securityPwd);
				break;
			// 3.不进行wifi恢复
			case 3:
				break;
		}

		context.startActivity(intent);
	}

	/**
	 * Adds INTENT_KEY_IS_REBOOT_OPERATE to the base extras; only the six-argument reboot reaches
	 * it.
	 */
	private void launchActivity(Context context, String operationName,
								long rebootTimeout, boolean forceWaitRebootTime, int wifiConfigType,
								String bssid, String ssid, boolean securityIsOpen, String securityPwd,
								boolean isRemoteControlOnly,
								boolean isRebootOperate) {

		Intent intent = new Intent(context, ReconnectActivity.class);
		intent.putExtra("INTENT_KEY_OPERATION_NAME", operationName);
		intent.putExtra("INTENT_KEY_IS_REMOTE_CONTROL_ONLY", isRemoteControlOnly);
		intent.putExtra("INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME", forceWaitRebootTime);
		intent.putExtra("INTENT_KEY_REBOOT_TIMEOUT", rebootTimeout);

		intent.putExtra("INTENT_KEY_WIFI_CONFIG_TYPE", wifiConfigType);
		intent.putExtra("INTENT_KEY_BSSID", bssid);
		intent.putExtra("INTENT_KEY_IS_REBOOT_OPERATE",isRebootOperate);
		switch (wifiConfigType) {
			// 1.保持当前wifi,只传ssid
			case 1:
				intent.putExtra("INTENT_KEY_SSID", ssid);
				break;
			// 2.传入wifi的ssid及安全信息
			case 2:
				intent.putExtra("INTENT_KEY_SSID", ssid);
				intent.putExtra("INTENT_KEY_SECURITY_ISOPEN", securityIsOpen);
				intent.putExtra("INTENT_KEY_SECURITY_PWD", securityPwd);
				break;
			// 3.不进行wifi恢复
			case 3:
				break;
		}

		context.startActivity(intent);

	}

	/**
	 * The fullest overload: it writes both the reboot-operate and extension flags, and is reached
	 * only from the seven-argument reboot.
	 */
	private void launchActivity(Context context, String operationName,
								long rebootTimeout, boolean forceWaitRebootTime, int wifiConfigType,
								String bssid, String ssid, boolean securityIsOpen, String securityPwd,
								boolean isRemoteControlOnly,
								boolean isRebootOperate,
								boolean isExtension) {

		Intent intent = new Intent(context, ReconnectActivity.class);
		intent.putExtra("INTENT_KEY_OPERATION_NAME", operationName);
		intent.putExtra("INTENT_KEY_IS_REMOTE_CONTROL_ONLY", isRemoteControlOnly);
		intent.putExtra("INTENT_KEY_REBOOT_FORCE_WAIT_REBOOT_TIME", forceWaitRebootTime);
		intent.putExtra("INTENT_KEY_REBOOT_TIMEOUT", rebootTimeout);

		intent.putExtra("INTENT_KEY_WIFI_CONFIG_TYPE", wifiConfigType);
		intent.putExtra("INTENT_KEY_BSSID", bssid);
		intent.putExtra("INTENT_KEY_IS_REBOOT_OPERATE",isRebootOperate);
		// Written before the switch, so the extension flag is sent for every config type,
		// including type 3.
		intent.putExtra("INTENT_KEY_IS_EXTENSION",isExtension);
		switch (wifiConfigType) {
			// 1.保持当前wifi,只传ssid
			case 1:
				intent.putExtra("INTENT_KEY_SSID", ssid);
				break;
			// 2.传入wifi的ssid及安全信息
			case 2:
				intent.putExtra("INTENT_KEY_SSID", ssid);
				intent.putExtra("INTENT_KEY_SECURITY_ISOPEN", securityIsOpen);
				intent.putExtra("INTENT_KEY_SECURITY_PWD", securityPwd);
				break;
			// 3.不进行wifi恢复
			case 3:
				break;
		}
		context.startActivity(intent);

	}


	/**
	 * A single listener slot; setCloseListener replaces any earlier one, and closeRebootActivity
	 * does nothing to it when it is null.
	 */
	private RebootActivityCloseListener closeListener;

	private ReconnectDeviceManager pendingTask;

	public void setCloseListener(RebootActivityCloseListener listener) {
		this.closeListener = listener;
	}

	/**
	 * The listener is told first, then, only when force is true, the rebooting flag is cleared; a
	 * non-forced close leaves isRebooting() returning true.
	 */
	public void closeRebootActivity(boolean force) {
		if (closeListener != null) {
			closeListener.onCloseRebootActivity(force);
		}
		if (force) {
			setRebooting(false);
		}
	}

}
