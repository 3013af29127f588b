/*
 * Draws the scanner overlay on top of the camera preview. It dims everything around the framing
 * rectangle from CameraManager, then shows either the captured result bitmap or a live scene of
 * border, corner marks, label, moving laser and candidate points. While no result bitmap is set,
 * onDraw reschedules itself every 10 ms for the frame area, and each pass moves the laser one
 * step. Candidate points arrive from another thread through addPossibleResult into a set guarded
 * by this object's lock. Each draw swaps that set out, draws its points at full strength, and
 * keeps them to draw once more faintly on the next pass. The laser position lives in static
 * fields, so every instance shares it.
 */
package com.quarinor.qrcodesdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.quarinor.qrcodesdk.R;
import com.quarinor.qrcodesdk.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public final class ViewfinderView extends View{
    private static final int MAX_ALPHA = 255;// 不透明
    private static final long ANIMATION_DELAY = 10L;

    private static final int[] SCAN_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};       // 扫描线的透明数据
    private static final int SCAN_STEP = 5;                                             // 扫描线移动的步长
    private static final int SCAN_HEIGHT = 10;                                          // 扫描线的高度
    private static final int CORNER_LENGTH = 45;                                        // 拐角线的长度
    private static final int CORNER_THICKNESS = 6;                                      // 拐角线的厚度
    /**
     * Static, so all instances share one laser position. Zero in either field means not yet set,
     * and onDraw then seeds both from the frame's top and bottom.
     */
    public static int scanTop = 0;
    public static int scanBottom = 0;
    private final Paint paint;
    /**
     * While non-null, the live animation stops. onDraw draws this bitmap unscaled at the frame's
     * top-left corner at full opacity and posts no further redraw.
     */
    private Bitmap resultBitmap;// 扫描时来自相机的位图
    private final int maskColor;// 模板颜色
    private final int resultColor;// 结果颜色
    private final int resultPointColor;
    private final int laserColor;                                   // 扫描线的颜色
    private final int cornerColor;                                  // 拐角线的颜色
    private final int frameColor;                                   // 扫描框的边框颜色
    private final int labelTextColor;                               // label字体颜色
    private final String labelText;                                 // label字体
    private final float labelTextSize;                              // label字体大小
    private int scanIndex = 0;
    /**
     * Filled by addPossibleResult and swapped for a new set by onDraw, both under this object's
     * monitor.
     */
    private Collection<ResultPoint> possibleResults;// 可能的结果点
    /**
     * The points drawn on the previous pass, or null when that pass had none.
     */
    private Collection<ResultPoint> lastPossibleResults;// 最后一个可能的结果点

    //构造函数
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 通过自定义属性配置上述定义和声明的变量
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        // Each colour falls back to the given ARGB default when the attribute is absent. labelText
        // has no default and stays null when unset, which makes drawLabel skip the text.
        laserColor = typedArray.getColor(R.styleable.ViewfinderView_laser_color, 0xFFFF8000);
        cornerColor = typedArray.getColor(R.styleable.ViewfinderView_corner_color, 0xFFFF8000);
        frameColor = typedArray.getColor(R.styleable.ViewfinderView_frame_color, 0xFFFFFFFF);
        resultPointColor = typedArray.getColor(R.styleable.ViewfinderView_result_point_color, 0xC0FFFF00);
        maskColor = typedArray.getColor(R.styleable.ViewfinderView_mask_color, 0x60000000);
        resultColor = typedArray.getColor(R.styleable.ViewfinderView_result_color, 0xb0000000);
        labelTextColor = typedArray.getColor(R.styleable.ViewfinderView_label_text_color, 0x90FFFFFF);
        labelText = typedArray.getString(R.styleable.ViewfinderView_label_text);
        labelTextSize = typedArray.getFloat(R.styleable.ViewfinderView_label_text_size, 36);

        paint = new Paint();
        paint.setAntiAlias(true);
        scanIndex = 0;
        possibleResults = new HashSet<ResultPoint>(5);

        // Recycled only after every attribute has been read, since the array must not be used
        // after recycle.
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        // With no framing rectangle, nothing is drawn and no redraw is posted, so the view stays
        // blank until something else invalidates it.
        if (frame == null) {
            return;
        }
        if (scanTop == 0 || scanBottom == 0) {
            scanTop = frame.top;
            scanBottom = frame.bottom;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        drawMask(canvas, frame, width, height);// 画模板阴影

        if (resultBitmap != null) {
            // 绘制扫描结果位图
            paint.setAlpha(MAX_ALPHA);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        }else {
            drawFrame(canvas, frame);// 画自定义的扫描框
            drawCorners(canvas, frame);// 画拐角
            drawLabel(canvas, frame);// 画label
            drawLaser(canvas, frame);// 画扫描线

            Collection<ResultPoint> currentPossible;// 现在的结果点
            // Swapping in a fresh set under the lock lets the other thread keep adding points
            // while this pass iterates the old set.
            synchronized (this) {
                currentPossible = possibleResults;
                possibleResults = new HashSet<ResultPoint>(5);
            }
            Collection<ResultPoint> currentLast = lastPossibleResults;// 上一个结果点
            // Each point is drawn twice in all: at radius 6 on the pass it arrives, then at radius
            // 3 and half alpha (127) on the next pass. An empty pass drops the carried-over set.
            if (currentPossible.isEmpty()) {
                lastPossibleResults = null;
            } else {
                lastPossibleResults = currentPossible;
                paint.setAlpha(MAX_ALPHA);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    // Point coordinates are relative to the frame, so its left and top are added.
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
                }
            }
            if (currentLast != null) {
                paint.setAlpha(MAX_ALPHA / 2);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
                }
            }
            // Only the frame area is marked dirty. This repost is what keeps the laser moving.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
    /**
     * Draws a 2 px border as four strips that meet without overlap. Example: for a frame of
     * (100,100,400,400), the top strip spans x 100 to 398 and y 100 to 102, and the right strip
     * covers y 100 to 398.
     */
    private void drawFrame(Canvas canvas, Rect frame) {
        paint.setColor(frameColor);
        canvas.drawRect(frame.left, frame.top, frame.right - 2, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom, paint);
        canvas.drawRect(frame.right - 2,  frame.top, frame.right, frame.bottom - 2, paint);
        canvas.drawRect(frame.left + 2, frame.bottom - 2,  frame.right, frame.bottom, paint);
    }

    private void drawMask(Canvas canvas, Rect frame, int width, int height) {

        // Once a result bitmap is shown, resultColor takes the place of maskColor.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);// top
        // The side strips run to bottom + 1, and the right and bottom strips start at right + 1
        // and bottom + 1. This leaves the one-pixel line at frame.right and frame.bottom unmasked,
        // along with the interior.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);// left
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);// right
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);// bottom
    }

    private void drawLaser(Canvas canvas, Rect frame) {
        // 画扫描线
        paint.setColor(laserColor);

        /**
         * 定义线性渐变LinearGradient对象
         * x0 :渐变起始点x坐标
         * y0 :渐变起始点y坐标
         * x1 :渐变结束点x坐标
         * y1 :渐变结束点y坐标
         * color0 渐变中使用的颜色
         * color1 渐变中使用的颜色
         * cTm 渐变的平铺模式
         */
        LinearGradient linearGradient = new LinearGradient(frame.left, scanTop, frame.left , scanTop + SCAN_HEIGHT,toAlphaColor(laserColor), laserColor,Shader.TileMode.MIRROR);
        // Centred horizontally in the frame at scanTop + SCAN_STEP with a 360 px radius. It fades
        // from laserColor to its 0x20-alpha copy and mirrors beyond the radius.
        RadialGradient radialGradient = new RadialGradient(frame.left + frame.width() / 2,  scanTop + SCAN_STEP, 360, laserColor, toAlphaColor(laserColor), Shader.TileMode.MIRROR);
        SweepGradient sweepGradient = new SweepGradient(frame.left + frame.width() / 2,  scanTop + SCAN_HEIGHT, toAlphaColor(laserColor), laserColor);
        ComposeShader composeShade = new ComposeShader(radialGradient, linearGradient, PorterDuff.Mode.ADD);
        // 实际使用径向渐变
        paint.setShader(radialGradient);


        // The laser moves down SCAN_STEP px per frame until it comes within 4 px of the
        // bottom, then jumps back to the top without drawing that frame. Example: top 100, bottom
        // 400 draws at 100, 105, …, 395, then resets at 400.
        if (scanTop <= scanBottom - 4) {
            // The oval is inset 20 px from each side of the frame and is SCAN_HEIGHT tall. It is
            // drawn before scanTop advances, so this pass shows the old position.
            canvas.drawOval(new RectF(frame.left + 20,   scanTop, frame.right - 20 ,  scanTop + SCAN_HEIGHT), paint);
            scanTop += SCAN_STEP;
        } else {
            scanTop = frame.top;
        }
        // Cleared so that later solid draws on the shared paint, such as the result points, are
        // not shaded by the gradient.
        paint.setShader(null);
    }
    // 把颜色的前两位十六进制数换成透明度20
    public int toAlphaColor(int color) {
        // Swaps the top byte for 0x20 by working on hex strings. Example: 0xFFFF8000 gives
        // "ffff8000", the tail "ff8000", then "20ff8000", which parses to 0x20FF8000. The
        // substring relies on toHexString giving eight digits, which needs an alpha of at least
        // 0x10. A leading 0x20 keeps the parsed value within a positive int.
        String alpha = "20";
        String hex = Integer.toHexString(color);
        alpha += hex.substring(2, hex.length());
        return Integer.valueOf(alpha, 16);
    }
    private void drawCorners(Canvas canvas, Rect frame) {
        // 画拐角
        paint.setColor(cornerColor);
        // Each corner is two bars, CORNER_THICKNESS by CORNER_LENGTH, inset 2 px so they sit just
        // inside the border. Example: with left and top at 100, the vertical top-left bar spans x
        // 102 to 108 and y 102 to 147.
        canvas.drawRect(frame.left + 2, frame.top + 2, frame.left + CORNER_THICKNESS + 2, frame.top + CORNER_LENGTH + 2, paint);
        canvas.drawRect(frame.left + 2, frame.top + 2, frame.left + CORNER_LENGTH + 2, frame.top + CORNER_THICKNESS + 2, paint);
        canvas.drawRect(frame.right - CORNER_THICKNESS - 2, frame.top + 2, frame.right - 2, frame.top + CORNER_LENGTH + 2, paint);
        canvas.drawRect(frame.right - CORNER_LENGTH - 2, frame.top + 2, frame.right - 2, frame.top + CORNER_THICKNESS + 2, paint);
        canvas.drawRect(frame.left + 2, frame.bottom - CORNER_THICKNESS - 2, frame.left + CORNER_LENGTH + 2, frame.bottom - 2, paint);
        canvas.drawRect(frame.left + 2, frame.bottom - CORNER_LENGTH - 2, frame.left + CORNER_THICKNESS + 2, frame.bottom - 2, paint);
        canvas.drawRect(frame.right - CORNER_THICKNESS - 2, frame.bottom - CORNER_LENGTH - 2, frame.right - 2, frame.bottom - 2, paint);
        canvas.drawRect(frame.right - CORNER_LENGTH - 2, frame.bottom - CORNER_THICKNESS - 2, frame.right - 2, frame.bottom - 2, paint);
    }

    private void drawLabel(Canvas canvas, Rect frame) {
        // 画字体
        paint.setColor(labelTextColor);
        paint.setTextSize(labelTextSize);
        // CENTER makes the x argument the text's midpoint; this size and alignment stay on the
        // shared paint afterwards.
        paint.setTextAlign(Paint.Align.CENTER);
        if (labelText != null) {
            // The baseline sits CORNER_LENGTH px below the frame, centred across its width.
            canvas.drawText(labelText, frame.left + (frame.width() / 2), frame.bottom + CORNER_LENGTH, paint);
        }
    }
    public void clearResultBitmap() {
        resultBitmap = null;
        // The redraw resumes the animation loop because resultBitmap is now null.
        invalidate();
    }

    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
        // The next draw shows this bitmap and, by not reposting, stops the animation.
        invalidate();
    }

    /**
     * 增加一个可能的结果。也就是增加一个扫描成功的点
     *
     * @param point
     */
    public synchronized void addPossibleResult(ResultPoint point) {
        // Synchronized with the swap in onDraw, so a point lands either in the set being drawn or
        // in its replacement.
        possibleResults.add(point);
    }

}
