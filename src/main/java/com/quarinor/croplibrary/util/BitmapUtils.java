/*
 * Loads image files and resources as downsampled Bitmaps, turns them upright from their EXIF
 * orientation, re-encodes them as JPEG, and reads the screen size. compressImageFile and
 * compressToBitmap share one pipeline. decodeSampledFile reads the bounds first and picks a sample
 * size against a 360x480 target, readExifRotation supplies the angle that rotateBitmap applies,
 * and the source file's byte length picks the JPEG quality. The resource decoders all end in
 * decodeResourceSampled, which either computes a sample size from requested dimensions or uses a
 * given one. No state is kept between calls.
 */
package com.quarinor.croplibrary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the three
     * pure-rotation values, and 0 for normal, mirrored or absent tags. If the file cannot be read,
     * the IOException is printed and 0 is returned, so callers simply skip rotation.
     */
    public static int readExifRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns a new bitmap rotated by the given degrees. createBitmap fits the result to its
     * rotated bounds, so turning a 400x300 image by 90 yields 300x400, and the filter flag smooths
     * the rotated pixels.
     */
    public static Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Decodes the whole file at full size, re-encodes it as JPEG at quality 100 and returns the
     * bytes as Base64 text in DEFAULT mode, which inserts line breaks. No downsampling or EXIF
     * rotation is applied here.
     */
    public static String compressFileToBase64(String filePath) {

        // Precondition: filePath must name a decodable image, because decodeFile returns null
        // otherwise.
        Bitmap image = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Writes a downsampled, upright JPEG of filePath to savePath. Quality steps down with the
     * source file's size on disk: above 1 MiB uses 20, above 512 KiB uses 40, above 256 KiB uses
     * 60, and anything else uses 80, so a 700 KiB file is saved at 40. Open and write failures are
     * printed, not thrown.
     */
    public static void compressImageFile(String filePath, String savePath) {
        try {
            Bitmap bitmap = decodeSampledFile(filePath);
            int rotate = readExifRotation(filePath);
            if (rotate != 0) {
                bitmap = rotateBitmap(rotate, bitmap);
            }

            // Larger source files are saved with a lower JPEG quality
            BufferedOutputStream baos = new BufferedOutputStream(new FileOutputStream(savePath));
            // The checks run from the largest threshold down and the first match wins, so a file
            // of exactly 1024*1024 bytes falls to the 512 KiB branch and gets quality 40.
            if (new File(filePath).length() > 1024 * 1024) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            } else if (new File(filePath).length() > 512 * 1024) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            } else if (new File(filePath).length() > 256 * 1024) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            }
            // Closing the buffered stream flushes the last encoded bytes to savePath.
            baos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same decode, rotate and quality choice as compressImageFile, but keeps the JPEG in
     * memory and decodes it back. The returned bitmap therefore carries the lossy result of the
     * chosen quality instead of being written to disk.
     */
    public static Bitmap compressToBitmap(String filePath) {
        Bitmap bitmap = decodeSampledFile(filePath);
        int rotate = readExifRotation(filePath);
        if (rotate != 0) {
            bitmap = rotateBitmap(rotate, bitmap);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (new File(filePath).length() > 1024 * 1024) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        } else if (new File(filePath).length() > 512 * 1024) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        } else if (new File(filePath).length() > 256 * 1024) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais);
    }

    /**
     * Expects outWidth and outHeight to already hold the bounds from an inJustDecodeBounds pass.
     * It returns 1 when the image fits within reqWidth x reqHeight, and otherwise the smaller of
     * the two rounded ratios. For example, 1000x3000 against 360x480 gives a width ratio of 3
     * (2.78 rounded) and a height ratio of 6 (6.25 rounded), so the result is 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills in the size
     * without allocating pixels; the real decode then uses the sample size computed against the
     * fixed 360x480 target.
     */
    private static Bitmap decodeSampledFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 360, 480);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Requested dimensions take priority. If both are positive, the sample size is computed from
     * them and inSampleSize is ignored; otherwise a positive inSampleSize is used as given. If
     * neither applies, the options keep their default sample size and the resource decodes at full
     * size.
     */
    public static Bitmap decodeResourceSampled(Context context, int resResourceId, int inSampleSize
            , int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resResourceId, options);

        if (reqWidth > 0 && reqHeight > 0) {
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        } else if (inSampleSize > 0) {
            options.inSampleSize = inSampleSize;
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resResourceId, options);
    }

    /**
     * The zero dimensions make decodeResourceSampled use maxSize directly as the sample factor, so
     * a value of 4 decodes at a quarter of each side.
     */
    public static Bitmap decodeResourceBySize(Context context, int resResourceId, int maxSize) {
        return decodeResourceSampled(context, resResourceId, maxSize, 0, 0);
    }

    /**
     * Always decodes at half width and half height through a fixed sample factor of 2.
     */
    public static Bitmap decodeResource(Context context, int resResourceId) {
        return decodeResourceSampled(context, resResourceId, 2, 0, 0);
    }

    /**
     * Divides the shorter side by size to get an integer sample factor, so the shorter side lands
     * near size; a 3000x4000 file with size 1000 gives scale 3. When the shorter side is below
     * size the division gives 0, which is raised to 1 for a full-size decode.
     */
    public static Bitmap decodeFileScaled(String fileName, int size) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, opts);

        int width = opts.outWidth;
        int height = opts.outHeight;

        int scale;
        if (width < height) {
            scale = width / size;
        } else {
            scale = height / size;
        }
        if (scale == 0) {
            scale = 1;
        }

        width /= scale;
        height /= scale;

        opts.outHeight = height;
        opts.outWidth = width;
        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(fileName, opts);
    }

    /**
     * Returns 0 for a null context or for any context that is not an Activity, because the window
     * manager is reached through the Activity. Otherwise it returns the default display's width in
     * pixels.
     */
    public static int getScreenWidth(Context context) {
        int screenWidth = 0;

        if (null == context) {
            return 0;
        }

        if (context instanceof Activity) {
            Activity ctx = (Activity) context;
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ctx.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }

        return screenWidth;
    }

    /**
     * Works like getScreenWidth but reads heightPixels, with the same 0 result for null or
     * non-Activity contexts.
     */
    public static int getScreenHeight(Context context) {
        int screenHeight = 0;

        if (null == context) {
            return 0;
        }

        if (context instanceof Activity) {
            Activity ctx = (Activity) context;
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ctx.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }

        return screenHeight;
    }
}
