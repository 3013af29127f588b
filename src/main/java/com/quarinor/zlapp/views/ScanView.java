/*
 * Animates a scan effect made of a centred text label at four-fifths of the content height, a
 * fixed line bitmap just below the top fifth, and a small bitmap swinging along a sine path around
 * that top fifth. init reads the styled attributes, measures the label through
 * invalidateTextPaintAndMeasurements and decodes the bitmaps. After that, onDraw draws the label,
 * line and moving bitmap and calls invalidate, so the view redraws without pause. The measured
 * label width sets the horizontal range of the motion, so replacing the text changes the path.
 * resetScan returns position, direction and step to their start values.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

/**
 * 应用名称： ZLApp
 * 功能描述： 扫描动画
 */

public class ScanView extends View {


    /*扫描框文字*/
    private String textContent;
    //扫描框文字颜色
    private int textColorScan = Color.BLACK;
    //扫描框文字大小
    private float textSizeScan = 0;
    //扫描框宽度
    private float scanWidth = 0;
    private Drawable exampleDrawable;
    private TextPaint textPaint;
    /**
     * Measured label width in px; drawScanAnimation derives scanWidth and scanStartX from it on
     * every frame.
     */
    private float textWidth;
    private float textBottom;
    //扫描线初始点
    private float scanStartX ;
    private Paint lightPaint;
    private Paint shadowPaint;

    private Bitmap scanLineBitmap;
    private Bitmap shadowBitmap;
    private Bitmap scanBitmap;

    /**
     * Pixels moved per frame; its sign flips at each end of the range.
     */
    private int scanStep = 2;
    /**
     * Horizontal offset from scanStartX, also used as the phase of the sine that sets the height.
     */
    private int scanPosition = 16;
    /**
     * Plus or minus 1; it flips the sine's vertical sign at each end, so the return trip mirrors
     * the outward one.
     */
    private int scanDirection = 1;
    /**
     * Sine amplitude, recomputed each frame as a tenth of the view height.
     */
    private int scanHeight = 0;

    /**
     * Running alpha for the shadow; it moves by one per frame while the moving bitmap is in the
     * middle band.
     */
    private int shadowAlpha = 70;
    private int lineOffsetDp = 6;
    /**
     * Replaced in initBitmaps by lineOffsetDp converted to pixels.
     */
    private int lineOffsetPx = 10;

    public ScanView(Context context) {
        super(context);
        init(null, 0);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ScanView, defStyle, 0);

        // The label defaults to empty when not supplied, because it is measured and drawn on every frame.
        textContent = a.getString(2);
        if (textContent == null) {
            textContent = "";
        }
        // Missing attributes keep the field defaults: black text and size 0.
        textColorScan = a.getColor(1, textColorScan);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        textSizeScan = a.getDimension(3, textSizeScan);

        if (a.hasValue(0)) {
            exampleDrawable = a.getDrawable(0);
            a.getResourceId(0, defStyle);
            exampleDrawable = getResources().getDrawable(R.mipmap.scan_line);
            exampleDrawable.setCallback(this);
        }

        // All attribute reads happen before this; the TypedArray must not be read after recycle.
        a.recycle();

        // Set up a default TextPaint object
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();

        // The bitmaps are decoded once; drawLabel and drawScanAnimation read their sizes every
        // frame and need them loaded.
        initBitmaps();
    }

    /**
     * 复位扫描
     */
    public void resetScan(){
        // Does not invalidate; the continuous onDraw loop shows the restart on the next frame.
        scanDirection = 1;
        scanPosition = 16;
        scanStep = 2;
    }

    /**
     * 初始化扫描线、扫描框位图
     */

    private void initBitmaps() {
        shadowPaint = new Paint();
        // Starting alpha; drawScanAnimation overwrites it while the moving bitmap is in the middle
        // band.
        shadowPaint.setAlpha(200);
        lightPaint = new Paint();
        lightPaint.setColor(Color.WHITE);
        scanLineBitmap = BitmapFactory
                .decodeResource(getResources(), R.mipmap.scan_line);
        scanBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.scan);
        shadowBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.scan_shadow);
        // At density 3.0, the 6 dp offset becomes 18 px.
        lineOffsetPx = DeviceUtils.dpToPx(getContext(), lineOffsetDp);
    }

    /**
     * 更新文字画笔及文字长度
     */
    private void invalidateTextPaintAndMeasurements() {
        // Size and colour go on before measuring, since measureText depends on the size; each text
        // setter calls this so textWidth matches what is drawn.
        textPaint.setTextSize(textSizeScan);
        textPaint.setColor(textColorScan);
        textWidth = textPaint.measureText(textContent);
        textBottom = textPaint.getFontMetrics().bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLabel(canvas);
        drawScanAnimation(canvas);
        // 循环刷新界面
        invalidate();
    }

    /**
     * 画文本标签和扫描线
     * @param canvas
     */
    private void drawLabel(Canvas canvas) {

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        // Content area inside the padding; the label's x centres its measured width, and its
        // baseline sits at four-fifths of that height.
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        // 画文本标签
        canvas.drawText(textContent, paddingLeft + (contentWidth -textWidth)/2.0f, paddingTop + contentHeight* 4 /5 , textPaint);
        // 扫描线
        float x = paddingLeft + (contentWidth -scanLineBitmap.getWidth())/2;
        // The fixed line sits lineOffsetPx below the top fifth of the full height. The division is
        // integer, so height 1001 gives 200 plus the offset.
        float y = (float) (getHeight() / 5) +  lineOffsetPx;
        canvas.drawBitmap(scanLineBitmap,x,y,lightPaint);
    }


    private int computeAlpha(int scanStep, float scanPosition) {
        if (scanStep > 0) {
            shadowPaint.setAlpha(200);
        } else {
            shadowPaint.setAlpha(200);
        }
        return 0;
    }

    /**
     * 扫描线动画
     * @param canvas 画布
     */
    private void drawScanAnimation(Canvas canvas) {

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        int contentWidth = getWidth() - paddingLeft - paddingRight;


        //scanWidth必须是一个偶数
        if (textWidth%2.0f ==0) {
            // textWidth is a float, so only an exact even value passes unchanged; a whole odd
            // width such as 121 becomes 122.
            this.scanWidth = textWidth;
        }else {
            this.scanWidth = textWidth +1;
        }

        //扫描线起始位置
        scanStartX = paddingLeft + (contentWidth -textWidth) /2.0f - 30;
        // A view 800 px tall gives an amplitude of 80 px.
        scanHeight = getHeight() / 10;
        //波及事件点位置
        float scanLocation = (float) (getHeight() / 5) + (float) (scanDirection
                * scanHeight * Math.sin(scanPosition * 2 * Math.PI / scanWidth));
        // 扫描线X余量
        float scanOffsetX = scanStartX + scanPosition;
        // 画出带颜色的扫描线
        canvas.drawBitmap(scanBitmap, scanOffsetX, scanLocation, lightPaint);
        // 扫描渐变
        if (scanPosition > scanWidth * 2 / 5f
                && scanPosition < scanWidth * 3 / 5f) {
            // The shadow is drawn only between 2/5 and 3/5 of scanWidth; for scanWidth 100 that is
            // 40 to 60, turning at 50. On either trip, alpha rises through the half of the band
            // reached first and falls through the second half. Post-increment means setAlpha
            // receives the value from before the step.
            if (scanDirection > 0) {
                if (scanPosition > scanWidth * 2 / 5f && scanPosition < scanWidth / 2) {

                    shadowPaint.setAlpha(shadowAlpha++);
                } else {
                    shadowPaint.setAlpha(shadowAlpha--);

                }
            } else {
                if (scanPosition > scanWidth * 2 / 5f && scanPosition < scanWidth / 2) {
                    shadowPaint.setAlpha(shadowAlpha--);
                } else {
                    shadowPaint.setAlpha(shadowAlpha++);
                }
            }

            // The shadow is drawn 5 px right of and 5 px below the moving bitmap.
            canvas.drawBitmap(shadowBitmap, scanOffsetX + 5, scanLocation + 5,
                    shadowPaint);
        }
        // The sine is zero at both ends of the range, so flipping direction there causes no
        // vertical jump; the bitmap heads back along the mirrored curve.
        if (scanPosition >= scanWidth) {
            scanPosition = (int)textWidth;
            scanDirection *= -1;
            scanStep *= -1;
        }
        // Clamping at 0 and flipping again restores the positive step, and the cycle repeats.
        if (scanPosition <= 0) {
            scanPosition = 0;
            scanDirection *= -1;
            scanStep *= -1;
        }
        // The step is applied after drawing, so this frame used the old position; with step 2 and
        // scanWidth 100 one crossing takes about 50 frames.
        scanPosition += scanStep;
    }

    /**
     * 获取标签文本内容
     * @return textContent 标签文本
     */
    public String getTextContent(){
        return textContent;
    }

    /**
     * 设置标签文本
     * @param textContent 标签文本
     */
    public void setTextContent(String textContent){
        // No explicit redraw is needed, because onDraw runs continuously; the new width takes
        // effect on the next frame.
        this.textContent = textContent;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * 获取标签文本颜色
     * @return textColorScan 标签文本颜色
     */
    public int getTextColorScan(){
        return textColorScan;
    }

    /**
     * 设置标签文本颜色
     * @param textColorScan 标签文本颜色
     */
    public void setTextColorScan(int textColorScan){
        // Colour changes go through the same refresh, so the paint and the stored measurements
        // stay in step.
        this.textColorScan = textColorScan;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * 获取扫描文字大小
     * @return textSizeScan 扫描文字大小
     */
    public float gettextSizeScan(){
        return textSizeScan;
    }

    /**
     * 设置扫描文字大小
     * @param textSizeScan 扫描文字大小
     */
    public void settextSizeScan(float textSizeScan){
        // The width is re-measured at the new size, which also changes the scan range.
        this.textSizeScan = textSizeScan;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * 获取例子图形
     * @return exampleDrawable 例子图形
     */
    public Drawable getExampleDrawable(){
        return exampleDrawable;
    }

    /**
     * 设置例子图形
     * @param exampleDrawable 例子图形
     */
    public void setExampleDrawable(Drawable exampleDrawable){
        this.exampleDrawable = exampleDrawable;
    }

}
