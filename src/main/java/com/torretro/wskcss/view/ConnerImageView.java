/*
 * Draws an ImageView whose four corners are cut away along quarter-ellipse curves and left
 * transparent. On each draw, the normal image is rendered into an offscreen bitmap. Then the area
 * outside each rounded corner is erased with a DST_OUT paint, and the result is copied onto the
 * real canvas. The corner radii come from XML attributes or from a density-scaled default. The
 * setters can change them later, and the view is then redrawn.
 */
package com.torretro.wskcss.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.torretro.wskcss.R;

public class ConnerImageView extends ImageView {

    private Paint cornerPaint;
    private Paint bitmapPaint;

    /**
     * The horizontal and vertical radii are kept apart, so corners can be elliptical; when radii
     * are built in code without attributes, this 5 is only a starting value that is multiplied by
     * screen density.
     */
    private int roundWidth = 5;
    private int roundHeight = 5;

    public ConnerImageView( Context context ) {
        super( context );
        initAttributes( context, null );
    }

    public ConnerImageView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initAttributes( context, attrs );
    }

    public ConnerImageView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        initAttributes( context, attrs );
    }

    private void initAttributes( Context context, AttributeSet attrs ) {
        if (attrs != null) {
            // With XML attributes, a missing radius falls back to the unscaled 5 pixel default;
            // only the no-attribute branch below scales it by density.
            TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.RoundAngleImageView );
            this.roundWidth =
                    a.getDimensionPixelSize( R.styleable.RoundAngleImageView_wskcssRoundWidth, this.roundWidth );
            this.roundHeight =
                    a.getDimensionPixelSize( R.styleable.RoundAngleImageView_wskcssRoundHeight, this.roundHeight );
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The compound assignment truncates the float product to int, so at density 1.5 a
            // radius of 5 becomes 7, not 8.
            roundWidth *= metrics.density;
            roundHeight *= metrics.density;
        }
        // Only the full alpha of this colour matters: with DST_OUT the paint erases pixels under
        // the corner shapes and its own colour never appears.
        cornerPaint = new Paint();
        cornerPaint.setColor( Color.WHITE );
        cornerPaint.setAntiAlias( true );
        // DST_OUT clears the destination where the corner shapes are drawn
        cornerPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.DST_OUT) );
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode( null );
    }

    /**
     * The closed shape runs from (0, roundHeight) up to the corner, across to (roundWidth, 0),
     * then counterclockwise along the top-left quarter of an oval twice the radii back to the
     * start, covering just the area outside the curve; the other three corners mirror it against
     * the current width and height.
     */
    private void drawTopLeftCorner( Canvas canvas ) {
        Path path = new Path();
        path.moveTo( 0, roundHeight );
        path.lineTo( 0, 0 );
        path.lineTo( roundWidth, 0 );
        path.arcTo( new RectF( 0, 0, roundWidth * 2, roundHeight * 2 ), -90, -90 );
        path.close();
        canvas.drawPath( path, cornerPaint );
    }

    private void drawBottomLeftCorner( Canvas canvas ) {
        Path path = new Path();
        path.moveTo( 0, getHeight() - roundHeight );
        path.lineTo( 0, getHeight() );
        path.lineTo( roundWidth, getHeight() );
        path.arcTo( new RectF( 0, getHeight() - roundHeight * 2, roundWidth * 2 + 0, getHeight()),
                90, 90 );
        path.close();
        canvas.drawPath( path, cornerPaint );
    }

    private void drawBottomRightCorner( Canvas canvas ) {
        Path path = new Path();
        path.moveTo( getWidth() - roundWidth, getHeight() );
        path.lineTo( getWidth(), getHeight() );
        path.lineTo( getWidth(), getHeight() - roundHeight );
        path.arcTo( new RectF( getWidth() - roundWidth * 2, getHeight() - roundHeight * 2, getWidth(),
                getHeight() ), 0, 90 );
        path.close();

        canvas.drawPath( path, cornerPaint );
    }

    private void drawTopRightCorner( Canvas canvas ) {
        Path path = new Path();
        path.moveTo( getWidth(), roundHeight );
        path.lineTo( getWidth(), 0 );
        path.lineTo( getWidth() - roundWidth, 0 );
        path.arcTo( new RectF( getWidth() - roundWidth * 2, 0, getWidth(), roundHeight * 2 + 0), -90, 90 );
        path.close();

        canvas.drawPath( path, cornerPaint );
    }

    @Override
    public void draw( Canvas canvas ) {
        // Bitmap.createBitmap rejects zero width or height, so a view that has not been laid out
        // yet draws normally without rounding.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.draw( canvas );
            return;
        }
        // Render into an offscreen bitmap so the corners can be cut out before drawing
        Bitmap bitmap =
                Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas tempCanvas = new Canvas( bitmap );
        // The image must be drawn before the corners are erased, otherwise it would paint over the
        // cleared corners again.
        super.draw( tempCanvas );
        drawTopLeftCorner( tempCanvas );
        drawTopRightCorner( tempCanvas );
        drawBottomLeftCorner( tempCanvas );
        drawBottomRightCorner( tempCanvas );
        canvas.drawBitmap( bitmap, 0, 0, bitmapPaint );
        // A fresh full-size bitmap is allocated on every draw and released right after its pixels
        // have been copied to the real canvas.
        bitmap.recycle();
    }

    public int getRoundHeight() {
        return roundHeight;
    }

    public int getRoundWidth() {
        return roundWidth;
    }

    /**
     * Radii are in pixels; invalidate schedules a redraw so the next draw cuts corners with the
     * new value.
     */
    public void setRoundHeight( int roundHeight ) {
        this.roundHeight = roundHeight;
        invalidate();
    }

    public void setRoundWidth( int roundWidth ) {
        this.roundWidth = roundWidth;
        invalidate();
    }
}
