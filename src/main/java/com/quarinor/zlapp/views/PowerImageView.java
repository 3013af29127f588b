/*
 * Draws an animated GIF named by an XML attribute, falling back to plain ImageView drawing when
 * none is decoded. The constructor reads a resource id from the styled attributes through
 * reflection, decodes it as a Movie and records its frame size. onDraw then draws the frame for
 * the current time and invalidates itself, so frames keep coming while the view is drawn.
 * onMeasure replaces the measured size with that frame size whenever a Movie exists.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;

import java.io.InputStream;
import java.lang.reflect.Field;

public class PowerImageView extends ImageView {

    /**动画开始时间**/
    private long    movieStartTime;

    /**
     * Null when no resource id was found or decoding failed; onDraw and onMeasure both branch on
     * it.
     */
    private Movie   movie;
    /**gif原始宽度*/
    private int     movieWidth;
    /**gif原始高度*/
    private int     movieHeight;

    private boolean paused;
    private Bitmap  frameBitmap;
    private boolean pendingStart;

    public PowerImageView(Context context) {
        super(context);
    }

    public PowerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
        int resourceId = resolveResourceId(array, context, attrs);
        // A zero id, returned when reflection fails, skips decoding, so the view acts as a normal
        // ImageView.
        if (resourceId != 0) {
            InputStream is = getResources().openRawResource(resourceId);
            movie = Movie.decodeStream(is);
            // 得到gif的长宽
            if (movie != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                movieWidth = bitmap.getWidth();
                movieHeight = bitmap.getHeight();
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
        } else {
            drawFrame(canvas);
            invalidate();
        }
    }

    private boolean drawFrame(Canvas canvas) {
        long nowTime = SystemClock.uptimeMillis();
        // A start time of 0 means no cycle is running, so the current uptime starts a new one.
        if (movieStartTime == 0) {
            movieStartTime = nowTime;
        }
        int duration = movie.duration();
        // A duration of 0 would make the modulo below divide by zero, so 1000 ms is used instead.
        if (duration == 0)
            duration = 1000;
        // Position in the cycle, for example start 5000, now 6250, duration 1000 gives frame time
        // 250. Since 1250 ≥ 1000, the start time is then reset, and the next draw begins a new
        // cycle from its own uptime.
        int relTime = (int) ((nowTime - movieStartTime) % duration);
        movie.setTime(relTime);
        movie.draw(canvas, 0, 0);
        boolean finish = false;
        if (nowTime - movieStartTime >= duration) {
            movieStartTime = 0;
            finish = true;
        }
        return finish;// The animation is over?

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calls super first so the ImageView measuring still happens, then overrides the result
        // with the GIF size regardless of the specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (movie != null)
            setMeasuredDimension(movieWidth, movieHeight);
    }

    /**
     * 获取xml文件中的gif图片id
     */
    private int resolveResourceId(TypedArray array, Context context, AttributeSet attrs) {
        int resId = 0;
        try {
            // Reads TypedArray's private mValue field and takes its resourceId. Any exception is
            // printed and leaves the result 0.
            Field field = TypedArray.class.getDeclaredField("mValue");
            field.setAccessible(true);
            TypedValue value = (TypedValue) field.get(array);
            resId = value.resourceId;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The array is recycled here in every case, so the constructor must not touch it after
            // this call.
            if (array != null)
                array.recycle();
        }
        return resId;
    }

}
