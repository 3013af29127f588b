/*
 * Animates two filled, layered wave outlines and two small point bitmaps that glide along them.
 * onSizeChanged builds the anchor and control points and the gradient paints from the view size,
 * then starts a TimerTask. Every 50 ms that task rewrites the control points' heights from two
 * oscillating phases, moves the highlight and reflection x positions, and posts a redraw. onDraw
 * turns each point list into a chain of quadratic curves closed below the bottom edge. The timer
 * thread and onDraw share the same PointF objects and highlight fields, and attaching or detaching
 * the window starts or stops that timer.
 */
package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.cloud.soho.router.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 向导页波浪的扭曲效果.
 */
public class WizardFlashView extends View {
    /**
     * In both lists, even indices are anchors on the baseline and odd indices are the quadratic
     * control points between them. The timer changes only the odd entries' y values.
     */
    ArrayList<PointF> frontPoints, backPoints;
    int viewWidth, viewHeight;
    private float waveWidth, backWaveWidth;
    private float baseline;
    private float frontAmplitude, backAmplitude;

    Paint frontPaint, backPaint, fillPaint;
    private float frontPhase = 1f;
    /**
     * Per instance, so only this view's timer reverses it.
     */
    private float frontPhaseStep = 0.025f;

    private float backPhase;
    private float backPhaseStep = -0.025f;

    /**
     * While this is false, the wave still moves, but the two bitmaps are hidden and their x
     * positions stop advancing.
     */
    boolean animating = true;
    TimerTask animTask;

    /**
     * Position of the full-size bitmap on the front wave. Its x grows by 5 px per tick and wraps
     * to 0 once it passes the width.
     */
    float highlightX = 50, highlightY;
    Bitmap pointBitmap;
    Timer timer;
    private float frontStepX, backStepX;
    int reserved;
    int waveColor;
    /**
     * Position of the scaled bitmap on the back wave. Its x shrinks by 10 px per tick and wraps to
     * the width once it drops below 0.
     */
    float reflectX, reflectY;

    public WizardFlashView(Context context) {
        super(context);
    }

    public WizardFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the styled flag and color, loads the point bitmap and
        // creates the Timer. The one-argument constructor leaves waveColor at 0 and pointBitmap
        // null, and restartTimer creates a Timer when none exists.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Custom);
        animating = a.getBoolean(10, true);
        waveColor = a.getColor(4, Color.WHITE);
        a.recycle();
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.splash_wave_point);
        pointBitmap = drawable.getBitmap();
        timer = new Timer();
    }

    /**
     * Takes whatever size the parent's specs give, regardless of mode, and records it for the
     * point and gradient geometry.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry is built only when no timer task exists. The first size change therefore starts
        // the animation, and later changes made while it runs keep the existing points.
        if (!isRunning()) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            initWavePoints();
            initPaints();
            restartTimer();
        }
    }

    /**
     * Returns the offset from the previous point, cycling every four indices. Anchors (index%4 of
     * 0 or 2) get only an x step; controls get an x step plus a y offset of +2 or -1.25 times
     * frontAmplitude. Because the steps run 1.75, 1.75, 1, 1 times frontStepX, each control sits
     * midway in x between its two anchors.
     */
    protected PointF getWavePoint(int index) {
        int step = index % 4;
        PointF currPoint = new PointF();
        switch (step) {
            case 0:
                currPoint.x = frontStepX;
                break;
            case 1:
                currPoint.x = frontStepX * 1.75f;
                currPoint.y = frontAmplitude * 2f;
                break;
            case 2:
                currPoint.x = frontStepX * 1.75f;
                break;
            case 3:
                currPoint.x = frontStepX;
                currPoint.y = -frontAmplitude * 1.25f;
                break;
            default:
                break;
        }
        return currPoint;
    }

    protected void initPaints() {
        frontPaint = new Paint();
        frontPaint.setAntiAlias(true);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(3f);
        // For an opaque waveColor, the stroke gradient runs from alpha 0xAA at the left to alpha
        // 0x0F at the right.
        frontPaint.setShader(new LinearGradient(0, 0, viewWidth, 0, new int[] {0xAAFFFFFF & waveColor, waveColor & 0xFFFFFFF}, null, Shader.TileMode.CLAMP));

        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(3f);
        // Uses the same colors mirrored, so the back stroke fades from right to left.
        backPaint.setShader(new LinearGradient(viewWidth, 0, 0, 0, new int[] {0xAAFFFFFF & waveColor, waveColor & 0xFFFFFFF}, null, Shader.TileMode.CLAMP));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // A single vertical fill, fading from the top of the view to its bottom, is shared by both
        // closed wave shapes.
        fillPaint.setShader(new LinearGradient(0, 0, 0, viewHeight, new int[] {0x7DFFFFFF & waveColor, waveColor & 0xFFFFFFF}, null, Shader.TileMode.CLAMP));
    }

    protected void initWavePoints() {
        frontPoints = new ArrayList<PointF>();
        backPoints = new ArrayList<PointF>();
        // Example for width 1100: frontStepX is 935 / 5.5 = 170, so the front x values run -297.5,
        // 0, 297.5, 467.5, 637.5, 935, 1232.5, 1402.5, 1572.5, 1870. The first and last anchors
        // fall off screen on either side.
        waveWidth = viewWidth * 0.85f;
        backWaveWidth = viewWidth * 0.8f;
        backAmplitude = viewHeight * 0.175f;
        frontAmplitude = viewHeight * 0.2f;
        baseline = viewHeight * 0.5f;
        frontStepX = waveWidth / 5.5f;
        backStepX = backWaveWidth / 5f;
        float currX = frontStepX * -1.75f;
        float tempX = -1 * backStepX;
        frontPoints.add(new PointF(currX, baseline));

        for (int i = 1; i < 10; i++) {
            PointF point = getWavePoint(i);
            if (point.x > viewWidth) {
                break;
            }
            currX += point.x;
            frontPoints.add(new PointF(currX, baseline + point.y));
        }
        backPoints.add(new PointF(tempX, baseline));
        // The back wave uses equal steps of backWaveWidth / 5, giving nine points from -backStepX
        // to 7 * backStepX (for width 1000, -160 to 1120). Its controls sit 1.5 times
        // backAmplitude above (i%4==1) or below (i%4==3) the baseline until the first tick
        // rescales them.
        for (int i = 1; i < 9; i++) {
            if (i % 4 == 1) {
                backPoints.add(new PointF(tempX += backStepX, baseline - backAmplitude * 1.5f));
            } else if (i % 4 == 3) {
                backPoints.add(new PointF(tempX += backStepX, baseline + backAmplitude * 1.5f));
            } else {
                backPoints.add(new PointF(tempX += backStepX, baseline));
            }
        }
    }

    /**
     * Only flips the flag. When no timer task exists, one redraw is posted so the bitmaps show.
     */
    public void startAnimation() {
        if (!animating) {
            animating = true;
            if (!isRunning()) {
                // force a redraw
                postInvalidate();
            }
        }
    }

    public void pauseAnimation() {
        if (animating) {
            animating = false;
            if (!isRunning()) {
                // force a redraw
                postInvalidate();
            }
        }
    }

    public boolean isRunning() {
        return animTask != null;
    }

    /**
     * Cancels the current task before scheduling, so only one task from this method advances the
     * phases. A new Timer is made after onDetachedFromWindow has dropped the old one, because a
     * cancelled Timer rejects new tasks.
     */
    public void restartTimer() {
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        // The task runs on the Timer's own thread at a fixed 50 ms rate starting immediately,
        // which is why it ends with postInvalidate instead of invalidate.
        timer.scheduleAtFixedRate(animTask = new TimerTask() {
            @Override
            public void run() {
                if (animating) {
                    highlightX += 5f;
                    if (highlightX > viewWidth) {
                        highlightX = 0;
                    }

                    reflectX -= 10f;
                    if (reflectX < 0) {
                        reflectX = viewWidth;
                    }
                }

                int length = frontPoints.size();
                for (int i = 1; i < length - 1; i += 2) {
                    PointF point = frontPoints.get(i);
                    // Each control's height is its initial offset scaled by frontPhase, so the
                    // front wave flattens at phase 0 and inverts at negative phase. When
                    // highlightX lies between this control's two anchors, highlightY is computed
                    // on that curve.
                    point.y = baseline + getWavePoint(i).y * frontPhase;
                    if (animating && frontPoints.get(i - 1).x <= highlightX && frontPoints.get(i + 1).x >= highlightX) {
                        highlightY = interpolateQuadratic(highlightX, frontPoints.get(i - 1), frontPoints.get(i + 1), frontPoints.get(i));
                    }
                }

                length = backPoints.size();
                for (int i = 1; i < length - 1; i += 2) {
                    PointF point = backPoints.get(i);
                    if (i % 4 == 3) {
                        // Back controls alternate sign by index, so neighbouring humps move in
                        // opposite directions. Here the scale is backAmplitude times backPhase,
                        // not the initial 1.5.
                        point.y = baseline + backAmplitude * backPhase;
                    } else if (i % 4 == 1) {
                        point.y = baseline - backAmplitude * backPhase;
                    }
                    if (animating && backPoints.get(i - 1).x <= reflectX && backPoints.get(i + 1).x >= reflectX) {
                        reflectY = interpolateQuadratic(reflectX, backPoints.get(i - 1), backPoints.get(i + 1), backPoints.get(i));
                    }
                }

                frontPhase += frontPhaseStep;
                backPhase += backPhaseStep;
                // A step reverses only after its phase passes ±1, so the phase swings to about
                // ±1.025. frontPhase starts at 1, reaches 1.025 on the first tick and turns back;
                // a full swing takes 164 ticks, about 8.2 s.
                if (frontPhase < -1 || frontPhase > 1) {
                    frontPhaseStep = -frontPhaseStep;
                }

                if (backPhase < -1 || backPhase > 1) {
                    backPhaseStep = -backPhaseStep;
                }
                postInvalidate();
            }
        }, 0, 50L);
    }

    /**
     * Only the task is cancelled; the Timer stays alive for a later restartTimer.
     */
    public void stopTimer() {
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach, the timer restarts only if points already exist, because the task reads
        // both lists. An attach that happens before sizing leaves the start to onSizeChanged.
        if (frontPoints != null && !isRunning()) {
            restartTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Also cancels the Timer to end its thread, and nulls it so restartTimer builds a new one.
        stopTimer();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Fits y = bs·x² + ds·x + aa through anchor a, anchor b and the point (c.x, halfway in y
     * between b and control c), then evaluates it at x. With both anchors on the baseline and the
     * control midway in x, this parabola is exactly the quadTo segment onDraw strokes.
     */
    protected float interpolateQuadratic(float x, PointF a, PointF b, PointF c) {
        float yCenterAxis = b.y + (c.y - b.y) / 2;
        float bs = (a.y * (b.x - c.x) + b.y * (c.x - a.x) + yCenterAxis * (a.x - b.x))
                / (a.x * a.x * (b.x - c.x) + b.x * b.x * (c.x - a.x) + c.x * c.x * (a.x - b.x));
        float ds = (a.y - b.y) / (a.x - b.x) - (a.x + b.x) * bs;
        float aa = a.y - a.x * a.x * bs - a.x * ds;
        return bs * (x * x) + ds * x + aa;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Any exception, such as a null paint or list when drawing runs before onSizeChanged, is
        // printed and that frame stays undrawn.
        try {
            Path frontPath = new Path();
            Path backPath = new Path();
            int i = 0;
            // The shape is closed one stroke width below the bottom at the off-screen end anchors,
            // which keeps the outline's stroke visible only along the wave.
            float baseLine = viewHeight + frontPaint.getStrokeWidth();
            backPath.moveTo(backPoints.get(i).x, backPoints.get(i).y);
            frontPath.moveTo(frontPoints.get(i).x, frontPoints.get(i).y);
            // Each step uses one control and the next anchor. i ends on the last anchor drawn
            // (index 8 of the ten front points), which is where the closing lines start.
            for (i = 0; i < frontPoints.size() - 2; i += 2) {
                frontPath.quadTo(frontPoints.get(i + 1).x, frontPoints.get(i + 1).y, frontPoints.get(i + 2).x, frontPoints.get(i + 2).y);
            }
            frontPath.lineTo(frontPoints.get(i).x, baseLine);
            frontPath.lineTo(frontPoints.get(0).x, baseLine);
            frontPath.close();
            // Fill first, then stroke. The back shape is drawn after the front one and so is
            // painted over it.
            canvas.drawPath(frontPath, fillPaint);
            canvas.drawPath(frontPath, frontPaint);
            for (i = 0; i < backPoints.size() - 2; i += 2) {
                backPath.quadTo(backPoints.get(i + 1).x, backPoints.get(i + 1).y, backPoints.get(i + 2).x, backPoints.get(i + 2).y);
            }
            backPath.lineTo(backPoints.get(i).x, baseLine);
            backPath.lineTo(backPoints.get(0).x, baseLine);
            backPath.close();
            canvas.drawPath(backPath, fillPaint);
            canvas.drawPath(backPath, backPaint);
            if (pointBitmap != null && animating) {
                Paint mPaint = new Paint();
                float scale = 0.85f / 2f;
                float xWidth = pointBitmap.getWidth() * scale;
                float xHeight = pointBitmap.getHeight() * scale;
                // The highlight is drawn at its own size, centred on (highlightX, highlightY). The
                // reflection copy is scaled to 0.85, a half-extent of 0.425 times each side, and
                // centred on (reflectX, reflectY).
                canvas.drawBitmap(pointBitmap, highlightX - pointBitmap.getWidth() / 2f, highlightY - pointBitmap.getHeight() / 2f, mPaint);
                canvas.drawBitmap(pointBitmap, null, new RectF(reflectX - xWidth, reflectY - xHeight, reflectX + xWidth, reflectY + xHeight), mPaint);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private static final int DEFAULT_SAMPLES = 20;
}
