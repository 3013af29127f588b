/*
 * Hands files to the platform media scanner so media apps can index them. One shared instance
 * holds the application context, and scanFile passes either a single file or the direct entries of
 * a folder.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Makes downloaded files show up in the gallery and other media apps.
 */
public class MediaScanner {

    private static MediaScanner instance;
    private final Context context;

    private MediaScanner(Context context) {
        // Keeps the application context so the long-lived singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MediaScanner(context);
        }
        return instance;
    }

    /** Scans the file, or every file in the folder. */
    public void scanFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Only a folder's direct entries are scanned, not its subfolders; listFiles gives null
        // when the folder cannot be read.
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        // With no MIME types and no callback, the scan runs on its own after this returns, and the
        // result is not reported.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
