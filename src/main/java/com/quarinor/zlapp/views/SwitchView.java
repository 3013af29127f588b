package com.quarinor.zlapp.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.cloud.soho.router.R;

/**
 * On/off switch drawn as a rounded track with a round thumb. The status codes are 10 (on) and
 * 11 (off), as the screens use them.
 * A tap toggles the switch: an OnSwitchClickListener hears of it first, with the old status (the
 * screen sends its request and puts the status back when the router refuses), then the new status
 * goes to the OnSwitchStatusChangeListener. setSwitchStatus also reports a
 * change of status to that listener (screens guard against their own changes); the apply...
 * methods set the status without reporting.
 */
public class SwitchView extends View implements View.OnClickListener {

    public static final int STATUS_ON = 10;
    public static final int STATUS_OFF = 11;

    private static final long ANIM_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int status = STATUS_OFF;
    /** Thumb position, 0 = off (left), 1 = on (right). */
    private float position = 0f;
    private ValueAnimator animator;
    private OnSwitchStatusChangeListener statusChangeListener;
    private OnSwitchClickListener clickListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float trackHeight = Math.min(h, w / 1.6f);
        float trackWidth = trackHeight * 1.6f;
        float left = getPaddingLeft() + (w - trackWidth) / 2;
        float top = getPaddingTop() + (h - trackHeight) / 2;
        track.set(left, top, left + trackWidth, top + trackHeight);
        float radius = trackHeight / 2;

        paint.setStyle(Paint.Style.FILL);
        int offColor = getResources().getColor(R.color.light_gray);
        int onColor = getResources().getColor(R.color.green);
        paint.setColor(blend(offColor, onColor, position));
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = trackHeight * 0.08f;
        float thumbRadius = radius - inset;
        float cx = track.left + radius + position * (trackWidth - trackHeight);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }

    private static int blend(int from, int to, float ratio) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.argb(a, r, g, b);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onSwitchClick(this);
        }
        setSwitchStatus(isOn() ? STATUS_OFF : STATUS_ON);
    }

    /**
     * Sets the status (10 on, 11 off) with the thumb sliding over, and reports it to the
     * OnSwitchStatusChangeListener when it differs from the current one.
     */
    public void setSwitchStatus(int status) {
        boolean changed = this.status != status;
        slideTo(status);
        if (changed && statusChangeListener != null) {
            statusChangeListener.onSwitchStatusChange(this, status);
        }
    }

    private void slideTo(int status) {
        this.status = status;
        float target = status == STATUS_ON ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        if (getWindowToken() == null || position == target) {
            position = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Sets the status at once, without the slide and without notifying. */
    public void applySwitchStatus(int status) {
        if (animator != null) {
            animator.cancel();
        }
        this.status = status;
        position = status == STATUS_ON ? 1f : 0f;
        invalidate();
    }

    /** Sets the status at once, without the slide and without notifying. */
    public void applySwitchStatusQuiet(int status) {
        applySwitchStatus(status);
    }

    public int getSwitchStatus() {
        return status;
    }

    public boolean isOn() {
        return status == STATUS_ON;
    }

    public boolean isSwitchOn() {
        return isOn();
    }

    public boolean isChecked() {
        return isOn();
    }

    public boolean isOpened() {
        return isOn();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    public void setOnSwitchStatusChangeListener(OnSwitchStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public void setOnSwitchClickListener(OnSwitchClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnSwitchStatusChangeListener {
        /** The user toggled the switch; status is the new one, 10 on or 11 off. */
        void onSwitchStatusChange(SwitchView view, int status);
    }

    public interface OnSwitchClickListener {
        /** The user tapped the switch; its status is still the old one, it flips right after. */
        void onSwitchClick(SwitchView view);
    }
}
