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
     * Returns true only once the install screen has been started. A missing file shows a toast,
     * and any exception, including one from startActivity, is swallowed and gives false.
     */
    public static boolean installApk(Context paramContext, File paramFile) {
        boolean result = false;
        try {
            if (paramFile == null || !paramFile.exists()) {
                ToastUtil.showRes(paramContext, R.string.apk_utils_no_app, Toast.LENGTH_SHORT);
            } else {
                // A usage point is recorded only on this path; installApkForResult records none.
                ModuleInfo localModuleInfo = new ModuleInfo(System.currentTimeMillis(), "1_008");
                PointUploader.recordModule(localModuleInfo);
                Intent localIntent = new Intent("android.intent.action.VIEW");
                // NEW_TASK is required because paramContext may not be an Activity, and starting
                // an activity from a non-Activity context without it throws.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setDataAndType(Uri.fromFile(paramFile), "application/vnd.android.package-archive");
                paramContext.startActivity(localIntent);
                result = true;
            }
        } catch (Exception localException) {
        }
        return result;
    }

    /**
     * Unlike installApk, exceptions here reach the caller and no usage point is recorded. The
     * outcome comes back through onActivityResult under request code paramInt.
     */
    public static boolean installApkForResult(Activity paramActivity, File paramFile, int paramInt) {
        boolean result = false;
        if (paramFile == null || !paramFile.exists()) {
            ToastUtil.showRes(paramActivity, R.string.apk_utils_no_app, Toast.LENGTH_SHORT);
        } else {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setDataAndType(Uri.fromFile(paramFile), "application/vnd.android.package-archive");
            paramActivity.startActivityForResult(localIntent, paramInt);
            result = true;
        }
        return result;
    }

    public static void launchApp(Context paramContext, String paramString) {
        // Only null is rejected here; an empty or unknown name still goes to the package manager.
        if (paramString != null) {
            PackageManager localPackageManager = paramContext.getPackageManager();
            Intent localIntent = new Intent();
            localIntent = localPackageManager.getLaunchIntentForPackage(paramString);
            if (localIntent != null) {
                paramContext.startActivity(localIntent);
            } else {
                ToastUtil.showRes(paramContext, R.string.apk_utils_no_app, Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtil.showRes(paramContext, R.string.apk_utils_no_app, Toast.LENGTH_SHORT);
        }
    }

    public static void uninstallApp(Context paramContext, String paramString) {
        // ACTION_DELETE identifies its target by a "package:" URI, e.g. "package:" + a package
        // name.
        Uri localUri = Uri.parse("package:" + paramString);
        Intent localIntent = new Intent("android.intent.action.DELETE", localUri);
        paramContext.startActivity(localIntent);
    }

    public static void uninstallAppForResult(Activity paramActivity, String paramString, int paramInt) {
        Uri localUri = Uri.parse("package:" + paramString);
        Intent localIntent = new Intent("android.intent.action.DELETE", localUri);
        paramActivity.startActivityForResult(localIntent, paramInt);
    }

    public static boolean isAppInstalled(Context paramContext, String paramString) {
        boolean installed = false;
        // A null or empty name returns false without asking the package manager.
        if (paramString != null && !"".equals(paramString)) {
            try {
                // GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept their
                // data.
                paramContext.getPackageManager().getApplicationInfo(paramString, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * The comparison is inclusive: versionCode 25 with paramInt 25 gives true. An unknown package
     * gives false.
     */
    public static boolean isAppVersionAtLeast(Context paramContext, String paramString, int paramInt) {
        boolean atLeast = false;
        try {
            PackageManager localPackageManager = paramContext.getPackageManager();
            PackageInfo localPackageInfo = localPackageManager.getPackageInfo(paramString, 0);
            if (localPackageInfo.versionCode >= paramInt) {
                atLeast = true;
            }
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            localNameNotFoundException.printStackTrace();
        }
        return atLeast;
    }

    /**
     * Checks only this app's own process. Importance 100 is
     * RunningAppProcessInfo.IMPORTANCE_FOREGROUND. A null process list gives false.
     */
    public static boolean isAppInForeground(Context paramContext) {
        boolean foreground = false;
        ActivityManager localActivityManager = (ActivityManager) paramContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        String str = paramContext.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> localList = localActivityManager.getRunningAppProcesses();
        if (localList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo : localList) {
            if ((localRunningAppProcessInfo.processName.equals(str)) && (localRunningAppProcessInfo.importance == 100)) {
                foreground = true;
                break;
            }
        }
        return foreground;
    }

    @Deprecated
    public static boolean isTopActivity(Context paramContext, String paramString) {
        boolean isTop = false;
        // Only the single top task is requested, so only its top activity is compared.
        List<ActivityManager.RunningTaskInfo> localList = getRunningTasks2(paramContext, 1);
        if (localList == null) {
            return false;
        }
        Iterator<ActivityManager.RunningTaskInfo> its = localList.iterator();
        while (its.hasNext()) {
            ActivityManager.RunningTaskInfo localRunningTaskInfo = its.next();
            FileLogger.verbose("wifiConn", "topAct=" + localRunningTaskInfo.topActivity.getClassName());
            if (localRunningTaskInfo.topActivity.getClassName().equals(paramString)) {
                isTop = true;
                break;
            }
        }
        return isTop;
    }

    /**
     * Returns null when paramContext is null.
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks2(Context paramContext, int paramInt) {
        List<ActivityManager.RunningTaskInfo> localList = null;
        if (paramContext != null) {
            localList = ((ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        }
        return localList;
    }
}
