/*
 * When no MIME type is given, it uses the extension-based type, or the generic binary type if the
 * extension is unknown. It then sends a view intent through a chooser titled with the file name,
 * granting read access to the uri from FileProviderHelper.
 */
package com.quarinor.phicloud.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

/**
 * Opens a downloaded file in another app chosen by its MIME type.
 */
public class FileOpenUtil {
    public static void openFile(Activity activity, String mime, String path) {
        File file = new File(path);
        if (TextUtils.isEmpty(mime)) {
            mime = FileUtils.getMimeTypeOrDefault(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProviderHelper.getUriForFile(activity, file), mime);
        try {
            activity.startActivity(Intent.createChooser(intent, file.getName()));
        } catch (ActivityNotFoundException e) {
            // When no app handles the type, the user gets a short toast instead of a crash.
            ToastUtils.showShortToast("没有可以打开此文件的应用");
        }
    }
}
