/*
 * Checks a cloud service for newer router firmware and, on silent checks, downloads it. Every
 * check except checkAndDownloadFirmware follows one chain: get an authorization code (the cached
 * one in AppPreferences, or a new one fetched from the cloud and then cached), send the router
 * identifiers held by RouterSession to the version-check endpoint, then branch on the reply's
 * error code and fwDegree. Results go to a ToggleBoolCallback, a VersionCheckView, EventBus events
 * or the firmware downloader. Firmware metadata and download state live in FirmwareUpdatePrefs
 * keys, which isFirmwareDownloaded and isUpgradeRequired read later. The mProcessing flag, set
 * when runFirmwareCheck starts, tells the asynchronous callbacks whether the check is silent.
 */
package com.quarinor.zlapp.presenter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.FirmwareCheckEvent;
import com.quarinor.zlapp.events.FirmwareUpdateFoundEvent;
import com.quarinor.zlapp.events.HideFirmwareRedPointEvent;
import com.quarinor.zlapp.events.ProgressMessageEvent;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloud.CloudCheckFwUpdateModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1AuthorizedCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1CheckVersion;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.FirmwareNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ToggleBoolCallback;
import com.quarinor.zlapp.presenter.view.VersionCheckView;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;

import java.io.File;

/**
 * Used either as a shared instance from getInstance, which has no VersionCheckView, or built
 * directly with a view that receives results.
 */
public class CheckFwUpdatePresenter {

    private static final String TAG = "CheckFwUpdatePresenter";

    /**
     * Fixed notification id, so each call to showUpgradeNotification replaces the previous upgrade
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0x1234;
    /**
     * Cloud error code that the version-check callbacks treat as "no update available" rather than
     * as a failure.
     */
    private static final String NO_UPDATE_ERROR_CODE = "121";
    /**
     * Success value of the reply's error field; the same "0" is also compared with fwDegree, where
     * "0" means no newer firmware.
     */
    private static final String SUCCESS_CODE = "0";
    /**
     * Lazily created by getInstance; built with the no-argument constructor, so its mCallback
     * stays null.
     */
    private static CheckFwUpdatePresenter instance;
    /**
     * Check flag sent to the version endpoint when the router reports firmwareUpgrade == 1;
     * satellite checks and silent checks always send it too.
     */
    private static final String CHECK_FLAG_ON = "1";
    /**
     * Set only by checkForUpdate; the manual paths of runFirmwareCheck and requestFirmwareVersion
     * call hideLoading on it, so checkForUpdate must have run before a manual check finishes.
     */
    private LoadingView mLoadingView;

    /**
     * Changed only through setAutoCheck; on a manual check that finds an update, it chooses
     * between posting FirmwareUpdateFoundEvent and calling mCallback.
     */
    private boolean mAutoCheck = false;

    /**
     * Status value carried by the ProgressMessageEvent posted when a manual download starts in
     * checkAndDownloadFirmware.
     */
    private static final int DOWNLOADING_STATUS = 5;

    /**
     * True while a silent check is running and false for a manual one. Callbacks read it when they
     * run, not when the request was sent, so a later runFirmwareCheck call changes how pending
     * callbacks behave.
     */
    private volatile boolean mProcessing = false;
    /**
     * Held here only through isManualCheck and setManualCheck; nothing else in this class reads
     * it.
     */
    private boolean mManualCheck = false;
    public static boolean sFirmwareUpdating = false;

    public boolean isProcessing() {
        return mProcessing;
    }

    private void setProcessing(boolean processing) {
        mProcessing = processing;
    }

    /**
     * Receives results; the first argument of its methods is true on main-router paths and false
     * on satellite paths. Every use is null-guarded.
     */
    private VersionCheckView mCallback;

    public CheckFwUpdatePresenter() {
    }

    public CheckFwUpdatePresenter(VersionCheckView callback) {
        mCallback = callback;
    }

    /**
     * Double-checked locking, so only the first caller builds the instance. The shared instance
     * has no VersionCheckView, so callback-based results are skipped on it.
     */
    public static CheckFwUpdatePresenter getInstance() {
        if (instance == null) {
            synchronized (CheckFwUpdatePresenter.class) {
                if (instance == null) {
                    instance = new CheckFwUpdatePresenter();
                }
            }
        }

        return instance;
    }

    /**
     * Stores the router's current software version under Cur_Router_Fw_Ver. The no-update branch
     * of requestFirmwareVersion and isUpgradeRequired compare it with Cur_Bin_Fw_Ver. Does nothing
     * when RouterSession has no router info.
     */
    public void saveCurrentFirmwareVersion() {
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        if (routerInfo != null) {
            routerInfo.getSWVER();
            FirmwareUpdatePrefs.getInstance().putString("Cur_Router_Fw_Ver", routerInfo.getSWVER());
        }
    }

    /**
     * 检查固件更新
     */
    public void checkFirmwareUpgrade(final ToggleBoolCallback callback) {
        // Picks the check flag from the router's firmwareUpgrade value: below 1 sends "0", exactly
        // 1 sends CHECK_FLAG_ON. Values above 1, or missing router or Wi-Fi info, start no
        // request, and the callback is never called.
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        if (routerInfo != null) {
            SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
            if (wifiInfo != null) {
                int firmwareUpgrade = wifiInfo.getFirmwareUpgrade();
                if (firmwareUpgrade < 1) {
                    fetchAuthCodeThenCheck("0", callback);
                } else if (firmwareUpgrade == 1) {
                    fetchAuthCodeThenCheck(CHECK_FLAG_ON, callback);
                }
            }
        }
    }

    /**
     * Uses the cached authorization code when it is not empty; otherwise fetches one, caches it
     * and continues. Reports only through callback codes: 11 when the reply's error is not
     * success, and 11 or 12 when the request fails (12 when still connected).
     */
    private void fetchAuthCodeThenCheck(final String checkFlag, final ToggleBoolCallback callback) {
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getAuthorizationCode())) {
            checkFirmwareVersion(checkFlag, callback, AppPreferences.getInstance().getAuthorizationCode());
        } else {
            CloudApiClient.requestAuthorizedCode(JsonUtils2.toStringMap(new CloudV1AuthorizedCode.Request()),
                    new CloudApiClient.RequestCallback() {
                        @Override
                        public void onRequestOK(Object object) {
                            // The cast assumes CloudApiClient passes a
                            // CloudV1AuthorizedCode.Response for this request type.
                            CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode.Response)
                                    object;
                            if (SUCCESS_CODE.equals(response.getError())) {
                                // The code is cached before the version check, so later checks
                                // skip this request.
                                AppPreferences.getInstance()
                                        .setAuthorizationCode(response.getAuthorizationcode());
                                checkFirmwareVersion(checkFlag, callback, response.getAuthorizationcode());
                            } else {
                                callback.onToggle(11, false);
                            }
                        }

                        @Override
                        public void onRequestFail(boolean isConnected) {
                            callback.onToggle(isConnected ? 12 : 11, false);
                        }
                    });
        }
    }

    /**
     * Sends the version request and maps the reply to callback codes. Code 10 means a check
     * result, with true only when fwDegree is not "0". For example, error "0" with fwDegree "2"
     * gives onToggle(10, true), and error "121" gives onToggle(10, false). Any other error gives
     * 11.
     */
    private void checkFirmwareVersion(String checkFlag, final ToggleBoolCallback callback, String
            authorizationCode) {
        // Reads router info without a null check; the only caller's entry point,
        // checkFirmwareUpgrade, checks it first.
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        CloudApiClient.requestCheckVersion(
                JsonUtils2.toStringMap(new CloudV1CheckVersion.Request(
                        AppInfoUtils.getVersionName(ZLApplication.getInstance()),
                        routerInfo.getHWVER(),
                        routerInfo.getHW_ID(),
                        routerInfo.getMODEL(),
                        routerInfo.getPRODUCT_ID(),
                        routerInfo.getSWVER(),
                        NetworkHelper.getNetworkType(ZLApplication.getInstance()),
                        checkFlag,
                        routerInfo.getMAC(), authorizationCode)), null,
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        CloudV1CheckVersion.Response response = (CloudV1CheckVersion.Response) object;
                        // The data null check comes before getFwDegree, so a success reply without
                        // data falls through to the code 11 branch.
                        if (SUCCESS_CODE.equals(response.getError()) && null != response.getData()) {
                            if (!SUCCESS_CODE.equals(response.getData().getFwDegree())) {
                                callback.onToggle(10, true);
                            } else {
                                callback.onToggle(10, false);
                            }
                        } else if (NO_UPDATE_ERROR_CODE.equals(response.getError())) {
                            callback.onToggle(10, false);
                        } else {
                            callback.onToggle(11, false);
                        }
                    }

                    @Override
                    public void onRequestFail(boolean isConnected) {
                        // isConnected picks 12 when the device is still connected and 11 when it
                        // is not.
                        callback.onToggle(isConnected ? 12 : 11, false);
                    }
                });
    }

    /**
     * Entry point for a check the user starts: shows a loading view, then needs Wi-Fi and Wi-Fi
     * info from RouterSession. The router's firmwareUpgrade value picks the route: above 1 the app
     * is too old, 1 uses runFirmwareCheck with flag "1", and anything lower uses the
     * callback-based fetchAuthCodeThenCheck with flag "0".
     */
    public void checkForUpdate(final Context context, final LoadingView loadingView) {
        // Kept so that asynchronous callbacks in runFirmwareCheck and requestFirmwareVersion can
        // hide the same loading view.
        mLoadingView = loadingView;
        UMengUtils.logEvent(context, "FIRMWARE_UPDATE_ENTER");
        loadingView.showLoading(R.string.checking);

        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();

        // Both conditions end the check before any request; the toast text depends on whether the
        // session is an extension device.
        if (!NetworkHelper.getInstance(context).isWifi() || null == wifiInfo) {
            loadingView.hideLoading();
            String msg = RouterSession.getInstance().isExtension() ?
                    "请连接Acme扩展器后重试" : "请连接Acme路由器后重试";
            DeviceUtils.showToast(context, msg);
            return;
        }
        int firmwareUpgrade = wifiInfo.getFirmwareUpgrade();
        // A value above 1 is rejected here with a toast, so the version request is never sent with
        // an unknown flag.
        if (firmwareUpgrade > 1) {
            loadingView.hideLoading();
            DeviceUtils.showToast(context, "APP版本过低，请升级到最新版本");
            return;
        } else if (firmwareUpgrade == 1) {
            // isAutoCheck false makes mProcessing false, so the response callbacks update the UI
            // and hide the loading view.
            runFirmwareCheck(context,CHECK_FLAG_ON, false);
        } else {
            // On this path the context must be a FragmentActivity, or the cast throws
            // ClassCastException.
            final FragmentActivity activity = (FragmentActivity) context;
            fetchAuthCodeThenCheck("0", new ToggleBoolCallback() {
                @Override
                public void onToggle(int requestCode, boolean hasUpdate) {
                    // Loading is hidden first, so every result code, success or failure, dismisses
                    // it.
                    loadingView.hideLoading();
                    // Code 10 is a finished check; codes 11 and 12 both fall to the failure branch
                    // below.
                    if (requestCode == 10) {
                        UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_SUCCESS");
                        if (hasUpdate) {   // 显示需要更新
                            /** 网络数据埋点 */
                            UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_NEW");
                            UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_WEB");
                            if (null != activity && !activity.isFinishing()) {
                                // Activity.isDestroyed exists only from API 17, so older versions
                                // skip this check and rely on isFinishing alone.
                                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                                    return;
                                }
                                // On this path the update is announced only by an event, and no
                                // firmware info is saved here.
                                org.greenrobot.eventbus.EventBus.getDefault()
                                        .post(new FirmwareCheckEvent());
                            }
                        } else {   // 固件已经是最新版本
                            UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_NONEW");
                            DeviceUtils.showShortToast(context, "当前是最新固件版本");
                            if (mCallback != null) {
                                mCallback.onVersionChecked(true, false, null);
                            }
                        }
                    } else {
                        UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_FAL");
                        DeviceUtils.showToast(context, "检查更新失败，请检查网络连接");
                        if (mCallback != null) {
                            mCallback.onVersionCheckError(true, "检查更新失败，请检查网络连接");
                        }
                    }
                }
            });
        }
    }

    /**
     * Silent check with flag "1": mProcessing is set to true, so responses show no UI, and a found
     * update starts a download unless isFirmwareDownloaded is already true.
     */
    public void checkFirmwareUpdateSilently(Context context) {
        runFirmwareCheck(context, CHECK_FLAG_ON, true);
    }

    /**
     * Sets the silent/manual flag and records the router's firmware version before any request, so
     * the callbacks and the no-update comparison see current values. With no router info nothing
     * is requested and no callback fires.
     */
    private void runFirmwareCheck(Context context, String checkFlag, boolean isAutoCheck) {
        FileLogger.verbose("setAuto", isAutoCheck + "");
        // Holds isAutoCheck; the callbacks below read the field through isProcessing and do not
        // use the parameter.
        setProcessing(isAutoCheck);
        saveCurrentFirmwareVersion();
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        if (routerInfo != null) {
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getAuthorizationCode())) {
                requestFirmwareVersion(context, checkFlag, isAutoCheck, AppPreferences.getInstance().getAuthorizationCode(), routerInfo);
            } else {
                CloudApiClient.requestAuthorizedCode(
                        JsonUtils2.toStringMap(new CloudV1AuthorizedCode.Request()),
                        new CloudApiClient.RequestCallback() {
                            @Override
                            public void onRequestOK(Object object) {
                                CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode
                                        .Response) object;
                                if (SUCCESS_CODE.equals(response.getError())) {
                                    AppPreferences.getInstance()
                                            .setAuthorizationCode(response.getAuthorizationcode());
                                    requestFirmwareVersion(context, checkFlag, isAutoCheck, response
                                            .getAuthorizationcode(), routerInfo);
                                } else {
                                    // Silent checks drop authorization failures without any UI or
                                    // callback.
                                    if (!isAutoCheck) {
                                        mLoadingView.hideLoading();
                                        FileLogger.debug(TAG, "获取授权码失败导致固件升级检查失败");
                                        DeviceUtils.showToast(context, "检查更新失败，请检查网络连接");
                                        if (mCallback != null) {
                                            mCallback.onVersionCheckError(true, "检查更新失败，请检查网络连接");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onRequestFail(boolean isConnected) {
                                if(!isAutoCheck){
                                    mLoadingView.hideLoading();
                                    FileLogger.debug(TAG, "获取授权码失败导致固件升级检查失败");
                                    DeviceUtils.showToast(context, "检查更新失败，请检查网络连接");
                                    if (mCallback != null) {
                                        mCallback.onVersionCheckError(true, "检查更新失败，请检查网络连接");
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs the same authorization-code chain as the main router, but for one satellite router.
     * Every result goes to mCallback with false as its first argument, so on the shared instance
     * nothing is reported.
     */
    public void checkSatelliteFirmware(final SatRouterListModel.SatRouterInfo satRouterInfo) {

        if (!TextUtils.isEmpty(AppPreferences.getInstance().getAuthorizationCode())) {
            checkSatelliteVersion(AppPreferences.getInstance().getAuthorizationCode(), satRouterInfo);
        } else {
            CloudApiClient.requestAuthorizedCode(
                    JsonUtils2.toStringMap(new CloudV1AuthorizedCode.Request()),
                    new CloudApiClient.RequestCallback() {
                        @Override
                        public void onRequestOK(Object object) {
                            CloudV1AuthorizedCode.Response response = (CloudV1AuthorizedCode
                                    .Response) object;
                            if (SUCCESS_CODE.equals(response.getError())) {
                                AppPreferences.getInstance()
                                        .setAuthorizationCode(response.getAuthorizationcode());
                                checkSatelliteVersion(response.getAuthorizationcode(), satRouterInfo);
                            } else {
                                if (mCallback != null) {
                                    mCallback.onVersionCheckError(false, "检查更新失败，请检查网络连接");
                                }
                            }
                        }

                        @Override
                        public void onRequestFail(boolean isConnected) {
                            if (mCallback != null) {
                                mCallback.onVersionCheckError(false, "检查更新失败，请检查网络连接");
                            }
                        }
                    });
        }
    }

    /**
     * Always sends CHECK_FLAG_ON, whatever the main router's firmwareUpgrade value is. The
     * satellite's own hardware, software, product and MAC values fill the request.
     */
    private void checkSatelliteVersion(String authCode, SatRouterListModel.SatRouterInfo satRouterInfo) {

        CloudApiClient.requestCheckVersion(JsonUtils2.toStringMap(new CloudV1CheckVersion.Request(
                        AppInfoUtils.getVersionName(ZLApplication.getInstance()),
                        satRouterInfo.getHwVer(),
                        satRouterInfo.getHwID(),
                        satRouterInfo.getModel(),
                        satRouterInfo.getProductID(),
                        satRouterInfo.getSwVer(),
                        NetworkHelper.getNetworkType(ZLApplication.getInstance()),
                        CHECK_FLAG_ON,
                        satRouterInfo.getMac(), authCode)), null,
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {

                        CloudV1CheckVersion.Response response = (CloudV1CheckVersion.Response) object;
                        if (SUCCESS_CODE.equals(response.getError()) && null != response.getData()) {
                            // Satellite updates also write the shared firmware keys through
                            // saveFirmwareInfo, so they replace any main-router firmware info
                            // stored before.
                            if (!SUCCESS_CODE.equals(response.getData().getFwDegree())) {
                                saveFirmwareInfo(response);
                                if (mCallback != null) {
                                    mCallback.onVersionChecked(false, true, response);
                                }
                            } else {
                                if (mCallback != null) {
                                    mCallback.onVersionChecked(false, false, null);
                                }
                            }
                        } else if (NO_UPDATE_ERROR_CODE.equals(response.getError())) {
                            if (mCallback != null) {
                                mCallback.onVersionChecked(false, false, null);
                            }
                        } else {
                            if (mCallback != null) {
                                mCallback.onVersionCheckError(false, "检查更新失败，请检查网络连接");
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(boolean isConnected) {
                        if (mCallback != null) {
                            mCallback.onVersionCheckError(false, "检查更新失败，请检查网络连接");
                        }
                    }
                });
    }

    /**
     * Handles the reply for the main router. mProcessing, read at callback time, splits each
     * outcome: manual checks hide loading, log and report to mCallback or an event, while silent
     * checks only log and may start a download. Error "121" also clears the firmware red point
     * once per router version.
     */
    private void requestFirmwareVersion(final Context context, String checkFlag, final boolean
            isAutoCheck, String
            authCode, SettingRouterInfoGetModel.ResponseBean routerInfo) {
        CloudApiClient.requestCheckVersion(JsonUtils2.toStringMap(new CloudV1CheckVersion.Request(
                        AppInfoUtils.getVersionName(ZLApplication.getInstance()),
                        routerInfo.getHWVER(),
                        routerInfo.getHW_ID(),
                        routerInfo.getMODEL(),
                        routerInfo.getPRODUCT_ID(),
                        routerInfo.getSWVER(),
                        NetworkHelper.getNetworkType(ZLApplication.getInstance()),
                        checkFlag,
                        routerInfo.getMAC(), authCode)),null,
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object o) {
                        // Uses the parameter, not mProcessing, so the loading view is hidden only
                        // for a check started manually.
                        if (!isAutoCheck) {
                            mLoadingView.hideLoading();
                        }

                        CloudV1CheckVersion.Response response = (CloudV1CheckVersion.Response) o;
                        if (SUCCESS_CODE.equals(response.getError()) && null != response.getData()) {

                            if (!isAutoCheck) {
                                UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_SUCCESS");
                            } else {
                                UMengUtils.logEvent(context, "AUTO_FIRMWARE_VERSIONCHECK_SUCCESS");
                            }

                            // Any fwDegree other than "0" counts as an update.
                            if (!SUCCESS_CODE.equals(response.getData().getFwDegree())) { // 有更新
                                // 固件数据埋点
                                if (isAutoCheck) {
                                    UMengUtils.logEvent(context, "AUTO_FIRMWARE_VERSIONCHECK_NEW");
                                } else {
                                    UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_NEW");
                                    UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_APP");
                                }

                                // Must run before isFirmwareDownloaded below, which compares the
                                // cloud version just stored here with Cur_Bin_Fw_Ver.
                                saveFirmwareInfo(response);
                                if (!isProcessing()) {
                                    // Reads the mAutoCheck field set through setAutoCheck, not the
                                    // isAutoCheck parameter.
                                    if (isAutoCheck()) {
                                        org.greenrobot.eventbus.EventBus.getDefault()
                                                .post(new FirmwareUpdateFoundEvent());
                                    } else {
                                        if (mCallback != null) {
                                            mCallback.onVersionChecked(true, true, response);
                                        }
                                    }
                                } else {
                                    // A silent check downloads only when the stored cloud version,
                                    // the completed flag and the file on disk do not already match
                                    // this update.
                                    if (!isFirmwareDownloaded()) {
                                        FirmwareUpdatePrefs.getInstance().putBoolean("IS_UPGRADE_SON_ROUTER", false);
                                        // Despite the variable name, this holds the firmware
                                        // download URL, which is passed on to the downloader.
                                        String version = response.getData().getFwUrl();
                                        // Download state is reset before the download starts, so
                                        // isFirmwareDownloaded stays false until it completes.
                                        FirmwareUpdatePrefs.getInstance().putInt("Download_Status", 1);
                                        FirmwareUpdatePrefs.getInstance()
                                                .putBoolean("Download_Completed", false);
                                        FirmwareNet.startFirmwareDownload(context, version, isAutoCheck);
                                    }
                                }
                            } else { // 无更新
                                if (!isProcessing()) {
                                    UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_NONEW");
                                    if (mCallback != null) {
                                        mCallback.onVersionChecked(true, false, response);
                                    }
                                }
                            }
                        } else if (NO_UPDATE_ERROR_CODE.equals(response.getError())) {
                            // 盒子是最新固件不需要升级成功
                            String curBinFwVer = FirmwareUpdatePrefs.getInstance().getString("Cur_Bin_Fw_Ver");
                            String curRouterFwVer = FirmwareUpdatePrefs.getInstance().getString("Cur_Router_Fw_Ver");
                            // Cur_Bin_Fw_Ver is rewritten and HideFirmwareRedPointEvent posted
                            // only when the versions differ. A repeated no-update answer for the
                            // same router version therefore stays quiet.
                            if(!curRouterFwVer.equals(curBinFwVer)){
                                FirmwareUpdatePrefs.getInstance().putString("Cur_Bin_Fw_Ver", curRouterFwVer);
                                org.greenrobot.eventbus.EventBus.getDefault()
                                        .post(new HideFirmwareRedPointEvent());
                            }
                            // The version bookkeeping above runs for both silent and manual
                            // checks; only the analytics event and the callback are limited to
                            // manual ones.
                            if (!isProcessing()) {
                                UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_NONEW");
                                if (mCallback != null) {
                                    mCallback.onVersionChecked(true, false, null);
                                }
                            }
                        } else {
                            if (!isProcessing()) { // 手动检查更新失败
                                UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_FAL");
                                if (RouterSession.getInstance().getRouterInfo() != null) {
                                    // A failed manual check counts as "already up to date" when
                                    // the router's current version equals Cur_Bin_Fw_Ver. Example:
                                    // router "V2" and stored "V2" give onVersionChecked(true,
                                    // false, null) with no toast; router "V1" gives the error
                                    // callback and a toast.
                                    if (RouterSession.getInstance().getRouterInfo().getSWVER().
                                            equals(FirmwareUpdatePrefs.getInstance().getString("Cur_Bin_Fw_Ver"))) {
                                        if (mCallback != null) {
                                            mCallback.onVersionChecked(true, false, null);
                                        }
                                    } else {
                                        if (mCallback != null) {
                                            mCallback.onVersionCheckError(true, "检查更新失败，请检查网络连接");
                                        }
                                        DeviceUtils.showToast(context, "检查更新失败");
                                    }

                                } else {
                                    if (mCallback != null) {
                                        mCallback.onVersionCheckError(true, "检查更新失败，请检查网络连接");
                                    }
                                    DeviceUtils.showToast(context, "检查更新失败，请检查网络连接");
                                }

                            } else {
                                UMengUtils.logEvent(context, "AUTO_FIRMWARE_VERSIONCHECK_FAL");
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(boolean isConnected) {
                        // Transport failures follow the same split: manual checks get hidden
                        // loading, the error callback and a toast, while silent checks only log an
                        // event.
                        if (!isProcessing()) {
                            mLoadingView.hideLoading();
                            if (mCallback != null) {
                                mCallback.onVersionCheckError(true, "检查更新失败，请检查网络连接");
                            }
                            UMengUtils.logEvent(context, "FIRMWARE_VERSIONCHECK_FAL");
                            DeviceUtils.showToast(context, "检查更新失败，请检查网络连接");
                        } else {
                            UMengUtils.logEvent(context, "AUTO_FIRMWARE_VERSIONCHECK_FAL");
                        }
                    }
                });
    }

    /**
     * Copies version, title, content, URL and MD5 from the reply into FirmwareUpdatePrefs for
     * later use by the upgrade screens. Callers invoke it only after checking that getData() is
     * not null.
     */
    private void saveFirmwareInfo(CloudV1CheckVersion.Response response) {
        String cloudFwVer = response.getData().getFwVersion();
        String title = response.getData().getFwTitle();
        String currentFwVer = FirmwareUpdatePrefs.getInstance().getString("Cur_Bin_Fw_Ver");
        String url = response.getData().getFwUrl();
        String fwMd5 = response.getData().getFwMD5();
        String content = response.getData().getFwContent();

        FirmwareUpdatePrefs.getInstance().putString("Cur_Cloud_Fw_Ver", cloudFwVer);
        FirmwareUpdatePrefs.getInstance().putString("Fw_Title", title);
        FirmwareUpdatePrefs.getInstance().putString("Fw_Content", content);
        FirmwareUpdatePrefs.getInstance().putString("Fw_Download_Url", url);
        FirmwareUpdatePrefs.getInstance().putString("FW_MD5", fwMd5);

    }

    /**
     * True only when all three hold: the stored cloud version equals Cur_Bin_Fw_Ver, the file at
     * File_Path exists, and Download_Completed is true. For example, cloud "V3" and bin "V3" with
     * the file present and the flag set gives true; bin "V2" gives false even if the file exists.
     */
    public boolean isFirmwareDownloaded() {
        String cloudFwVer = FirmwareUpdatePrefs.getInstance().getString("Cur_Cloud_Fw_Ver");
        String currentFwVer = FirmwareUpdatePrefs.getInstance().getString("Cur_Bin_Fw_Ver");
        String filePath = FirmwareUpdatePrefs.getInstance().getString("File_Path");
        boolean isDownload = FirmwareUpdatePrefs.getInstance().getBoolean("Download_Completed");
        File file = new File(filePath);
        return cloudFwVer.equals(currentFwVer) && file.exists() && isDownload;
    }

    private boolean isAutoCheck() {
        return mAutoCheck;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.mAutoCheck = autoCheck;
    }

    /**
     * True only when the router allows firmware upgrades (firmwareUpgrade of 1 or more), router
     * and Wi-Fi info are present, and the conditions below hold.
     */
    public boolean isUpgradeRequired() {
        boolean isRequired = false;
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();

        if (wifiInfo != null && routerInfo != null && wifiInfo.getFirmwareUpgrade() >= 1) {
            String productId = FirmwareUpdatePrefs.getInstance().getString("product_id");
            String currentFwVer = FirmwareUpdatePrefs.getInstance().getString("Cur_Bin_Fw_Ver");
            String currentRouterFwVer = FirmwareUpdatePrefs.getInstance().getString("Cur_Router_Fw_Ver");
            boolean isFwVerDifferent = !(currentFwVer.equals(currentRouterFwVer));
            // the downloaded firmware must differ from the router's and belong to the same product
            isRequired = isFwVerDifferent && !(!TextUtils.isEmpty(productId) && !productId.equalsIgnoreCase(routerInfo.getPRODUCT_ID())) && isFirmwareDownloaded();
        }

        return isRequired;
    }

    /**
     * Posts a notification that opens MainActivity when tapped and clears itself on tap. The text
     * depends on whether the session is an extension device.
     */
    public void showUpgradeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE stops receivers of the PendingIntent from changing the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        boolean isExtension = RouterSession.getInstance().isExtension();
        // setDefaults(-1) turns on all default sound, vibration and light effects.
        notificationManager.notify(NOTIFICATION_ID, new android.support.v4.app.NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle("Acme路由")
                .setContentText(isExtension ? "Acme扩展器有新的固件版本，请升级获得更优化的体验。"
                        : "Acme路由器有新的固件版本，请升级获得更优化的体验。")
                .setDefaults(-1)
                .setSmallIcon(com.selleria.photo.R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setTicker("Acme路由有新信息")
                .setContentIntent(pendingIntent)
                .build());
    }

    /**
     * Uses a separate cloud check through FirmwareNet without an authorization code. It downloads
     * only when retState is "1" and errorCode is "0"; any other successful reply does nothing and
     * shows nothing.
     */
    public void checkAndDownloadFirmware(final Context context, final boolean isAuto) {
        RouterSession.getInstance().getRouterInfo();
        FirmwareNet.checkCloudFirmwareUpdate(new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object o) {
                if (code == NetHelper.NetCode_OK) {
                    CloudCheckFwUpdateModel.ResponseBean checkFwModel = ((CloudCheckFwUpdateModel.Response) o).getCheckFwModel();
                    String retState = checkFwModel.getRetState();
                    String errorCode = checkFwModel.getErrorCode();
                    if (retState.equals("1") && errorCode.equals("0")) {
                        // This toast shows the found version and its download URL for both manual
                        // and automatic calls.
                        DeviceUtils.showToast(context, "固件版本：" + checkFwModel.getVersion()
                                + "下载地址：" + checkFwModel.getURL());
                        // Only manual calls post the downloading progress event; automatic ones
                        // download without it.
                        if (!isAuto) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ProgressMessageEvent(DOWNLOADING_STATUS, "正在下载固件..."));
                        }
                        // Cleared before the download starts, so isFirmwareDownloaded reports
                        // false until the download is marked complete.
                        FirmwareUpdatePrefs.getInstance().putBoolean("Download_Completed", false);
                        FirmwareNet.startFirmwareDownload(context, checkFwModel.getURL(), isAuto);
                    }

                } else {
                    DeviceUtils.showToast(context, "检查更新失败");
                    Log.d("CheckFwUpdatePresenter", "检查更新失败");
                }
            }
        });
    }


    public boolean isManualCheck() {
        return mManualCheck;
    }

    public void setManualCheck(boolean manualCheck) {
        this.mManualCheck = manualCheck;
    }

}
