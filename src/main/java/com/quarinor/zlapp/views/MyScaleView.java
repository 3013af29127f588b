/*
 * Renders a horizontal slider and lets the user drag it in whole steps between a minimum and a
 * maximum value. The current value is drawn above the ball, and the min and max labels are drawn
 * under the track ends. The two-argument constructor reads sizes and colours from XML attributes.
 * refresh derives the step width in pixels and the label widths from the bounds; onDraw and
 * onTouchEvent both read the shared selectedX and currentValue. Bounds start at 0, so setMinScale
 * and setMaxScale must be called before the slider can move.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DecimalMathUtils;

import java.text.DecimalFormat;

/*
 *  Seek bar that snaps to steps between a minimum and a maximum value
 */
public class MyScaleView extends View {
    /**
     * Lower and upper bounds of the value, both 0 until the setters run; maxScale must end above
     * minScale, since refresh divides the track by their difference (equal bounds give an infinite
     * stepPixel).
     */
    private float minScale;
    private float maxScale;
    private float step;
    /**
     * X of the ball in view pixels; it starts at the track start and moves only in whole multiples
     * of stepPixel.
     */
    private float selectedX;
    /**
     * Value shown above the ball; it always equals minScale plus a whole number of steps, passed
     * through DecimalMathUtils.roundFloat with decimalPlaces.
     */
    private float currentValue;
    /**
     * Pixel width of one step, e.g. a 240px track over 0..10 with step 1 gives 240 / 10 = 24px.
     */
    private float stepPixel;
    /**
     * Scratch width of the value text measured in each onDraw.
     */
    private float tmpTextWidth;
    private float minLabelWidth;
    private float maxLabelWidth;
    /**
     * Used both for the fraction digits in formatValue and as the first argument to every
     * DecimalMathUtils.roundFloat call.
     */
    private int decimalPlaces = 1;

    private float currentTextSize;//font size of the current value
    private float spacing;//space between the current value text and the track
    private int selectedColor;

    private float labelTextSize;
    private float gap;//space between the track and the min/max labels
    private int unselectedColor;

    private float trackLength;
    private float trackHeight;
    private int trackColor;

    /**
     * Equals the track centre line used in onDraw, so the ball sits on the track.
     */
    private float ballY; //The Y coordinate of the slider ball
    private Paint paint;
    private RectF rect;
    private float padding;
    private Bitmap ballBitmap;

    public MyScaleView(Context context) {
        this(context, null);
    }

    public MyScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);//anti aliasing
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyScaleAttrs);
        // Dimensions come back in pixels; padding also offsets the ball bitmap up and left and is
        // a lower bound for the track start.
        padding = typedArray.getDimension(R.styleable.MyScaleAttrs_padding, 5f);
        currentTextSize = typedArray.getDimension(R.styleable.MyScaleAttrs_currentTextSize, 14f);
        spacing = typedArray.getDimension(R.styleable.MyScaleAttrs_spacing, 3f);
        selectedColor = typedArray.getColor(R.styleable.MyScaleAttrs_selectedColor, context.getResources().getColor(R.color.theme_orange));
        labelTextSize = typedArray.getDimension(R.styleable.MyScaleAttrs_labelTextSize, 14f);
        gap = typedArray.getDimension(R.styleable.MyScaleAttrs_labelPadding, 3f);
        unselectedColor = typedArray.getColor(R.styleable.MyScaleAttrs_unselectedColor, context.getResources().getColor(R.color.gray_light));
        trackLength = typedArray.getDimension(R.styleable.MyScaleAttrs_trackLength, 240f);
        trackHeight = typedArray.getDimension(R.styleable.MyScaleAttrs_trackHeight, 3f);
        trackColor = typedArray.getColor(R.styleable.MyScaleAttrs_trackColor, context.getResources().getColor(R.color.gray_light));
        step = typedArray.getFloat(R.styleable.MyScaleAttrs_step, 1f);
        decimalPlaces = typedArray.getInt(R.styleable.MyScaleAttrs_decimalPlaces, 1);
        typedArray.recycle();//Recycle typedArray
        rect = new RectF();
        ballBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.seek_ball);
        ballY = currentTextSize + spacing + padding;
        // Runs with both bounds still 0, so the value and ball position it sets are replaced when
        // setMinScale is called.
        refresh(true);
    }

    /**
     * Unlike the two-argument constructor, this one reads no attributes, creates no Paint and
     * loads no bitmap.
     */
    public MyScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Recomputes stepPixel and the two label widths from the current bounds; only with isInit does
     * it also reset the value to minScale and the ball to the track start.
     */
    private void refresh(boolean isInit) {
        // Number of steps is the range over step, e.g. (10 - 0) / 0.5 = 20 steps, so a 240px track
        // gives 12px per step.
        stepPixel = trackLength / ((maxScale - minScale) / step);
        // Label widths must be measured at the label text size, because onDraw centres the labels
        // with these widths.
        paint.setTextSize(labelTextSize);
        minLabelWidth = paint.measureText(formatValue(minScale), 0, formatValue(minScale).length());
        maxLabelWidth = paint.measureText(formatValue(maxScale), 0, formatValue(maxScale).length());
        if (isInit) {
            currentValue = DecimalMathUtils.roundFloat(decimalPlaces, minScale);
            // The track starts at the larger of padding and half the min label width, so the min
            // label centred under it stays inside the view; e.g. padding 5 and a 20px label give
            // 10.
            selectedX = Math.max(padding, minLabelWidth / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(unselectedColor);
        paint.setTextSize(labelTextSize);//The label minimum scale value fontSize
        // Both labels share one baseline: track centre plus gap, padding and one label text
        // height; each is centred on its track end.
        canvas.drawText(formatValue(minScale), Math.max(padding, minLabelWidth / 2) - minLabelWidth / 2, currentTextSize + spacing + padding + gap + padding + labelTextSize, paint);
        canvas.drawText(formatValue(maxScale), Math.max(padding, minLabelWidth / 2) + trackLength - maxLabelWidth / 2, currentTextSize + spacing + padding + gap + padding + labelTextSize, paint);//Label displays the maximum scale value of the size
        paint.setColor(trackColor);
        rect.left = Math.max(padding, minLabelWidth / 2); //The start coordinates minimum scale of X
        // The track is a rectangle reaching trackHeight above and below the centre line, so it is
        // 2 * trackHeight thick.
        rect.top = currentTextSize + spacing + padding - trackHeight;
        rect.right = Math.max(padding, minLabelWidth / 2) + trackLength;
        rect.bottom = currentTextSize + spacing + padding + trackHeight;
        canvas.drawRect(rect, paint);
        paint.setColor(selectedColor);
        rect.left = Math.max(padding, minLabelWidth / 2);
        rect.top = currentTextSize + spacing + padding - trackHeight;
        // The selected part runs from the track start to the ball, painted over the full track
        // drawn just before it.
        rect.right = selectedX;
        rect.bottom = currentTextSize + spacing + padding + trackHeight;
        canvas.drawRect(rect, paint);//Ladder drawn selected length
        // The ball image is kept at the track ends if selectedX lies outside them.
        if (selectedX < Math.max(padding, minLabelWidth / 2)) {//Draw ladder slider
            canvas.drawBitmap(ballBitmap, Math.max(padding, minLabelWidth / 2) - padding, ballY - padding, paint);
        } else if (selectedX > Math.max(padding, minLabelWidth / 2) + trackLength) {
            canvas.drawBitmap(ballBitmap, Math.max(padding, minLabelWidth / 2) + trackLength - padding, ballY - padding, paint);
        } else {
            canvas.drawBitmap(ballBitmap, selectedX - padding, ballY - padding, paint);
        }
        paint.setTextSize(currentTextSize);//Draw the selected dimension index
        paint.setColor(selectedColor);
        // If the value lies outside the bounds, the matching bound is drawn at that end of the
        // track instead.
        if (currentValue < minScale) {
            tmpTextWidth = paint.measureText(formatValue(minScale), 0, formatValue(minScale).length());
            canvas.drawText(formatValue(minScale), Math.max(padding, tmpTextWidth / 2) - tmpTextWidth / 2, currentTextSize, paint);
        } else if (currentValue > maxScale) {
            tmpTextWidth = paint.measureText(formatValue(maxScale), 0, formatValue(maxScale).length());
            canvas.drawText(formatValue(maxScale), Math.max(padding, tmpTextWidth / 2) + trackLength - tmpTextWidth / 2, currentTextSize, paint);
        } else {
            tmpTextWidth = paint.measureText(formatValue(currentValue), 0, formatValue(currentValue).length());
            // Value text is centred on the ball, with its baseline at currentTextSize from the
            // top.
            canvas.drawText(formatValue(currentValue), selectedX - tmpTextWidth / 2, currentTextSize, paint);
        }
    }

    /**
     * Builds a DecimalFormat pattern with one zero per decimal place, e.g. 2 places give "##0.00"
     * and 3.5 formats as "3.50". The separator follows the default locale. With decimalPlaces of 0
     * or less, no zeros are added.
     */
    private String formatValue(float value) {
        String pattern = "##0.";
        if (decimalPlaces > 0) {
            for (int i = 0; i < decimalPlaces; i++) {
                pattern += "0";
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag must start within 50px of the ball on both axes; returning false on
                // ACTION_DOWN means this view receives no further events of that gesture.
                if (Math.abs(event.getX() - selectedX) < 50 && Math.abs(ballY - event.getY()) < 50) {
                    isHandled = true;
                } else {
                    isHandled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Moves smaller than one step are ignored, and selectedX stays unchanged until the
                // finger is a full step away.
                if (Math.abs(x - selectedX) >= stepPixel) {//Two contact points horizontal distance larger than stepPixel
                    // Signed number of steps to jump, rounded to the nearest; e.g. stepPixel 24,
                    // selectedX 10, x 70 gives 60 / 24 = 2.5, which rounds to 3, moving the ball
                    // to 82.
                    int delta = Math.round((x - selectedX) / stepPixel); //Each movement distance
                    // A jump that would leave the bounds is dropped whole, not cut at the end, so
                    // a fast drag past the end can leave the ball one or more steps short.
                    if (DecimalMathUtils.roundFloat(decimalPlaces, currentValue + step * delta) <= maxScale && DecimalMathUtils.roundFloat(decimalPlaces, currentValue + step * delta) >= minScale) {//The maximum and minimum of not more than judge
                        selectedX += (delta * stepPixel);
                        currentValue = DecimalMathUtils.roundFloat(decimalPlaces, currentValue + (delta * step));
                        invalidate();
                    }
                }
                break;
            default:
                break;
        }
        // All events other than a rejected ACTION_DOWN are reported handled.
        return isHandled;
    }

    public void setCurrentValue(float value) {
        // The local step is a step count that hides the field; it is the floor of the offset from
        // minScale in steps, e.g. min 0, step 0.5, value 2.3 gives 4.6, so 4 and a value of 2.0.
        int step = (int) Math.floor(DecimalMathUtils.roundFloat(decimalPlaces, (DecimalMathUtils.roundFloat(decimalPlaces, value) - minScale) / this.step));
        if (DecimalMathUtils.roundFloat(decimalPlaces, minScale + this.step * step) <= maxScale && DecimalMathUtils.roundFloat(decimalPlaces, currentValue + this.step * step) >= minScale) {//未超过最大最小值判断
            selectedX = Math.max(padding, minLabelWidth / 2) + stepPixel * step;
            currentValue = DecimalMathUtils.roundFloat(decimalPlaces, minScale + this.step * step);
            // refresh(false) keeps the position just set while recomputing stepPixel and the label
            // widths.
            refresh(false);
            invalidate();
        }
    }

    /**
     * Returns the current value, the same number drawn above the ball.
     */
    public float getCurrentStep() {
        return currentValue;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
        // Resets the value to the new minimum and the ball to the track start.
        refresh(true);
        invalidate();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        // The ball keeps its pixel position while stepPixel changes with the range, so set both
        // bounds before calling setCurrentValue.
        refresh(false);
        invalidate();
    }
}
