package com.quarinor.zlapp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

import com.quarinor.zlapp.ZLApplication;

public class AppInfoUtils {

  /**
   * Returns null if the package lookup fails.
   */
  public static String getVersionName(Context paramContext) {
    String versionName = null;
    try {
      PackageManager localPackageManager = paramContext.getPackageManager();
      String str = paramContext.getPackageName();
      versionName = localPackageManager.getPackageInfo(str, 0).versionName;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return versionName;
  }

  /**
   * Returns 0 if the package lookup fails.
   */
  public static int getVersionCode(Context paramContext) {
    int i = 0;
    try {
      PackageManager localPackageManager = paramContext.getPackageManager();
      String str = paramContext.getPackageName();
      i = localPackageManager.getPackageInfo(str, 0).versionCode;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return i;
  }

  public static String getChannel(Context paramContext) {
    return (String) DeviceUtils.getMetaData(paramContext, "UMENG_CHANNEL");
  }

  /**
   * Get sdk version targeting app
   */
  public static int getTargetSdkVersion(Context paramContext) {
    // Stays 0 if the lookup fails.
    int targetSdk = 0;
    PackageManager localPackageManager = paramContext.getPackageManager();
    try {
      ApplicationInfo localApplicationInfo = localPackageManager
          .getApplicationInfo(paramContext.getPackageName(), 0);
      if (localApplicationInfo != null) {
        targetSdk = localApplicationInfo.targetSdkVersion;
      }
    } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
      localNameNotFoundException.printStackTrace();
    }
    return targetSdk;
  }

  /**
   * Always checks against the application instance's own package, never a caller-supplied context.
   */
  public static boolean hasPermission(String paramString) {
    return ZLApplication.getInstance().getPackageManager()
        .checkPermission(paramString, ZLApplication.getInstance().getPackageName())
        == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean isPermissionGranted(Context paramContext, String paramString) {
    // Defaults to true, so on non-Meizu devices below API 23 this returns true without any check.
    boolean isPermissionGranted = true;
    Camera mCamera = null;
    if (isMeizuDevice()) {
      // Meizu devices report permissions unreliably, so probe the camera directly
      try {
        mCamera = Camera.open();
        Camera.Parameters localParameters = mCamera.getParameters();
        mCamera.setParameters(localParameters);
      } catch (Exception e) {
        isPermissionGranted = false;
      }
      // The camera must be released even after a failed parameter round-trip, or later Camera.open
      // calls in this or other apps fail.
      if (mCamera != null) {
        mCamera.release();
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Branches on the app's target SDK as well as the device SDK.
      if (paramContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
        isPermissionGranted = (paramContext.checkSelfPermission(paramString)
            == PackageManager.PERMISSION_GRANTED);
      } else {
        isPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(paramContext, paramString)
            == PackageManager.PERMISSION_GRANTED;
      }
    }
    return isPermissionGranted;
  }

  private static boolean isMeizuDevice() {
    // The match is case-sensitive on Build.BRAND.
    return Build.BRAND.contains("Meizu");
  }
}
