/*
 * Crops an image with no separate screen. of() and the with... methods set the source, output,
 * aspect ratio and options. start() runs crop() on the calling thread and reports by calling the
 * fragment's onActivityResult directly. crop() decodes the source downsampled, cuts a centred
 * rectangle and writes it to the output Uri's path. Callers read the result from the Intent with
 * getOutput or getError.
 */
package com.quarinor.communitynative.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops an image for an avatar: the largest centred area of the given aspect ratio, saved to the
 * output Uri in the options' format and quality. The result reaches the fragment's
 * onActivityResult as a crop screen's would: request code 69 with RESULT_OK and the output Uri,
 * or RESULT_ERROR (96) with the error.
 */
public class AvatarCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    /**
     * Keys under which start puts the output Uri or the IOException into the result Intent;
     * getOutput and getError read them back.
     */
    private static final String EXTRA_OUTPUT_URI = "com.quarinor.communitynative.OutputUri";
    private static final String EXTRA_ERROR = "com.quarinor.communitynative.Error";
    private static final int MAX_SIDE = 1080;

    private final Uri mSource;
    private final Uri mOutput;
    private float mAspectX = 1f;
    private float mAspectY = 1f;
    /**
     * The defaults apply when withAspectRatio or withOptions is not called: a square ratio, JPEG,
     * and quality 90.
     */
    private Options mOptions = new Options();

    /** Settings of the crop. Grid, frame and dimmed layer concern the crop frame's look. */
    public static class Options {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        int compressionQuality = 90;
        boolean freeStyleCropEnabled;
        boolean circleDimmedLayer;
        boolean showCropGrid = true;
        boolean showCropFrame = true;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
        }

        public void setCompressionQuality(int quality) {
            compressionQuality = quality;
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            freeStyleCropEnabled = enabled;
        }

        public void setCircleDimmedLayer(boolean circle) {
            circleDimmedLayer = circle;
        }

        public void setShowCropGrid(boolean show) {
            showCropGrid = show;
        }

        public void setShowCropFrame(boolean show) {
            showCropFrame = show;
        }
    }

    private AvatarCrop(Uri source, Uri output) {
        mSource = source;
        mOutput = output;
    }

    public static AvatarCrop of(Uri source, Uri output) {
        return new AvatarCrop(source, output);
    }

    public AvatarCrop withAspectRatio(float x, float y) {
        mAspectX = x;
        mAspectY = y;
        return this;
    }

    public AvatarCrop withOptions(Options options) {
        mOptions = options;
        return this;
    }

    public static Uri getOutput(Intent data) {
        // Gives null for a null Intent and also for an Intent without the extra.
        return data == null ? null : (Uri) data.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent data) {
        return data == null ? null : (Throwable) data.getSerializableExtra(EXTRA_ERROR);
    }

    /** Crops, then hands the result to the fragment's onActivityResult. */
    public void start(Context context, Fragment fragment) {
        Intent data = new Intent();
        try {
            crop(context);
            data.putExtra(EXTRA_OUTPUT_URI, mOutput);
            fragment.onActivityResult(REQUEST_CROP, Activity.RESULT_OK, data);
        } catch (IOException e) {
            data.putExtra(EXTRA_ERROR, e);
            fragment.onActivityResult(REQUEST_CROP, RESULT_ERROR, data);
        }
    }

    private void crop(Context context) throws IOException {
        Bitmap source;
        InputStream in = context.getContentResolver().openInputStream(mSource);
        if (in == null) {
            throw new IOException("cannot open " + mSource);
        }
        try {
            BitmapFactory.Options decode = new BitmapFactory.Options();
            // The first pass reads only the image size. That pass uses up the stream, so it is
            // closed and the source is opened again.
            decode.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, decode);
            in.close();
            int sample = 1;
            // A 4000x3000 image gives sample 2: 3000/2 = 1500 is still at least 1080, but 3000/4 =
            // 750 is not. An image whose shorter side is under 2160 is decoded at full size.
            while (Math.min(decode.outWidth, decode.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            decode.inJustDecodeBounds = false;
            decode.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(mSource);
            source = BitmapFactory.decodeStream(in, null, decode);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        if (source == null) {
            throw new IOException("cannot decode " + mSource);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float ratio = mAspectX / mAspectY;
        int cropW = width;
        // The crop starts from full width and derives the height from the ratio; if that is too
        // tall, full height is used instead. For a 1500x2000 image at 1:1, a 1500x1500 square is
        // cut starting 250 pixels down.
        int cropH = Math.round(width / ratio);
        if (cropH > height) {
            cropH = height;
            cropW = Math.round(height * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropW) / 2, (height - cropH) / 2, cropW, cropH);
        // The output Uri is treated as a plain file path, and any missing parent folders are
        // created first.
        File outFile = new File(mOutput.getPath());
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(outFile);
        try {
            cropped.compress(mOptions.compressFormat, mOptions.compressionQuality, out);
        } finally {
            out.close();
        }
    }
}
