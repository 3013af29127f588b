/*
 * Turns local files, or file-path URIs, into FileProvider content URIs. The authority is the
 * application's package name plus a fixed suffix.
 */
package com.quarinor.phicloud.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * Description:用于文件共享权限处理Helper
 */
public class FileProviderHelper {
    //  定义AUTHORITIES要和AndroidManifest.xml中保持一致
    private static final String AUTHORITY_SUFFIX = ".phibox.aar.provider";

    private FileProviderHelper() {
    }

    /**
     * Reads the package name from the application context, so any Context from this app yields the
     * same authority. Each call also logs the authority at warning level.
     */
    public static String getAuthority(Context context) {
        String string = context.getApplicationContext().getPackageName() + AUTHORITY_SUFFIX;
        Log.w("11", "============ authority: " + string);
        return context.getApplicationContext().getPackageName() + AUTHORITY_SUFFIX;
    }

    public static Uri getUriForFileUri(Context context, Uri uri) {
        // Only the URI's path is kept; its scheme and authority are dropped when it becomes a
        // File.
        return FileProvider.getUriForFile(context, getAuthority(context), new File(uri.getPath()));
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
