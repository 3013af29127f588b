/*
 * Checks for a newer app version, shows the update dialog, downloads the package and hands it to
 * the installer. A lazily created singleton holds the shared state: the querying and downloading
 * flags and the open dialog block overlapping checks, and checkedByUser marks flows begun from
 * checkUpdate so the APP_UPDATE event is logged only for them. Each check calls
 * AppVersionManager.checkUpdate with the channel and installed version code. The two dialog-driven
 * checks store a status in AppPreferences (1 after a failed or invalid result, 2 after a valid
 * one), along with the query time and, when valid, the response. checkUpdateSilently reuses that
 * cached response for an hour after a valid query, checkUpdate reports every outcome with toasts,
 * and checkUpdateWithCallback only reports whether a newer version exists. Confirming an upgrade
 * calls downloadApk, which shows progress and then installs the file or offers to install it.
 */
package com.quarinor.zlapp.events;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.events.download.DownloadTask;
import com.quarinor.zlapp.manager.AppVersionManager;
import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.PackageUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.AppUpdateDialog;
import com.quarinor.zlapp.views.ProgressBarDialog;
import com.quarinor.zlapp.views.ToastUtil;
import com.quarinor.zlapp.views.ViiLoadingDialog2;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * app更新
 */
public class AppUpdateManager {

    public static final String TAG = "CheckUpdate";

    // app检查更新间隔
    public static final int CHECK_INTERVAL_MS = 60 * 60 * 1000;
    public static final int UPDATE_NOTIFY_ID = 20001;

    public static final int STATE_CHECKING = 1;
    public static final int STATE_DOWNLOADING = 2;
    /**
     * Created on the first getInstance call; every caller then shares the flags and dialogs below.
     */
    private static AppUpdateManager instance;
    private DownloadTask downloadTask;
    /**
     * Bound to the main looper; onProgress posts progress updates through it so the dialog is
     * changed on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BussinessCheckUpdateModel.Response response;
    private Context context;
    /**
     * The main update dialog; while it is showing, both check methods and showUpdateDialog return
     * early.
     */
    private Dialog dialog;
    /**
     * True when the flow began from checkUpdate; the upgrade buttons log APP_UPDATE only while it
     * is set.
     */
    private boolean checkedByUser = false;
    private ProgressBarDialog downloadDialog;
    private int retryCount = 0;
    /**
     * Set when downloadApk starts and cleared on success or failure; while true, both check
     * methods return early.
     */
    private boolean downloading = false;
    private long lastCheckTime;
    private ViiLoadingDialog2 loadingDialog;
    private AppPreferences preferences = AppPreferences.getInstance();
    /**
     * Set before a network query in checkUpdateSilently and checkUpdate and cleared in their
     * result callbacks; checkUpdateWithCallback neither reads nor sets it.
     */
    private boolean querying = false;

    private AppUpdateManager() {
    }

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * Compares now with the stored last query time; e.g. a query 30 minutes ago gives 1,800,000
     * ms, below the 3,600,000 ms interval, so false; a clock set backwards gives a negative gap
     * and also false.
     */
    public static boolean isCheckIntervalElapsed() {
        return System.currentTimeMillis()
                - AppPreferences.getInstance().getAppUpdateQueryTime() >= CHECK_INTERVAL_MS;
    }

    /**
     * 强制升级
     */
    public static boolean isForcedUpgrade(BussinessCheckUpdateModel.Response response, Context context) {
        // All three must hold: the response reports a new version, its version code is above the
        // installed one, and it is flagged as forced.
        return response.hasNewVersion()
                && AppInfoUtils.getVersionCode(context) < response.getVerCode()
                && response.isForceUpgrade();
    }

    /**
     * True only for a strictly newer version code that isPassVersionCode has not marked as passed
     * over; e.g. installed 12, server 13, not passed gives true, while server 12 or a passed 13
     * gives false.
     */
    public static boolean shouldPromptUpdate(BussinessCheckUpdateModel.Response response,
                                             Context context) {
        if (!response.hasNewVersion()) {
            // 没有新版本
            FileLogger.verbose("update flag", "ret");
            return false; //后台不需要升级
        }
        if (AppInfoUtils.getVersionCode(context) < response.getVerCode()) {
            if (!AppPreferences.getInstance().isPassVersionCode(response.getVerCode())) {
                return true;
            } else {
                FileLogger.verbose("update flag", "ignore this version");
                return false;
            }
        }
        FileLogger.verbose("update flag", "current ver code max");
        return false;//已是最新版本
    }

    public static void exitApp(Context context) {
        // Tells the analytics SDK the process is ending, then posts an ExitAppEvent on the default
        // EventBus for its subscribers.
        MobclickAgent.onKillProcess(context);
        EventBus.getDefault().post(new ExitAppEvent());
    }

    private boolean isCheckedByUser() {
        return checkedByUser;
    }

    private void setCheckedByUser(boolean checkedByUser) {
        this.checkedByUser = checkedByUser;
    }

    /**
     * Status 2 is stored after any valid response, so this means the last query succeeded, not
     * that the response demanded a forced upgrade.
     */
    public boolean isForceUpgradeSetting() {
        return AppPreferences.getInstance().getAppUpdateQueryStatus() == 2;
    }

    /**
     * Background check with no toasts or loading dialog; it returns early while the dialog shows,
     * a query runs or a download runs, and it clears checkedByUser.
     */
    public void checkUpdateSilently(final Context context) {
        if (dialog != null && dialog.isShowing()) {
            android.util.Log.d(TAG, "dialog is showing, cannot trigger to check update");
            return;
        }
        if (querying) {
            android.util.Log.d(TAG, "is quering, cannot query again, cannot trigger to check update");
            return;
        }
        if (downloading) {
            FileLogger.verbose(TAG, "Apk is downloading");
            return;
        }

        // 静默检查
        setCheckedByUser(false);

        // 判断是否满足静默检查时间条件
        if (isForceUpgradeSetting() && !isCheckIntervalElapsed()) {
            // 满足，且当前设置为强制更新模式
            BussinessCheckUpdateModel.Response response = preferences.getAppUpdateQueryResponse();
            // Within an hour of a valid query the cached response is reused with no network call,
            // and only a forced upgrade opens the dialog.
            showUpdateIfNeeded(context, response);
        } else {
            // 非强制更新模式或系统时间检查不满足，联网检查
            querying = true;
            // Otherwise query the server: after a failed or invalid last result, or once the hour
            // has passed.
            AppVersionManager.getInstance().checkUpdate(AppInfoUtils.getChannel(context),
                    String.valueOf(AppInfoUtils.getVersionCode(context)),
                    new AppVersionManager.UpdateCallback() {
                        @Override
                        public void onCheckUpdateResult(Object result) {
                            BussinessCheckUpdateModel.Response response
                                    = (BussinessCheckUpdateModel.Response) result;
                            // Cleared before the result is examined, so a later check can run
                            // whatever the outcome.
                            querying = false;
                            if (response == null) {
                                // 检查出错
                                preferences.setAppUpdateQueryStatus(1);
                                // A null or invalid result stores status 1 and the time, so the
                                // next silent check queries again instead of using the cache.
                                preferences.setAppUpdateQueryTime(System.currentTimeMillis());
                            } else if (!response.isValid()) {
                                // 检查结果参数不正确
                                android.util.Log.d(TAG, "check for update fail, response is illegal");
                                preferences.setAppUpdateQueryStatus(1);
                                preferences.setAppUpdateQueryTime(System.currentTimeMillis());
                            } else {
                                // 检查结果有效
                                preferences.setAppUpdateQueryStatus(2);
                                preferences.setAppUpdateQueryTime(System.currentTimeMillis());
                                // The valid response is cached for silent checks during the next
                                // hour; here the dialog opens only for a forced upgrade.
                                preferences.setAppUpdateQueryResponse(response);
                                showUpdateIfNeeded(context, response);
                            }
                        }
                    });
        }
    }

    /**
     * 根据查询结果以及当前设置决定是否要显示更新面板
     *
     * @param context  当前窗口
     * @param response 查询接口返回的结果
     */
    private void showUpdateIfNeeded(final Context context, final BussinessCheckUpdateModel.Response response) {
        // A null cached response is ignored, and an optional update never opens the dialog from
        // this path.
        if (response != null && isForcedUpgrade(response, context)) {
            // 当前设置为强制更新，弹出更新面板
            showUpdateDialog(context, response);
        }
    }

    /**
     * User-started check: a loading dialog while querying, then a toast or the update dialog for
     * each outcome.
     */
    public void checkUpdate(final Context context) {
        if (dialog != null && dialog.isShowing()) {
            android.util.Log.d(TAG, "dialog is showing, cannot trigger to check update");
            return;
        }
        if (querying) {
            android.util.Log.d(TAG, "is quering, cannot query again, cannot trigger to check update");
            return;
        }
        if (downloading) {
            DeviceUtils.showToast(context, "升级包正在下载中,请稍等");
            return;
        }
        // Marks the flow as user-started so confirming the upgrade later logs APP_UPDATE.
        setCheckedByUser(true);
        // Offline: show a toast and log the failure event, leaving the stored status, time and
        // querying flag untouched.
        if (!NetworkUtils2.isConnected(context)) {
            ToastUtil.showRes(context, R.string.feedback_network_unavailable,
                    Toast.LENGTH_SHORT);
            android.util.Log.d(TAG, "APP检查更新失败打点");
            UMengUtils.logEvent(ZLApplication.getInstance(), "APP_UPDATE_CHECK_FAIL");
            return;
        }
        querying = true;
        // A new loading dialog for each check; the result callback dismisses it before anything
        // else.
        loadingDialog = new ViiLoadingDialog2(context);
        loadingDialog.setLabel(R.string.update_checking);
        loadingDialog.show();
        AppVersionManager.getInstance().checkUpdate(AppInfoUtils.getChannel(context),
                String.valueOf(AppInfoUtils.getVersionCode(context)),
                new AppVersionManager.UpdateCallback() {
                    @Override
                    public void onCheckUpdateResult(Object result) {
                        loadingDialog.dismiss();
                        querying = false;
                        BussinessCheckUpdateModel.Response response
                                = (BussinessCheckUpdateModel.Response) result;
                        if (response == null) {
                            // Null result: status 1 and the time are stored, the failure event is
                            // logged and a failure toast shows.
                            preferences.setAppUpdateQueryStatus(1);
                            preferences.setAppUpdateQueryTime(System.currentTimeMillis());
                            android.util.Log.d(TAG, "APP检查更新失败打点");
                            UMengUtils.logEvent(ZLApplication.getInstance(), "APP_UPDATE_CHECK_FAIL");
                            ToastUtil.showRes(context, R.string.update_query_fail,
                                    Toast.LENGTH_SHORT);
                        } else if (!response.isValid()) {
                            android.util.Log.d(TAG, "check for update fail, response is illegal");
                            preferences.setAppUpdateQueryStatus(1);
                            preferences.setAppUpdateQueryTime(System.currentTimeMillis());
                            ToastUtil.showRes(context, R.string.update_query_fail_illegal_response,
                                    Toast.LENGTH_SHORT);
                            android.util.Log.d(TAG, "APP检查更新失败打点");
                            UMengUtils.logEvent(ZLApplication.getInstance(), "APP_UPDATE_CHECK_FAIL");
                        } else {
                            preferences.setAppUpdateQueryStatus(2);
                            preferences.setAppUpdateQueryTime(System.currentTimeMillis());
                            preferences.setAppUpdateQueryResponse(response);
                            android.util.Log.d(TAG, "APP检查更新成功打点");
                            UMengUtils.logEvent(ZLApplication.getInstance(), "APP_UPDATE_CHECK_SUCCESS");
                            // FlagHolderEvent carries whether a prompt follows: true with the
                            // update dialog, false with the up-to-date toast, which also appears
                            // for a passed-over version.
                            if (shouldPromptUpdate(response, context)) {
                                //弹出dialog
                                EventBus.getDefault().post(new FlagHolderEvent(true));
                                showUpdateDialog(context, response);
                            } else {
                                EventBus.getDefault().post(new FlagHolderEvent(false));
                                ToastUtil.showRes(context, R.string.update_app_updated_version,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }

    /**
     * 处理回调接口
     */
    public interface UpdateCheckCallback {
        void onResult(boolean isNeedUpdate);
    }

    /**
     * 检查更新 带回调
     */
    public void checkUpdateWithCallback(final Context context, final LoadingView view,
                                        final UpdateCheckCallback callback) {
        // Reports only through the callback: no querying flag, stored status, cached response or
        // dialog is involved.
        view.showLoading(R.string.checking);
        AppVersionManager.getInstance().checkUpdate(AppInfoUtils.getChannel(context),
                String.valueOf(AppInfoUtils.getVersionCode(context)),
                new AppVersionManager.UpdateCallback() {
                    @Override
                    public void onCheckUpdateResult(Object result) {
                        view.hideLoading();
                        BussinessCheckUpdateModel.Response response
                                = (BussinessCheckUpdateModel.Response) result;
                        if (response == null) {
                            callback.onResult(false);
                        } else if (!response.isValid()) {
                            callback.onResult(false);
                        } else if (!response.hasNewVersion()) {
                            FileLogger.verbose("update flag", "ret");
                            callback.onResult(false);
                        } else if (AppInfoUtils.getVersionCode(context) < response.getVerCode()) {
                            callback.onResult(true);
                        } else {
                            FileLogger.verbose("update flag", "current ver code max");
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Builds the update dialog from the response's version name, notes and time; returns early if
     * the previous dialog is still showing.
     */
    public void showUpdateDialog(final Context context,
                                 final BussinessCheckUpdateModel.Response response) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // 弹出更新窗口
        AppUpdateDialog.AppUpdateBuilder builder
                = new AppUpdateDialog.AppUpdateBuilder(context);

        // Title and update time are format strings filled with the version name and the version
        // time.
        builder.setTitle(String.format(context.getString(R.string.update_app_found_new_version_title), response.getVerName()));
        builder.setContent(response.getVerInfos());
        builder.setUpdateTime(String.format(context.getString(R.string.update_app_found_new_version_update_time), response.getVerTime()));

        // Optional update: the positive button only closes the dialog.
        if (!response.isForceUpgrade()) {
            builder.setPositiveButtonRes(R.string.update_app_ignore_this_version,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

        } else {
            // Forced update: declining opens a second, non-cancelable dialog whose buttons either
            // exit the app or start the download.
            builder.setPositiveButtonRes(R.string.update_app_no_upgrade,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (response.isForceUpgrade()) {
                                AppUpdateDialog.AppUpdateBuilder mustBuilder = new AppUpdateDialog.AppUpdateBuilder(context);
                                mustBuilder.setTitleRes(R.string.update_app_must_upgrade_title);
                                mustBuilder.setContentRes(R.string.update_app_must_upgrade_content);
                                mustBuilder.setPositiveButtonRes(R.string.update_app_must_upgrade_Negative, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        exitApp(context);
                                    }
                                });
                                mustBuilder.setNegativeButtonRes(R.string.update_app_must_upgrade_Positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadApk(context, response);
                                        // This path does not clear checkedByUser, unlike the main
                                        // dialog's upgrade button.
                                        if (isCheckedByUser()) {
                                            android.util.Log.d(TAG, "APP确认更新打点");
                                            UMengUtils.logEvent(context, "APP_UPDATE");
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                Dialog mustDialog = mustBuilder.create();
                                mustDialog.setCancelable(false);
                                mustDialog.show();
                            }
                            // The first dialog closes after the second one has been shown.
                            dialog.dismiss();
                        }
                    });
        }

        // Both modes: start the download, log APP_UPDATE once for a user-started check by clearing
        // the flag, then close the dialog.
        builder.setNegativeButtonRes(R.string.update_app_upgrade_now,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(context, response);
                        if (isCheckedByUser()) {
                            setCheckedByUser(false);
                            android.util.Log.d(TAG, "APP确认更新打点");
                            UMengUtils.logEvent(context, "APP_UPDATE");

                        }
                        dialog.dismiss();
                    }
                });

        dialog = builder.create();
        // A forced update cannot be closed with back or an outside touch.
        dialog.setCancelable(!response.isForceUpgrade());
        dialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog and sets downloading before AppVersionManager fetches
     * the package from the response's download URL.
     */
    public void downloadApk(final Context context, final BussinessCheckUpdateModel.Response response) {
        downloadDialog = new ProgressBarDialog(context);
        downloadDialog.setProgress(0);
        downloadDialog.show();
        downloadDialog.setCancelable(false);
        downloading = true;
        AppVersionManager.getInstance()
                .downloadApk(response.getVerDownUrl(), new AppVersionManager.DownloadCallback() {
                    @Override
                    public void onDownloadSuccess(final String filePath) {

                        downloadDialog.hide();
                        downloading = false;
                        // Forced updates go straight to the installer; others first ask in a
                        // cancelable dialog whose decline button does nothing.
                        if (response.isForceUpgrade()) {
                            PackageUtils2.installApk(context, new File(filePath));
                        } else {
                            AppUpdateDialog.AppUpdateBuilder builder = new AppUpdateDialog.AppUpdateBuilder(context);
                            builder.setTitleRes(R.string.update_app_install_tip_title);
                            builder.setContentRes(R.string.update_app_install_tip_content);
                            builder.setNegativeButtonRes(R.string.update_app_install_tip_positive,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Each tap on install launches the installer again
                                            // with the same file.
                                            PackageUtils2.installApk(context, new File(filePath));
                                        }
                                    });
                            builder.setPositiveButtonRes(R.string.update_app_install_tip_negative,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //取消操作,不安装
                                        }
                                    });
                            Dialog dialog = builder.create();
                            dialog.setCancelable(true);
                            dialog.show();
                        }

                    }

                    @Override
                    public void onDownloadFail() {
                        // Clearing the flag lets a new check or download start; a
                        // connection-failure toast is shown.
                        downloadDialog.hide();
                        downloading = false;
                        DeviceUtils.showToast(context, R.string.update_connect_fail);
                    }

                    @Override
                    public void onProgress(final long downloadSize, final long totalSize) {
                        FileLogger.verbose(TAG, " downloadSize = " + downloadSize + " totalSize = " + totalSize);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FileLogger.verbose(TAG, Thread.currentThread().getName() + Thread.currentThread().getId());
                                // Percent is computed in long math before the int cast; e.g.
                                // 3,000,000 of 12,000,000 bytes gives 25.
                                downloadDialog.setProgress((int) (downloadSize * 100 / totalSize));
                            }
                        });
                        FileLogger.verbose(TAG, "progressBar" + downloadDialog.getProgress());
                        FileLogger.verbose(TAG, " (downloadSize * 100/ totalSize) = " + (100 * downloadSize / totalSize));
                    }
                });
    }

}
