/*
 * Animated health-check display driven by a state machine inside onDraw, where each branch ends
 * with invalidate so the animation advances one step per drawn frame. Callers use startLoading,
 * then feed scores with addTargetScore or addScore, then call finishLoading. The view then runs
 * itself: finish completes the arc turn and fades the ring, move shrinks the height and slides the
 * score away, and reload shows a recheck button whose tap notifies OnRecheckListener. startInit
 * grows the view back and returns to loading. drawScore writes the shared text position, step
 * sizes and heights during loading, and move and init consume them.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quarinor.zlapp.utils.DeviceUtils;

public class HealthCircle extends View {
    /**
     * These are the score bands for the background: above 70 is green, 31 to 70 is orange, and
     * anything lower is red (see updateBgColor).
     */
    public static final String colorGreen = "#209e55";
    public static final String colorOrange = "#f68132";
    public static final String colorRed = "#ee5859";
    /**
     * This is the frame count for the move and init animations. layoutHeight also changes by
     * heightDelta / stepCount per frame, so the full height change spreads over these frames.
     */
    private static final int stepCount = 20;
    private OnRecheckListener recheckListener;
    private OnBgColorChangeListener bgColorListener;
    /**
     * These are captured by drawScore while loading. baseHeight is the full view height,
     * heightDelta is how much move removes, and layoutHeight is the current height that move and
     * init step through.
     */
    int baseHeight = 0;
    float heightDelta = 0;
    float layoutHeight = 0;
    /**
     * These are per-frame text offsets, computed in drawScore only while they are zero. resetState
     * clears them so the next loading run recomputes them.
     */
    float xStep = 0;
    float yStep = 0;
    /**
     * This is the score text position. It is re-centred on each loading frame and shifted by xStep
     * and yStep in move and init.
     */
    float textX = 0;
    float textY = 0;
    /**
     * Counts down the remaining frames of the move or init animation.
     */
    int animFrames = stepCount;
    int strokeWidth = 4;
    int strokeWidthThick = 6;
    Paint paint;
    /**
     * Arc progress in degrees. It grows 6 per frame, so a full turn takes 60 frames, and it wraps
     * to 0 at 360.
     */
    float sweepAngle = 0;
    int circleInset = 50;
    /**
     * resetState sets this to 80, and finish lowers it by one per frame before switching to move.
     */
    int ringAlpha = 20;
    int bgColor = Color.parseColor(colorRed);
    private HealthState state = HealthState.wait;
    private float circleRadiusDp = 105.5f;
    /**
     * Holds the last colour sent to the listener, so the listener fires only on a change. The
     * starting value -1 equals none of the three band colours, so the first update always
     * notifies.
     */
    private int lastBgColor = -1;
    private String checkItemText = "";
    /**
     * This is the number that is drawn. drawScore raises it by one per frame until it reaches
     * targetScore.
     */
    private int displayScore = 0;
    private int targetScore = 0;
    /**
     * These are recorded on ACTION_DOWN and ACTION_UP so that a recheck fires only when both
     * events land on the button.
     */
    private boolean downInside = false;
    private boolean upInside = false;

    public HealthCircle(Context context) {
        super(context);
        initView();
    }

    public HealthCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public static float measureTextWidth(Paint paint, String str) {
        float width = paint.measureText(str);
        return width;
    }

    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Subtracting descent from the negated ascent gives the glyph height above descent. For
        // example, ascent -50 and descent 12 give 38.
        return -fm.descent - fm.ascent;
    }

    public static float getTextBaseline(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Leading minus the negative ascent gives the distance from the top of a line to its
        // baseline.
        return fm.leading - fm.ascent;
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 105.5dp at
        // density 3.0 gives 316.5 + 0.5, which becomes 317px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        // Uses scaledDensity so that sizes follow the user's font scale, and rounds the same way
        // as dpToPx.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    // 初始化画画对象
    private void initView() {
        initPaint();
        resetState();
    }

    private void initPaint() {
        // Every draw method reuses and reconfigures this single Paint. Each method therefore sets
        // the colour, style, width and alpha it relies on before drawing.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Restores scores, arc, alpha, frame count and text steps to the start of a loading run. It
     * leaves state, text position and layout heights untouched.
     */
    private void resetState() {
        targetScore = 0;
        displayScore = 0;
        ringAlpha = 80;
        sweepAngle = 0;
        animFrames = stepCount;
        xStep = 0;
        yStep = 0;
        bgColor = Color.parseColor(colorRed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setBackgroundColor(bgColor);

        // While waiting, only the background is painted and the values keep being reset on each
        // draw.
        if (state == HealthState.wait) {
            resetState();
        } else if (state == HealthState.loading) {
            updateBgColor();
            drawInnerRing(canvas);
            drawProgressArc(canvas);
            drawIndicator(canvas);
            drawScore(canvas);
            drawCheckItem(canvas);
            // The arc grows 6 degrees per frame, and invalidate schedules the next frame, so
            // loading keeps animating until the state changes.
            sweepAngle += 6;
            if (sweepAngle >= 360) {
                sweepAngle = 0;
            }
            invalidate();
        } else if (state == HealthState.finish) {
            // In finish the arc keeps turning until it wraps to 0, and the score keeps counting up
            // meanwhile. Only after that does the ring fade.
            if (sweepAngle != 0) {
                drawInnerRing(canvas);
                drawProgressArc(canvas);
                drawIndicator(canvas);
                drawScore(canvas);
                sweepAngle += 6;
                if (sweepAngle >= 360) {
                    sweepAngle = 0;
                }
                invalidate();
            } else {
                // With the arc done, the ring fades one alpha step per frame. Starting from 80,
                // this takes 80 frames before the switch to move.
                if (ringAlpha > 0) {
                    drawInnerRing(canvas);
                    drawScore(canvas);
                    ringAlpha--;
                } else {
                    state = HealthState.move;
                    animFrames = stepCount;
                }
                invalidate();
            }
        } else if (state == HealthState.move) {
            if (animFrames > 0) {
                animFrames--;
                // Each move frame pulls the text back by one step and shrinks the height by
                // heightDelta/20. After 20 frames the view has lost heightDelta and the state
                // becomes reload.
                textX -= xStep;
                textY -= yStep;
                drawScore(canvas);
                layoutHeight = layoutHeight - heightDelta / stepCount;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) layoutHeight);
                setLayoutParams(param);
            } else {
                state = HealthState.reload;
            }
            invalidate();
        } else if (state == HealthState.reload) {
            // Reload draws one static frame without calling invalidate. animFrames is refilled
            // here so that a later init run gets all 20 frames.
            animFrames = stepCount;
            drawScore(canvas);
            drawRecheck(canvas);
        } else if (state == HealthState.init) {
            // Init mirrors move: the height grows back and the text returns by the same steps.
            // Afterwards the scores reset, loading resumes and onResetFinished is called.
            if (animFrames > 0) {
                animFrames--;
                layoutHeight = layoutHeight + heightDelta / stepCount;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) layoutHeight);
                setLayoutParams(param);
                textX += xStep;
                textY += yStep;
                drawScore(canvas);
            } else {
                displayScore = 0;
                targetScore = 0;
                ringAlpha = 80;
                state = HealthState.loading;
                if (recheckListener != null) {
                    recheckListener.onResetFinished();
                }
            }
            invalidate();
        }
    }

    // 根据分值更新背景色
    private void updateBgColor() {
        // For example, a score of 71 gives green, 70 and 31 give orange, and 30 gives red.
        bgColor =
                displayScore > 70 ? Color.parseColor(colorGreen)
                        : displayScore > 30 ? Color.parseColor(colorOrange) : Color
                                .parseColor(colorRed);
        if (bgColorListener != null && lastBgColor != bgColor) {
            bgColorListener.onBgColorChanged(bgColor);
            lastBgColor = bgColor;
        }
    }

    public int getBgColor() {
        return bgColor;
    }

    // 获取画圆内径
    private int getCircleRadius() {
        // Half the smaller side minus circleInset. For example, a 400x300 view gives 150 - 50 =
        // 100.
        return Math.min(getWidth(), getHeight()) / 2 - circleInset;
    }

    // 画内圆环
    private void drawInnerRing(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(ringAlpha);
        // The radius comes from the fixed 105.5dp rather than from the view size.
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, dpToPx(getContext(), circleRadiusDp),
                paint);
    }

    // 画进度弧线
    private void drawProgressArc(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidthThick);
        // Alpha fades as the arc grows but never drops below 40. At 180 degrees it is 127; at 350
        // degrees it would be 7, so it is raised to 40.
        int alpha = (int) (((360f - sweepAngle) / 360f) * 255);
        paint.setAlpha(alpha >= 40 ? alpha : 40);
        int circleRadius = dpToPx(getContext(), circleRadiusDp);
        RectF oval = new RectF(getWidth() / 2 - circleRadius, getHeight() / 2 - circleRadius,
                getWidth() / 2 + circleRadius, getHeight() / 2 + circleRadius);
        // Starting at -90 begins the arc at the top of the ring, and a positive sweep runs
        // clockwise.
        canvas.drawArc(oval, -90, sweepAngle, false, paint);
    }

    // 画进度指示
    private void drawIndicator(Canvas canvas) {
        paint.setColor(bgColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Style.FILL);
        paint.setAlpha(255);
        // polarPoint turns sweepAngle into an offset from the centre, which puts the dot at the
        // arc's end. A filled disc in the background colour is drawn first, then a white outline
        // with the arc's fading alpha.
        PointF point = polarPoint(dpToPx(getContext(), circleRadiusDp), (int) sweepAngle);
        canvas.drawCircle(getWidth() / 2 + point.x, getHeight() / 2 + point.y, 16, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidthThick);
        int alpha = (int) (((360f - sweepAngle) / 360f) * 255);
        paint.setAlpha(alpha >= 40 ? alpha : 40);
        canvas.drawCircle(getWidth() / 2 + point.x, getHeight() / 2 + point.y, 16, paint);
    }

    // 画分数
    private void drawScore(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(spToPx(getContext(), 60));
        float score_width = measureTextWidth(paint, String.valueOf(displayScore));
        float score_height = getTextHeight(paint);
        // The step sizes are fixed the first time they are zero, by dividing the remaining
        // distance by animFrames. For example, height 800 and text height 60 give (400 - 30 - 50)
        // / 20 = 16 px per frame.
        if (xStep == 0) {
            xStep = (getWidth() / 2.0f - score_width / 2 - DeviceUtils.dpToPx(getContext(), 50))
                    / animFrames;
        }

        if (yStep == 0) {
            yStep = (getHeight() / 2.0f - score_height / 2 - 50) / animFrames;
        }

        // Only during loading is the text re-centred and the heights captured. In move and init
        // the animation owns the position.
        if (state == HealthState.loading) {
            textX = getWidth() / 2 - score_width / 2;
        }
        if (state == HealthState.loading) {
            textY = getHeight() / 2 + score_height / 2;
        }
        if (state == HealthState.loading) {
            baseHeight = getHeight();
            layoutHeight = baseHeight;
            // After move, the score height plus 100 px remains. For example, a view 900 tall with
            // a score 60 high ends at 160.
            heightDelta = baseHeight - score_height - 100;
        }
        canvas.drawText(String.valueOf(displayScore), textX, textY, paint);

        paint.setTextSize(spToPx(getContext(), 17));
        canvas.drawText("分", score_width + textX + 16, textY, paint);

        // Each draw advances the count by one toward targetScore, so the shown score ticks up one
        // per frame.
        if (targetScore > displayScore) {
            displayScore++;
        }
    }

    // 画检查项
    private void drawCheckItem(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setTextSize(spToPx(getContext(), 12));
        int padding = dpToPx(getContext(), 16);
        // The baseline sits one 16dp padding above the bottom edge. This text is drawn only while
        // loading.
        canvas.drawText(checkItemText, padding, getHeight() - padding, paint);
    }

    // 画重新体检
    private void drawRecheck(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // The button height comes from the collapsed view height. Two arcs of radius height/2
        // joined by lines form a pill three diameters wide.
        int height = (int) (baseHeight - heightDelta - 108);
        int arcRadius = height / 2;
        int arcSpace = arcRadius * 2;
        int arcWidth = arcSpace * 3;

        int baseX = getWidth() - arcWidth - DeviceUtils.dpToPx(getContext(), 40);
        int baseY = 50;

        // 左半圆
        RectF oval1 =
                new RectF(baseX, baseY, baseX + arcSpace, baseY + arcSpace);
        // The left arc sweeps -180 from the top, running counter-clockwise down the left side. The
        // right arc sweeps +180 down the right side, and the two lines join their ends.
        canvas.drawArc(oval1, -90, -180, false, paint);
        // 右半圆
        RectF oval2 =
                new RectF(baseX + arcRadius * 4, baseY, baseX + arcRadius * 4 + arcSpace, baseY
                        + arcSpace);
        canvas.drawArc(oval2, -90, 180, false, paint);

        canvas.drawLine(baseX + arcRadius, baseY, baseX + arcRadius * 5, baseY, paint);
        canvas.drawLine(baseX + arcRadius, baseY + height, baseX + arcRadius * 5, baseY + height,
                paint);

        paint.setTextSize(DeviceUtils.spToPx(getContext(), 18));
        paint.setStyle(Style.FILL);
        // The label is centred horizontally in the pill. Vertically, its baseline sits half the
        // leftover height above the bottom.
        canvas.drawText("重新体检", (int) ((arcWidth - measureTextWidth(paint, "重新体检")) / 2) + baseX,
                baseY + height - (int) ((height - getTextHeight(paint)) / 2), paint);
    }

    // 获取任意角度坐标
    private PointF polarPoint(float r, int theta) {
        // Subtracting 90 puts 0 degrees at the top, matching drawArc's -90 start. For example,
        // theta 90 becomes 0 and gives (r, 0), the right side.
        theta = theta - 90;
        PointF point = new PointF();
        point.x = (float) (r * Math.cos(theta * 3.1415925f / 180.0f));
        point.y = (float) (r * Math.sin(theta * 3.1415925f / 180.0f));
        return point;
    }

    public void setCheckItemText(String itemText) {
        this.checkItemText = itemText;
    }

    public void startLoading() {
        // Resetting first makes the steps and scores start fresh. invalidate then starts the
        // self-driving loading loop.
        resetState();
        state = HealthState.loading;
        invalidate();
    }

    public void finishLoading() {
        // This only switches the state. The loop's pending invalidate carries the next frame into
        // finish.
        state = HealthState.finish;
    }

    public void addScore(int score) {
        // Adds straight to the displayed score, bypassing the per-frame count toward targetScore,
        // and updates the colour at once.
        displayScore = displayScore + score;
        updateBgColor();
        invalidate();
    }

    public int getScore() {
        return targetScore;
    }

    public void addTargetScore(int delta) {
        // Raises the value that drawScore counts up to. A negative delta lowers it, but
        // displayScore never counts down.
        targetScore = targetScore + delta;
    }

    public void startInit() {
        // Init relies on the heightDelta, steps and animFrames left by the earlier loading, move
        // and reload states.
        state = HealthState.init;
        invalidate();
    }

    // 处理按下和抬起事件，两次都落在重新体检按钮内才触发
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps this view receiving ACTION_UP after it has received
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downInside = isInsideRecheck(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                upInside = isInsideRecheck(event.getX(), event.getY());

                if (downInside && upInside && state == HealthState.reload && recheckListener != null) {
                    recheckListener.onRecheck();
                }
                break;

            default:
                break;
        }

        return true;
    }

    public void setOnRecheckListener(OnRecheckListener listener) {
        this.recheckListener = listener;
    }

    public void setOnBgColorChangeListener(OnBgColorChangeListener listener) {
        this.bgColorListener = listener;
    }

    private boolean isInsideRecheck(float x, float y) {
        // Rebuilds the button rectangle from baseHeight and heightDelta. It is arcRadius * 6 wide
        // and one diameter tall, starting at y 50.
        int arcRadius = (int) (baseHeight - heightDelta - 100) / 2;
        int arcSpace = arcRadius * 2;
        int arcWidth = arcSpace * 3;

        int baseX = getWidth() - arcWidth - 100;
        int baseY = 50;

        RectF rect =
                new RectF(baseX, baseY, baseX + arcRadius * 6, baseY + arcSpace);
        if (rect.contains(x, y)) {
            return true;
        }
        return false;
    }

    enum HealthState {
        /**
         * The cycle runs wait until startLoading, then loading, finish, move, reload, init, and
         * back to loading.
         */
        wait, loading, finish, move, reload, init
    }

    public interface OnRecheckListener {
        /**
         * Called from a tap on the button in the reload state.
         */
        void onRecheck();

        /**
         * Called when init ends and loading restarts.
         */
        void onResetFinished();
    }

    public interface OnBgColorChangeListener {
        /**
         * Receives the new background colour whenever updateBgColor picks a different band.
         */
        void onBgColorChanged(int bgColor);
    }
}
