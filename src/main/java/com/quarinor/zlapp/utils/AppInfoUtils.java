/*
 * Reads this app's own package data (version name and code, target SDK, a channel meta-data value)
 * and answers permission checks. The version and target-SDK lookups catch their failures, print
 * them, and return null or 0 instead of throwing.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

import com.quarinor.zlapp.ZLApplication;

public class AppInfoUtils {

  /**
   * Returns null when the package lookup throws.
   */
  public static String getVersionName(Context context) {
    String versionName = null;
    try {
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      versionName = packageManager.getPackageInfo(packageName, 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionName;
  }

  /**
   * Returns 0 when the package lookup throws, which is never a real installed version code.
   */
  public static int getVersionCode(Context context) {
    int versionCode = 0;
    try {
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  /**
   * The channel is the application meta-data value stored under this key, cast to String.
   */
  public static String getChannel(Context context) {
    return (String) DeviceUtils.getMetaData(context, "UMENG_CHANNEL");
  }

  /**
   * Get sdk version targeting app
   */
  public static int getTargetSdkVersion(Context context) {
    int targetSdk = 0;
    PackageManager packageManager = context.getPackageManager();
    try {
      ApplicationInfo applicationInfo = packageManager
          .getApplicationInfo(context.getPackageName(), 0);
      if (applicationInfo != null) {
        targetSdk = applicationInfo.targetSdkVersion;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return targetSdk;
  }

  /**
   * Uses the application singleton rather than a passed Context, and asks the package manager
   * whether this package holds the permission.
   */
  public static boolean hasPermission(String permission) {
    return ZLApplication.getInstance().getPackageManager()
        .checkPermission(permission, ZLApplication.getInstance().getPackageName())
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The result starts as true and is only lowered by a check, so below API 23 on non-Meizu devices
   * it stays true with no check, matching the install-time grant model there.
   */
  public static boolean isPermissionGranted(Context context, String permission) {
    boolean isPermissionGranted = true;
    Camera camera = null;
    if (isMeizuDevice()) {
      // Meizu devices report permissions unreliably, so probe the camera directly
      try {
        // Camera.open() returns null when there is no back-facing camera, so getParameters then
        // throws, and the catch reports false.
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        camera.setParameters(parameters);
      } catch (Exception e) {
        isPermissionGranted = false;
      }
      // The probe camera is released after success or failure, so it is not left held open.
      if (camera != null) {
        camera.release();
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Apps targeting API 23 or later call the platform check directly, and others go through the
      // support library's ContextCompat; both compare against PERMISSION_GRANTED.
      if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
        isPermissionGranted = (context.checkSelfPermission(permission)
            == PackageManager.PERMISSION_GRANTED);
      } else {
        isPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission)
            == PackageManager.PERMISSION_GRANTED;
      }
    }
    return isPermissionGranted;
  }

  private static boolean isMeizuDevice() {
    // Case-sensitive substring match on the brand, so "meizu" in lower case does not match.
    return Build.BRAND.contains("Meizu");
  }
}
