/*
 * Draws a check mark that strokes itself in and then pulses in size. onLayout places three points
 * as fractions of the padded bounds and measures the two segments between them. check() starts two
 * animators: the stroke animator calls setCheckPathPercentage each frame to rebuild the partial
 * path, and the scale animator shrinks the view and restores it after a delay. onDraw draws the
 * path only while checked is true. Layout must have run before check(), because the points and
 * segment lengths are only set there.
 */
package com.quarinor.zlapp.views;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.quarinor.cloud.soho.router.R;

/**
 * 对号打钩的View
 */
public class CheckView extends View {

    private static final String TAG = CheckView.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Durations are in milliseconds: the stroke takes 200, and the scale pulse starts 180 after
     * check() and lasts 250, so the pulse begins just before the stroke completes.
     */
    private static final long CHECK_DURATION = 200;
    private static final long SCALE_DELAY = 180;
    private static final long SCALE_DURATION = 250;
    private static final float DEFAULT_STROKE_WIDTH = 8f;
    /**
     * OR-ing with 0xFF000000 fills the alpha byte, so the default color is fully opaque with the
     * low 24 bits as its RGB.
     */
    @SuppressWarnings("PointlessBitwiseExpression")
    private static final @ColorInt
    int DEFAULT_COLOR = 0xFF000000 | 0x00AEEF;
    /**
     * Lowest point of the scale pulse; scaleAnimator runs 1 to 0.8 and back to 1.
     */
    private static final float MIN_SCALE = 0.8f;

    /**
     * Both lengths are filled in onLayout and used by setCheckPathPercentage to split the 0..1
     * progress between the two strokes in proportion to their lengths.
     */
    private float firstSegmentLength;
    private float secondSegmentLength;

    private RectF bounds;
    private Path path;
    private Paint paint;

    private PathMeasure pathMeasure;
    /**
     * Receives the x, y pair written by PathMeasure.getPosTan; it is reused on every animation
     * frame.
     */
    private float[] position;

    private PointF startPoint;
    private PointF middlePoint;
    private PointF endPoint;

    private Interpolator interpolator;

    private float strokeWidth = DEFAULT_STROKE_WIDTH;
    @ColorInt
    private int color = DEFAULT_COLOR;

    private ValueAnimator checkAnimator;
    private ValueAnimator scaleAnimator;

    /**
     * Turns the stroke animator's fraction into a rebuilt partial path, then requests a redraw.
     */
    private final AnimatorUpdateListener progressListener = new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float percentage = animation.getAnimatedFraction();
            setCheckPathPercentage(percentage);
            invalidate();
        }
    };

    /**
     * Applies one animated value to both axes, so the view shrinks and grows evenly around its
     * pivot.
     */
    private final AnimatorUpdateListener scaleListener = new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            setScaleX(scale);
            setScaleY(scale);
            invalidate();
        }
    };

    /**
     * Gates onDraw; it is set by check() and cleared by uncheck().
     */
    private boolean checked = false;

    public CheckView(Context context) {
        super(context);
        init(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * readAttributes must run before createPaint, because the paint takes the color and
     * strokeWidth read from XML.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        readAttributes(context, attrs);
        path = new Path();
        bounds = new RectF();

        pathMeasure = new PathMeasure();
        position = new float[2];

        startPoint = new PointF();
        middlePoint = new PointF();
        endPoint = new PointF();

        checkAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator = ValueAnimator.ofFloat(1f, MIN_SCALE, 1f);
        interpolator = createInterpolator();

        paint = createPaint(color, strokeWidth);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        // With no attributes, as from the one-argument constructor, the defaults set on the fields
        // stay.
        if (attrs != null) {
            TypedArray array = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CheckView, 0, 0);
            try {
                strokeWidth = array.getDimension(R.styleable.CheckView_cvStrokeWidth,
                    DEFAULT_STROKE_WIDTH);

                color = array.getColor(R.styleable.CheckView_cvColor, DEFAULT_COLOR);
            } finally {
                array.recycle();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The points only change when the layout changes. For example, 100x100 bounds with no
        // padding give start (25,50), middle (42.6,66) and end (75,30).
        if (changed) {
            bounds.left = getPaddingLeft();
            bounds.top = getPaddingTop();

            bounds.right = getMeasuredWidth() - getPaddingRight();
            bounds.bottom = getMeasuredHeight() - getPaddingBottom();

            startPoint.x = bounds.left + (bounds.width() / 4);
            startPoint.y = bounds.top + (bounds.height() / 2);

            middlePoint.x = bounds.left + (bounds.width() * 0.426f);
            middlePoint.y = bounds.top + (bounds.height() * 0.66f);

            endPoint.x = bounds.left + (bounds.width() * 0.75f);
            endPoint.y = bounds.top + (bounds.height() * 0.3f);

            // For the 100x100 example, the first segment is about 23.79 and the second about
            // 48.43, so the first takes about 0.329 of the total.
            firstSegmentLength = distance(startPoint.x, startPoint.y,
                middlePoint.x, middlePoint.y);

            secondSegmentLength = distance(middlePoint.x, middlePoint.y,
                endPoint.x, endPoint.y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // path starts empty and is only filled by the stroke animation, so checking before any
        // frame has run draws nothing.
        if (checked) {
            canvas.drawPath(path, paint);
        }
    }

    public void check() {
        checked = true;
        // Clearing the listeners before adding one keeps repeated check() calls from stacking
        // listeners on the same animator.
        checkAnimator.removeAllUpdateListeners();
        checkAnimator.setDuration(CHECK_DURATION).setInterpolator(interpolator);
        checkAnimator.addUpdateListener(progressListener);

        scaleAnimator.removeAllUpdateListeners();
        scaleAnimator.setDuration(SCALE_DURATION).setStartDelay(SCALE_DELAY);
        scaleAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        scaleAnimator.addUpdateListener(scaleListener);

        // Both animators start together; scaleAnimator waits for its start delay before it changes
        // anything.
        checkAnimator.start();
        scaleAnimator.start();
    }

    /**
     * The animators are not cancelled, so a running scale pulse still changes scaleX and scaleY,
     * but nothing is drawn while checked is false.
     */
    public void uncheck() {
        checked = false;
        invalidate();
    }

    private Paint createPaint(@ColorInt int color, float strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Join.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Cap.ROUND);

        return paint;
    }

    /**
     * Uses PathInterpolator from API 21 (Lollipop) upward, where that class exists, and
     * AccelerateInterpolator below it.
     */
    private Interpolator createInterpolator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(0.755f, 0.05f, 0.855f, 0.06f);
        } else {
            return new AccelerateInterpolator();
        }
    }

    /**
     * Builds the full start-middle-end polyline; setCheckPathPercentage measures along it for the
     * first stroke.
     */
    private void resetPath() {
        path.reset();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(middlePoint.x, middlePoint.y);
        path.lineTo(endPoint.x, endPoint.y);
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        float dx = Math.abs(x0 - x1);
        float dy = Math.abs(y0 - y1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * @param percentage 0 to 1 float number
     */
    private void setCheckPathPercentage(@FloatRange(from = 0.0, to = 1.0) float percentage) {
        // Progress is mapped onto the combined length. In the 100x100 example, 0.2 stays on the
        // first stroke and 0.5 reaches into the second.
        resetPath();

        float totalLength = firstSegmentLength + secondSegmentLength;

        float firstPercentage = this.firstSegmentLength / totalLength;

        // Past the corner, only the middle-to-end line is measured, to find the tip. The drawn
        // path is then the whole first stroke plus a line to that tip.
        if (percentage > firstPercentage) {
            //reset path for measure
            path.reset();
            path.moveTo(middlePoint.x, middlePoint.y);
            path.lineTo(endPoint.x, endPoint.y);

            pathMeasure.setPath(path, false);
            // At 0.5, the distance into the second stroke is 0.5 × 72.22 − 23.79 ≈ 12.32.
            float length = (percentage - firstPercentage) * totalLength;
            pathMeasure.getPosTan(length, position, null);

            //reset path for draw
            path.reset();
            path.moveTo(startPoint.x, startPoint.y);
            path.lineTo(middlePoint.x, middlePoint.y);
            path.lineTo(position[0], position[1]);
        } else if (percentage < firstPercentage) {
            // (percentage / firstPercentage) × firstSegmentLength equals percentage × totalLength,
            // for example 0.2 × 72.22 ≈ 14.44 along the full polyline, which still lies on the
            // first stroke.
            float currentLength = (percentage / firstPercentage) * firstSegmentLength;
            pathMeasure.setPath(path, false);
            pathMeasure.getPosTan(currentLength, position, null);

            path.reset();
            path.moveTo(startPoint.x, startPoint.y);
            path.lineTo(position[0], position[1]);
        } else if (percentage == firstPercentage) {
            path.lineTo(middlePoint.x, middlePoint.y);
        }
    }
}
