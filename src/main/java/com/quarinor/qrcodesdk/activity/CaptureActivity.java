/*
 * Runs a scan screen that finishes with the first code found. onCreate sets up one
 * MultiFormatReader whose hints pass the points it finds to the viewfinder. onResume starts a
 * decode thread and opens the camera once the preview surface exists. Each preview frame is
 * rotated and decoded on that thread, and the result goes back to the UI thread, which either
 * finishes with the text or asks for one more frame. A picture from the album goes through the
 * same reader on the UI thread. onPause stops decoding, closes the camera and quits the thread.
 */
package com.quarinor.qrcodesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quarinor.qrcodesdk.R;
import com.quarinor.qrcodesdk.camera.CameraManager;
import com.quarinor.qrcodesdk.view.ViewfinderResultCallback;
import com.quarinor.qrcodesdk.view.ViewfinderView;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scanner: decodes QR codes and bar codes from the camera preview, or from a picture chosen
 * in the album. The text found comes back to the caller as RESULT_OK with the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_RESULT = "result";
    private static final int REQUEST_ALBUM = 1;

    private ViewfinderView viewfinderView;
    private MultiFormatReader reader;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Written and read on the UI thread; cleared on pause or after a result so that no further
     * frames are requested.
     */
    private boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qrcode_activity_capture);
        // init creates the shared manager only the first time, so later screens reuse it.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // The reader reports candidate points to the viewfinder through this callback while it
        // decodes.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultCallback(viewfinderView));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, since onPause quits the previous one.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        decoding = true;
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        // When the surface already exists, as on a return to this screen, no surfaceCreated
        // callback follows, so the camera is opened directly.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    @Override
    protected void onPause() {
        // Cleared first, so a frame still being decoded asks for no next one.
        decoding = false;
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        // The camera is closed before the thread quits; a later request for another frame finds no
        // camera and does nothing.
        CameraManager.getInstance().closeDriver();
        decodeThread.quit();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            CameraManager.getInstance().openDriver(holder);
            viewfinderView.invalidate();
            // Only one frame is requested, and onPreviewFrame asks for the next, so frames never
            // arrive faster than they are decoded.
            CameraManager.getInstance().requestPreviewFrame(this);
        } catch (IOException | RuntimeException e) {
            // Opening fails when there is no camera or it is in use. The screen then stays open
            // with no preview, and the album path still works.
            Toast.makeText(this, R.string.qrcode_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Each preview frame is decoded on the decode thread; the next frame is asked for until a
     * code is found.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The preview size stays null until the camera has been opened once.
        final Point size = CameraManager.getInstance().getPreviewSize();
        if (!decoding || size == null) {
            return;
        }
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // The sensor frame is landscape and the screen portrait: turn the luminance plane
                // a quarter clockwise so that a bar code held level on screen is level here.
                byte[] rotated = new byte[size.x * size.y];
                // Sensor pixel (x, y) moves to row x, column size.y - 1 - y of a plane size.y
                // wide. With a 640 by 480 preview, pixel (0, 0) lands at index 479, the end of the
                // first row. Only the luminance bytes at the start of the NV21 frame are read.
                for (int y = 0; y < size.y; y++) {
                    for (int x = 0; x < size.x; x++) {
                        rotated[x * size.y + size.y - y - 1] = data[x + y * size.x];
                    }
                }
                // Width and height are swapped to match the rotated plane. The manager crops a
                // centred square three quarters of the shorter side, for example 360 by 360 out of
                // 480 by 640.
                final Result result = decode(CameraManager.getInstance().buildLuminanceSource(rotated, size.y, size.x));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            handleDecode(result);
                        } else if (decoding) {
                            CameraManager.getInstance().requestPreviewFrame(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * The one reader is shared by the preview and album paths and is reset after each attempt,
     * whether or not a code was found.
     */
    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * The code in a picture, or null when none is found.
     */
    public Result decodeBitmap(Bitmap bitmap) {
        // Copies every ARGB pixel into an int array, row by row, as RGBLuminanceSource expects.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private void handleDecode(Result result) {
        // Cleared first, so no pending frame result asks for another frame after this.
        decoding = false;
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the album request with a picture chosen; a cancelled pick does nothing.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = loadBitmap(data.getData());
            Result result = bitmap == null ? null : decodeBitmap(bitmap);
            if (result != null) {
                handleDecode(result);
            } else {
                Toast.makeText(this, R.string.qrcode_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The picture, scaled down by powers of two to at most 1024 pixels a side.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and decodes no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. A 4000 by 3000 picture gives
            // 4000, then 2000, then 1000, so inSampleSize ends at 4 and about 1000 by 750 is
            // decoded.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            // A picture that cannot be opened or read counts as no picture, and the caller reports
            // that as no code found.
            return null;
        }
    }
}
