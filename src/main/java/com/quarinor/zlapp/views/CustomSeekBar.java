/*
 * A SeekBar that draws an optional image with a text label over the thumb, above or below the
 * track. The constructor reads the image, text style and position, then pads the bar so the image
 * fits beside and above or below the track. A progress listener switches thumb and paint color
 * between gray at 0 and orange otherwise, then forwards the events to
 * OnCustomSeekBarChangeListener. onDraw places the image and label at the thumb's x and stores
 * that position, which onTouchEvent uses to detect a tap on the image and report it through
 * OnTouchTextListener.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.quarinor.cloud.soho.router.R;

/**
 * 自定义SeekBar
 */
public class CustomSeekBar extends SeekBar {

    private int textColor;
    /**
     * Starting text size in pixels for the paint, kept when the XML sets no textSize.
     */
    private float textSize = 15;
    private String text;
    private Bitmap bitmap;
    private float bitmapWidth;
    private float bitmapHeight;
    private int position;
    private Paint paint;
    private float textWidth;
    private float textBaseline;
    private static final int POSITION_TOP = 1;
    private static final int POSITION_BOTTOM = 2;
    /**
     * The ACTION_DOWN point, compared with the ACTION_UP point to tell a tap from a drag.
     */
    private float pressX = 0f;
    private float pressY = 0f;
    private float releaseX;
    private float releaseY;
    /**
     * Written in onDraw and read by onTouchEvent as the image's hit area, so they reflect the last
     * draw.
     */
    float bitmapX;
    float bitmapY;
    private Drawable grayThumb;
    private Drawable orangeThumb;

    private OnCustomSeekBarChangeListener changeListener;
    private OnTouchTextListener touchTextListener;

    //是否获取了bitmap
    private boolean hasBitmap = false;
    /**
     * Once setText is called, the label stops following the progress value.
     */
    private boolean textSet = false;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomSeekBar,
                defStyle, 0);

        // getIndex returns only attributes present in XML, so the defaults given below never
        // apply. An absent attribute leaves its field at its initial value (0, or 15 for textSize),
        // and a position of 0 takes the bottom
        // layout branch.
        int indexNum = array.getIndexCount();
        for (int i = 0; i < indexNum; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.CustomSeekBar_image:
                    // Only a real resource id decodes the image; hasBitmap records whether drawing
                    // and the real size apply.
                    int resId = array.getResourceId(attr, -1);
                    //当资源id存在时
                    if (resId != -1) {
                        hasBitmap = true;
                        bitmap = BitmapFactory.decodeResource(getResources(), resId);
                        bitmapWidth = bitmap.getWidth();
                        bitmapHeight = bitmap.getHeight();
                    }
                    break;
                case R.styleable.CustomSeekBar_textColor:
                    textColor = array.getColor(attr, Color.WHITE);
                    break;
                case R.styleable.CustomSeekBar_textSize:
                    textSize = array.getDimension(attr, 15);
                    break;
                case R.styleable.CustomSeekBar_position:
                    position = array.getInt(attr, POSITION_TOP);
                    break;
                default:
                    break;
            }
        }
        array.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        // Without an image, a 136x40 box still sizes the padding, the text centring and the tap
        // area, though no image is drawn.
        if (!hasBitmap) {
            bitmapWidth = 136;
            bitmapHeight = 40;
        }
        // Half the image width on each side lets the image centred on the thumb fit at both ends.
        // For a 136x40 box this gives left and right 68 and a top (or bottom) of 45; the int
        // division rounds 137/2 down to 68.
        if (position == POSITION_TOP) {
            setPadding((int) Math.ceil(bitmapWidth) / 2, (int) Math.ceil(bitmapHeight) + 5,
                    (int) Math.ceil(bitmapWidth) / 2, 0);
        } else {
            setPadding((int) Math.ceil(bitmapWidth) / 2, 0,
                    (int) Math.ceil(bitmapWidth) / 2, (int) Math.ceil(bitmapHeight) + 5);
        }
        grayThumb = getResources().getDrawable(R.mipmap.icon_seekbar_thumb_gray);
        orangeThumb = getResources().getDrawable(R.mipmap.icon_seekbar_thumb_orange);
        // The starting thumb and paint color follow the progress value known at construction;
        // later changes go through the listener below.
        if (getProgress() == 0) {
            setThumb(grayThumb);
            paint.setColor(
                    getResources().getColor(R.color.speed_limit_gray));
        } else {
            setThumb(orangeThumb);
            paint.setColor(
                    getResources().getColor(R.color.theme_orange));
        }
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The paint color also colors the image and label, so progress 0 turns them gray.
                // This also overrides any color given to setTextColor.
                if (progress == 0) {
                    paint.setColor(
                            getResources().getColor(R.color.speed_limit_gray));
                    setThumb(grayThumb);
                } else {
                    paint.setColor(
                            getResources().getColor(R.color.theme_orange));
                    setThumb(orangeThumb);
                }
                if (changeListener != null) {
                    changeListener.onProgress(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStartDrag(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStopDrag(seekBar);
                }
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        getTextLocation();
        // The multiplication and division are done in int before the result is stored as a float.
        // For a track 600 wide, progress 30 and max 100, bitmapX = 600 × 30 / 100 = 180. Because
        // the left padding is half the image width, the image's centre lines up with the thumb.
        bitmapX = this.getProgressDrawable().getBounds().width() * getProgress() / getMax();
        bitmapY = 0;
        // Below the track, the image moves down by its own height plus 10.
        if (position != POSITION_TOP) {
            bitmapY = bitmapHeight + 10;
        }
        // Centres the label horizontally inside the image box.
        float x = bitmapX + (bitmapWidth - textWidth) / 2;
        // For a 40-high box with ascent -14 and descent 4, textBaseline is 25, so in the top
        // position y = 25 + 0 + 12 − 10 = 27.
        float y = (float) (textBaseline + bitmapY + bitmapHeight * 0.6 / 2 - 10);
        if (hasBitmap) {
            canvas.drawBitmap(bitmap, bitmapX, bitmapY, paint);
        }
        canvas.drawText(text,
                x,
                y,
                paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressX = event.getX();
                pressY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                releaseX = event.getX();
                releaseY = event.getY();
                // A tap means the squared movement is under 10, so less than about 3.16 pixels,
                // and the release falls inside the image box from the last draw.
                if (Math.abs((releaseX - pressX) * (releaseX - pressX) + (releaseY - pressY) * (
                        releaseY - pressY)) < 10
                        && releaseX > bitmapX && releaseX < bitmapX + bitmapWidth && releaseY > bitmapY
                        && releaseY < bitmapY + bitmapHeight
                        && touchTextListener != null) {
                    touchTextListener.onTouchText();
                    // Returning here skips super.onTouchEvent, so the SeekBar does not receive
                    // this ACTION_UP.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the thumb drawables' callbacks so they stop referring to this view once it leaves
        // the window.
        releaseThumbs();
    }

    private void getTextLocation() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The label defaults to the current progress as text until setText is used.
        if (!textSet) {
            text = String.valueOf(getProgress());
        }
        textWidth = paint.measureText(text);
        // Centres the text vertically in the image box: baseline = height/2 − descent + (descent −
        // ascent)/2. For example, 40/2 − 4 + 9 = 25 with ascent -14 and descent 4.
        float fontOffset = (fontMetrics.descent - fontMetrics.ascent) / 2;
        float textTop = bitmapHeight / 2 - fontMetrics.descent;
        textBaseline = textTop + fontOffset;
    }

    /**
     * No redraw is requested; the new text shows on the next onDraw.
     */
    public void setText(String s) {
        textSet = true;
        text = s;
    }

    /**
     * Sets the shared paint color, so it also applies to the image; the next progress change
     * resets it to gray or orange.
     */
    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void releaseThumbs() {
        grayThumb.setCallback(null);
        orangeThumb.setCallback(null);
    }

    public void setOnCustomSeekBarChangeListener(OnCustomSeekBarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnTouchTextListener(OnTouchTextListener listener) {
        touchTextListener = listener;
    }

    public interface OnCustomSeekBarChangeListener {
        void onStartDrag(SeekBar seekBar);

        void onProgress(SeekBar seekBar, int progress, boolean fromUser);

        void onStopDrag(SeekBar seekBar);
    }

    public interface OnTouchTextListener {
        void onTouchText();
    }
}
