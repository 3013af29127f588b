/*
 * Asks the package manager of the host application held in CommunityConfig for the package's info,
 * and reads a missing package as not installed.
 */
package com.quarinor.communitynative.utils;

import android.content.pm.PackageManager;

import com.quarinor.communitynative.consts.CommunityConfig;

public class PackageUtils {

    /** Whether an app with this package name is installed. */
    public static boolean isPkgInstalled(String packageName) {
        try {
            CommunityConfig.ZLApplication.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
