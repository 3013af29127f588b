/*
 * Draws a circular progress indicator: a ring of fixed radius, an arc growing clockwise from the
 * top, a dot riding the arc's end, and score text in the centre. Callers switch the view between
 * states with startRunning, stopRunning and reset. On each frame onDraw reads the state and, in
 * loading and finish, calls invalidate so frames keep coming. The loading state advances
 * sweepAngle by 6 degrees per frame and wraps it to 0 at 360; the arc and the dot both read that
 * one angle. The score text is set from outside with setScore and is not derived from the angle.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RunningCircleDotView extends View {
    private static final int defaultSize = 20;
    Paint paint;
    int startX = 0;
    float touchBase = 0;
    float centerOffsetX = 0;
    float centerOffsetY = 0;
    float textX = 0;
    float textY = 0;
    int dotSize = 20;
    int strokeWidth = 4;
    float sweepAngle = 90;
    int radiusInset = 50;
    int moveStep = 20;
    int backgroundColor = Color.parseColor("#ffffff");
    /**
     * Starts in wait, so onDraw paints only the background until startRunning, reset or
     * stopRunning changes the state.
     */
    private HealthState state = HealthState.wait;
    private CompleteListener completeListener;
    private ProgressListener progressListener;
    /**
     * Ring radius in dp, converted to pixels on every draw; 60 dp becomes 180 px at density 3.0.
     */
    private float radiusDp = 60;
    /**
     * setScore replaces this text and resetState puts it back to "0".
     */
    private String score = "0";
    private int scoreTick = 0;
    private boolean animating = false;
    private boolean pending = false;

    public RunningCircleDotView(Context context) {
        super(context);
        this.initView();
    }

    public RunningCircleDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();

    }

    public static float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * Ascent is negative, so this is the ascent's height minus the descent; with ascent -28 and
     * descent 7 it gives 28 - 7 = 21.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return -fm.descent - fm.ascent;
    }

    /**
     * Leading minus the negative ascent: the distance from the top of the line, extra leading
     * included, down to the baseline.
     */
    public static float getTextTop(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.leading - fm.ascent;
    }

    /**
     * Adding 0.5 before truncating rounds halves up; 5 dp at density 1.5 is 7.5, which becomes 8.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Rounds the same way but uses scaledDensity, so the result follows the user's font-size
     * setting; 30 sp at 3.0 gives 90 px.
     */
    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * The Paint must exist before anything draws; every draw helper reconfigures this one shared
     * Paint's colour, style and width before using it.
     */
    private void initView() {
        this.initPaint();
        this.resetState();

    }

    /**
     * Round caps give the progress arc rounded ends.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Puts the score back to "0", the sweep to 90 degrees and the background to white. onDraw
     * calls this on every wait-state frame, and startRunning and reset call it too.
     */
    private void resetState() {
        this.scoreTick = 0;
        this.score = "0";
        this.moveStep = 60;
        this.sweepAngle = 90f;
        this.dotSize = 20;
        this.centerOffsetX = 0f;
        this.centerOffsetY = 0f;
        this.backgroundColor = Color.parseColor("#ffffff");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applied on every frame, so a colour that resetState assigns shows on the next draw.
        setBackgroundColor(backgroundColor);
        // In wait nothing but the background is painted and invalidate is not called, so the view
        // stays idle until the state changes.
        if (this.state == HealthState.wait) {
            this.resetState();
        } else if (this.state == HealthState.loading) {
            this.drawBackgroundCircle(canvas);
            this.drawProgressArc(canvas);
            this.drawDot(canvas);
            this.drawScore(canvas);
            // The angle advances after drawing, so each frame shows the previous angle; at 6
            // degrees per step a full turn takes 60 frames.
            sweepAngle += 6;
            if (sweepAngle >= 360) {
                sweepAngle = 0;
            }
            // Asking for another frame from inside onDraw keeps the animation running for as long
            // as the state stays loading.
            invalidate();
        } else if (this.state == HealthState.finish || this.state == HealthState.wait) {
            this.drawBackgroundCircle(canvas);
            this.drawDot(canvas);
            this.drawScore(canvas);
            invalidate();
        }
    }

    /**
     * Half the shorter side minus radiusInset; a 400 by 300 view gives 150 - 50 = 100.
     */
    private int getCircleRadius() {
        return Math.min(getWidth(), getHeight()) / 2 - this.radiusInset;
    }

    private void drawBackgroundCircle(Canvas canvas) {
        paint.setColor(Color.parseColor("#ff8b02"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        // Centred in the view; the radius comes from radiusDp, not from the view's size.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, dpToPx(getContext(), this.radiusDp), paint);
    }

    private void drawProgressArc(Canvas canvas) {
        this.paint.setColor(Color.parseColor("#ff8b02"));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setAlpha(255);
        // Integer halves of the view size give the arc's bounding square; start angle -90 places
        // the arc's start at 12 o'clock.
        int r = dpToPx(getContext(), this.radiusDp);
        canvas.drawArc(new RectF(getWidth() / 2 - r, getHeight() / 2 - r, getWidth() / 2 + r, getHeight() / 2 + r), -90f, sweepAngle, false, paint);
    }

    private void drawDot(Canvas canvas) {
        this.paint.setColor(Color.parseColor("#ff8b02"));
        this.paint.setStrokeWidth(this.strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        this.paint.setAlpha(255);
        int r = dpToPx(getContext(), this.radiusDp);
        // The dot follows the arc's end angle, truncated to whole degrees.
        PointF endPoint = this.getPointOnCircle(r, (int) (sweepAngle));
        // In finish the dot is pinned at angle 90, which getPointOnCircle maps to (r, 0), the 3
        // o'clock point.
        if (this.state == HealthState.finish) {
            endPoint = this.getPointOnCircle(r, 90);
        }
        // The point is an offset from the centre; the dot's radius is a fixed 8 px.
        canvas.drawCircle(getWidth() / 2 + endPoint.x, getHeight() / 2 + endPoint.y, 8f, paint);
    }

    private void drawScore(Canvas canvas) {
        this.paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(this.strokeWidth);
        // The text size is set on the shared Paint on each call; the other helpers never change
        // the size, so it does not leak into their strokes.
        paint.setTextSize(spToPx(getContext(), 30f));
        float textWidth = RunningCircleDotView.measureTextWidth(paint, this.score);
        float textHeight = RunningCircleDotView.getTextHeight(paint);
        // This centres the width. The baseline goes half the text height below the centre, so the
        // glyphs sit vertically centred: height 600 and text height 40 put the baseline at 320.
        this.textX = getWidth() / 2 - textWidth / 2;
        this.textY = getHeight() / 2 + textHeight / 2;
        canvas.drawText(this.score, this.textX, this.textY, this.paint);
    }

    /**
     * Turns an angle measured clockwise from 12 o'clock into x,y offsets from the centre.
     * Subtracting 90 moves the zero of the trigonometric functions to the top, and screen y grows
     * downward: angle 0 gives (0, -r) and angle 180 gives (0, r).
     */
    private PointF getPointOnCircle(float radius, int angle) {
        int offsetAngle = angle - 90;
        PointF point = new PointF();
        // 半径乘以角度的余弦
        point.x = (float) (radius * Math.cos(offsetAngle * 3.1415925f / 180));
        // 半径乘以角度的正弦
        point.y = (float) (radius * Math.sin(offsetAngle * 3.1415925f / 180));
        return point;
    }

    public void startRunning() {
        // Resetting first makes each run start with score "0" and the arc already a quarter round
        // at 90 degrees.
        this.resetState();
        this.state = HealthState.loading;
        invalidate();
    }

    /**
     * Unlike stopRunning, this clears the score back to "0".
     */
    public void reset() {
        resetState();
        this.state = HealthState.finish;
        invalidate();
    }

    /**
     * Keeps the current score and sweep; only the drawing switches to ring, pinned dot and text.
     */
    public void stopRunning() {
        this.state = HealthState.finish;
        invalidate();
    }

    /**
     * Does not invalidate; while the state is loading or finish, the next self-scheduled frame
     * draws the new text.
     */
    public void setScore(String score) {
        this.score = score;
    }

    private boolean containsPoint(float x, float y) {
        int dotRadius = (int) (this.startX - this.touchBase - 100) / 2;
        int left = getWidth() - dotRadius * 2 * 3 - 100;
        RectF rect = new RectF(left, 50, left + dotRadius * 2 * 3, 50 + dotRadius * 2);
        return rect.contains(x, y);
    }

    public String getScore() {
        return score;
    }

    /**
     * This class uses only wait, loading and finish.
     */
    enum HealthState {
        wait, loading, finish, move, reload, init
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface CompleteListener {
        void onComplete();
    }
}
