package com.quarinor.phicloud.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils2 {
    /**
     * Saves the bitmap as a JPEG named fileName in the download directory, where the personal
     * page reads the avatar back, and returns its path.
     */
    public static String saveBitmapAs(Context context, String fileName, Bitmap bitmap) throws IOException {
        File dir = new File(AppSettings.downloadDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
