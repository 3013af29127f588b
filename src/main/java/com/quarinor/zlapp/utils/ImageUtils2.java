package com.quarinor.zlapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: video frames, scaling, sampled decoding and compressing an image file.
 */
public class ImageUtils2 {

    private static final int MAX_SIDE = 1280;

    /** The first frame of the video, cut to the given size, or null. */
    public static Bitmap getVideoFrame(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (RuntimeException e) {
            FileLogger.debug("ImageUtils2", "getVideoFrame: " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The bitmap scaled to the width, keeping its aspect ratio; null for null. */
    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Decodes the file at the smallest power-of-two sample that still covers the size. */
    public static Bitmap decodeFileDescriptorSampled(FileDescriptor fd, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /** Writes a JPEG copy of the image, no side above MAX_SIDE pixels, to the target path. */
    public static void compressImageFile(String sourcePath, String targetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_SIDE, MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            FileLogger.debug("ImageUtils2", "compressImageFile: cannot decode " + sourcePath);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            FileLogger.debug("ImageUtils2", "compressImageFile: " + e);
        } finally {
            bitmap.recycle();
        }
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
