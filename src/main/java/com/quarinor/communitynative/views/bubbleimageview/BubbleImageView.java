/*
 * Draws its image cropped to fill the view and clipped to a rounded rectangle the size of the
 * view, so nothing appears outside the rounded corners.
 */
package com.quarinor.communitynative.views.bubbleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A chat photo shown inside a bubble: a rectangle with rounded corners, outside of which nothing
 * is drawn.
 */
public class BubbleImageView extends ImageView {
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Corner radius of 8dp in pixels: 16 at density 2.
        mRadius = 8 * context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so it follows the view's current size.
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // The clip is saved and restored around the image's own drawing, so it does not affect
        // anything drawn later on the same canvas.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
