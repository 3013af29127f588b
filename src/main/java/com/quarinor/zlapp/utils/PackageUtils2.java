/*
 * Wraps PackageManager and ActivityManager calls to install, launch and uninstall apps and to
 * query installation, version, foreground state and the top activity. Install and launch show a
 * short toast instead of failing when the APK file or launch intent is missing. installApk records
 * a usage point before sending the install intent, while the ForResult variants start the system
 * screen through an Activity so the outcome returns to that Activity.
 */
package com.quarinor.zlapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.views.ToastUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PackageUtils2 {
    /**
     * Returns true only once the install intent has been handed to startActivity. A missing file
     * shows a toast, and any exception, including one from startActivity, is swallowed, so both
     * give false.
     */
    public static boolean installApk(Context context, File apkFile) {
        boolean result = false;
        try {
            if (apkFile == null || !apkFile.exists()) {
                ToastUtil.showRes(context, R.string.apk_utils_no_app, Toast.LENGTH_SHORT);
            } else {
                // recordModule runs before startActivity, so it has already been called even if
                // the launch then throws.
                ModuleInfo moduleInfo = new ModuleInfo(System.currentTimeMillis(), "1_008");
                PointUploader.recordModule(moduleInfo);
                Intent intent = new Intent("android.intent.action.VIEW");
                // NEW_TASK is required because context may not be an Activity, and starting
                // an activity from a non-Activity context without it throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package-archive MIME type is what routes this VIEW intent to the system
                // installer.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Unlike installApk, exceptions here reach the caller and no usage point is recorded. The
     * outcome comes back through onActivityResult under requestCode.
     */
    public static boolean installApkForResult(Activity activity, File apkFile, int requestCode) {
        boolean result = false;
        if (apkFile == null || !apkFile.exists()) {
            ToastUtil.showRes(activity, R.string.apk_utils_no_app, Toast.LENGTH_SHORT);
        } else {
            // No NEW_TASK flag is added here because the intent is started from an Activity for a
            // result.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            activity.startActivityForResult(intent, requestCode);
            result = true;
        }
        return result;
    }

    public static void launchApp(Context context, String packageName) {
        if (packageName != null) {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry; that case and a null package name show the same toast.
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            } else {
                ToastUtil.showRes(context, R.string.apk_utils_no_app, Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtil.showRes(context, R.string.apk_utils_no_app, Toast.LENGTH_SHORT);
        }
    }

    public static void uninstallApp(Context context, String packageName) {
        // The "package:" URI names the app for the system uninstall confirmation; this variant
        // reports no result back.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent("android.intent.action.DELETE", uri);
        context.startActivity(intent);
    }

    /**
     * The uninstall outcome comes back through onActivityResult under requestCode.
     */
    public static void uninstallAppForResult(Activity activity, String packageName, int requestCode) {
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent("android.intent.action.DELETE", uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        // A null or empty name returns false without querying the package manager.
        if (packageName != null && !"".equals(packageName)) {
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so
                // those count as installed too.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * The comparison is inclusive: versionCode 25 with minVersionCode 25 gives true. An unknown package
     * gives false.
     */
    public static boolean isAppVersionAtLeast(Context context, String packageName, int minVersionCode) {
        boolean atLeast = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Only NameNotFoundException is caught; any other exception from the lookup reaches
            // the caller.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo.versionCode >= minVersionCode) {
                atLeast = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return atLeast;
    }

    /**
     * Checks only this app's own process. A null process list gives false.
     */
    public static boolean isAppInForeground(Context context) {
        boolean foreground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            // The process name must equal the package name exactly, so a secondary process such as
            // "package:remote" never matches.
            if ((processInfo.processName.equals(packageName)) && (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                foreground = true;
                break;
            }
        }
        return foreground;
    }

    /**
     * Runs on getRunningTasks, which is deprecated on the platform and since API 21 reports only
     * the caller's own tasks.
     */
    @Deprecated
    public static boolean isTopActivity(Context context, String className) {
        boolean isTop = false;
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(context, 1);
        if (tasks == null) {
            return false;
        }
        Iterator<ActivityManager.RunningTaskInfo> its = tasks.iterator();
        while (its.hasNext()) {
            ActivityManager.RunningTaskInfo taskInfo = its.next();
            // Logs each task's top activity under the "wifiConn" tag before comparing full class
            // names.
            FileLogger.verbose("wifiConn", "topAct=" + taskInfo.topActivity.getClassName());
            if (taskInfo.topActivity.getClassName().equals(className)) {
                isTop = true;
                break;
            }
        }
        return isTop;
    }

    /**
     * Returns null when context is null.
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(Context context, int maxNum) {
        List<ActivityManager.RunningTaskInfo> tasks = null;
        if (context != null) {
            tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        }
        return tasks;
    }
}
