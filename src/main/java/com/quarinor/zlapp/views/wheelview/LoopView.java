/*
 * Draws a vertical, optionally looping list of strings as a wheel and lets the user roll it by
 * touch. All position state is one float, scrollOffset. Dragging changes it directly, and on
 * release a share of the fling velocity is added before settle animates it to a multiple of the
 * item height. onDraw and getSelectedItem both read this value. The listener gets the index only
 * when the settle animation ends uncancelled; a new touch or setCurrentPosition cancels a running
 * settle.
 */
package com.quarinor.zlapp.views.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the items roll vertically, the one in the middle between the two lines is the
 * selected one. Dragging or flinging rolls it, and on release it settles on the nearest item and
 * tells the listener. It loops round unless setNotLoop() (or one of the short address or backup
 * lists) turns that off.
 */
public class LoopView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    /**
     * Kept odd by setItemsVisibleCount, so one row sits exactly in the middle.
     */
    private int visibleCount = 7;
    private float textSizePx;
    private int centerTextColor = 0xFF313131;
    private int outerTextColor = 0xFFAFAFAF;
    private boolean loop = true;
    private boolean fromAddress;
    private boolean fromBackup;
    /** Scroll in pixels; item i is in the middle when scrollOffset == i * itemHeight. */
    private float scrollOffset;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private OnWheelSelectListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        requestLayout();
        invalidate();
    }

    public void setInitPosition(int position) {
        setCurrentPosition(position);
    }

    public void setCurrentPosition(int position) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        // Jumps straight to the item's offset and does not notify the listener.
        scrollOffset = position * itemHeight();
        invalidate();
    }

    /** Index of the item in the middle. */
    public int getSelectedItem() {
        int count = items.size();
        if (count == 0) {
            return 0;
        }
        // With loop on and 5 items, an offset of 7 rows gives 7 % 5 = 2, and -1 gives 4. Without
        // loop the index is clamped to 0..4.
        int index = Math.round(scrollOffset / itemHeight());
        return loop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    public void setTextSize(int sp) {
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        // An even count becomes the next odd one, for example 6 gives 7.
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
        invalidate();
    }

    /** Colour resource id of the middle item's text. */
    public void setCenterTextColor(int colorResId) {
        centerTextColor = getResources().getColor(colorResId);
        invalidate();
    }

    public void setNotLoop() {
        // Only turns wrapping off; the current offset is clamped at the next drag or settle.
        loop = false;
    }

    /** The address lists are short and do not loop. */
    public void setFromAddress(boolean fromAddress) {
        this.fromAddress = fromAddress;
        if (fromAddress) {
            loop = false;
        }
    }

    /** The backup frequency list is short and does not loop. */
    public void setFromBackup(boolean fromBackup) {
        this.fromBackup = fromBackup;
        if (fromBackup) {
            loop = false;
        }
    }

    public void setListener(OnWheelSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // Rows are 2.2 times the text size, so 16 sp text gives rows 35.2 sp tall.
        return textSizePx * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The wanted height fits exactly visibleCount rows, for example 7 × 35.2 sp, about 246 sp,
        // though the parent may impose another size.
        int height = resolveSize((int) (itemHeight() * visibleCount), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines bound the middle row, half a row above and half a row below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int count = items.size();
        if (count == 0) {
            return;
        }
        // Example: at an offset of 10.4 rows with 7 visible, first = 10 − 3 − 1 = 6 and last = 15.
        // This leaves one spare row on each side for rows that are partly scrolled in.
        int first = (int) Math.floor(scrollOffset / itemHeight) - visibleCount / 2 - 1;
        int last = first + visibleCount + 2;
        textPaint.setTextSize(textSizePx);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting by half of ascent plus descent centres the glyphs vertically on y.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        for (int i = first; i <= last; i++) {
            int index = i;
            if (loop) {
                // Wrapping maps any row number to an item, so the list repeats in both directions.
                // Without loop, rows outside the list stay blank.
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            // Row i sits i rows below the list top, shifted up by the offset. Distance is 0 in the
            // middle and reaches 1 half a row beyond the outermost visible row, where the row is
            // skipped.
            float y = centerY + i * itemHeight - scrollOffset;
            float distance = Math.abs(y - centerY) / (itemHeight * (visibleCount / 2f + 0.5f));
            if (distance >= 1f) {
                continue;
            }
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            textPaint.setColor(center ? centerTextColor : outerTextColor);
            // Alpha falls from 255 in the middle to about 77 at the edge.
            textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(items.get(index), centerX, y + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed while the view is disabled or empty, so the parent can handle
        // them.
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastY = event.getY();
                // Stops scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset, which brings later items into the
                // middle.
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                clampOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. A fifth of it is added to the target, negated
                // to match the offset's direction, so an upward flick at 1000 px/s adds 200 px.
                velocityTracker.computeCurrentVelocity(1000);
                float fling = -velocityTracker.getYVelocity() * 0.2f;
                // The tracker is recycled on every release, so the next gesture obtains a fresh
                // one.
                velocityTracker.recycle();
                velocityTracker = null;
                settle(scrollOffset + fling);
                return true;
            default:
                return true;
        }
    }

    private void clampOffset() {
        if (!loop) {
            // Without loop, the offset stays between the first and the last item.
            float max = (items.size() - 1) * itemHeight();
            scrollOffset = Math.max(0, Math.min(max, scrollOffset));
        }
    }

    /** Rolls to the item nearest to the target offset, then reports it. */
    private void settle(float target) {
        float itemHeight = itemHeight();
        // With 70 px rows, a target of 260 px rounds to row 4, at 280 px.
        float end = Math.round(target / itemHeight) * itemHeight;
        if (!loop) {
            end = Math.max(0, Math.min((items.size() - 1) * itemHeight, end));
        }
        settleAnimator = ValueAnimator.ofFloat(scrollOffset, end);
        settleAnimator.setDuration(250);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator still calls onAnimationEnd after a cancel, so this flag keeps a
            // cancelled settle from reporting a selection.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onWheelSelected(getSelectedItem());
                }
            }
        });
        settleAnimator.start();
    }
}
