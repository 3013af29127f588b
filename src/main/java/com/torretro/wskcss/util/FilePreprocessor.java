package com.torretro.wskcss.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares a file for upload off the main thread: an image larger than MAX_SIDE pixels is
 * scaled down and saved as a JPEG next to the original; any other file (voice) is kept as it is.
 * The callback runs on the main thread.
 */
public class FilePreprocessor {

    private static final int MAX_SIDE = 1280;

    public interface Callback {
        void onProcessed(String paths);
    }

    public static void process(final String path, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = compress(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProcessed(result);
                    }
                });
            }
        }).start();
    }

    static String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= MAX_SIDE) {
            return path;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(new File(path).getParent(), "wskcss_" + new File(path).getName() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            return out.getPath();
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
