package com.quarinor.croplibrary;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a cropped picture as dir/headThumb.jpeg.
 */
public class BitmapSaver {

    public static final String FILE_NAME = "headThumb.jpeg";

    /**
     * The file written, or null when it could not be written.
     */
    public static File save(Bitmap bitmap, String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
