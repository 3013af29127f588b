/*
 * Shows a picture behind a centred square crop window and cuts out the part inside it. load
 * returns a LoadRequest whose start decodes a scaled copy, turns it upright from its EXIF rotation
 * and hands it to setBitmap. fit then builds the window and a first matrix. The window needs both
 * a picture and a laid-out size, so both setBitmap and onSizeChanged call fit, and whichever runs
 * last does the work. Drags and pinches change the shared matrix, and keepCovered corrects it
 * after each one. onDraw darkens everything outside the window, and getOutput maps the window back
 * through the inverted matrix to picture pixels.
 */
package com.quarinor.croplibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.quarinor.croplibrary.util.BitmapUtils;

/**
 * Shows a picture under a square crop window. The picture can be moved and pinched but always
 * covers the window; getOutput returns the part of the picture inside the window.
 */
@SuppressLint("AppCompatCustomView")
public class CropView extends ImageView {

    /** The window's side as a part of the view's shorter side. */
    private static final float WINDOW_RATIO = 0.8f;

    /**
     * Maps picture pixels to view coordinates. Gestures post-multiply it, keepCovered corrects it,
     * and getOutput inverts it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * In view coordinates; stays empty until fit has run with a picture and a non-zero view size.
     */
    private final RectF window = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Last pointer position, used to turn each ACTION_MOVE into a drag distance.
     */
    private float lastX, lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // The alpha byte 0x99 is 153 of 255, so the area outside the window is dimmed with about
        // 60% opaque black.
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the fingers' focus point keeps the content under the fingers in
                // place; keepCovered then undoes any zoom-out past the window.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
    }

    /**
     * Starts a load of the picture at the uri (a file uri).
     */
    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public class LoadRequest {
        private final Uri uri;
        private int maxSide;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /**
         * Loads the picture at most twice the screen width, so that a phone photo fits in memory.
         */
        public LoadRequest withDefaults() {
            // Zero tells start to size the picture from the screen width instead.
            maxSide = 0;
            return this;
        }

        public void start(Activity activity) {
            String path = uri.getPath();
            // For example, a 1080-pixel-wide screen gives a side of 2160; the max with 1 keeps the
            // side positive if the width reads as 0.
            int side = maxSide > 0 ? maxSide : Math.max(BitmapUtils.getScreenWidth(activity) * 2, 1);
            Bitmap loaded = BitmapUtils.decodeFileScaled(path, side);
            // A failed decode leaves whatever picture is already shown unchanged.
            if (loaded != null) {
                int rotate = BitmapUtils.readExifRotation(path);
                // The picture is rotated before setBitmap so that fit measures its upright width
                // and height.
                setBitmap(rotate != 0 ? BitmapUtils.rotateBitmap(rotate, loaded) : loaded);
            }
        }
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Places the window in the middle of the view and scales the picture to cover it, centred.
     */
    private void fit() {
        int w = getWidth();
        int h = getHeight();
        if (bitmap == null || w == 0 || h == 0) {
            return;
        }
        // Worked case: a 1000x1600 view gives side 800 and the window (100,400)-(900,1200). A
        // 4000x3000 picture gets scale 800/3000 ≈ 0.267, so it is about 1067x800. Its shorter side
        // exactly fills the window, and x is shifted by 500-533 = -33 so the longer side overhangs
        // equally on both ends.
        float side = Math.min(w, h) * WINDOW_RATIO;
        window.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        float scale = side / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(window.centerX() - bitmap.getWidth() * scale / 2, window.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    /**
     * Undoes zooming out or moving that would uncover part of the window.
     */
    private void keepCovered() {
        RectF shown = shownRect();
        if (shown.width() < window.width() || shown.height() < window.height()) {
            // Grows by the larger shortfall, scaled about the window centre; for example, a
            // picture shown 600 wide under an 800 window grows by 1.33.
            float grow = Math.max(window.width() / shown.width(), window.height() / shown.height());
            matrix.postScale(grow, grow, window.centerX(), window.centerY());
            shown = shownRect();
        }
        float dx = 0, dy = 0;
        // After the size check the shown picture is at least as wide and tall as the window, so at
        // most one edge per axis can be inside the window and only one assignment per axis takes
        // effect.
        if (shown.left > window.left) dx = window.left - shown.left;
        if (shown.right < window.right) dx = window.right - shown.right;
        if (shown.top > window.top) dy = window.top - shown.top;
        if (shown.bottom < window.bottom) dy = window.bottom - shown.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private RectF shownRect() {
        // A new rect each call: the picture's full bounds mapped into view coordinates by the
        // current matrix.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress below reflects the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch running. lastX and lastY are updated
                // either way, so the first drag after a pinch does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true after ACTION_DOWN keeps the view receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Path mask = new Path();
        // With EVEN_ODD, the window is covered by both rectangles and is left unfilled, so only
        // the area outside it is dimmed.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(window, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(window, framePaint);
    }

    /**
     * The part of the picture inside the window, at the picture's own resolution; null before a
     * picture is shown.
     */
    public Bitmap getOutput() {
        if (bitmap == null || window.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The matrix holds only uniform scales and translations, so it stays invertible once fit
        // has run.
        matrix.invert(inverse);
        RectF source = new RectF(window);
        inverse.mapRect(source);
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        // The window maps back to a square because scaling is uniform. Rounding and clamping keep
        // the crop inside the picture: a window that maps to (1000.4, 500.6) with width 750.2 on a
        // 4000x3000 picture gives left 1000, top 501 and side 750.
        int side = Math.min(Math.round(source.width()), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
        if (side <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }
}
