/*
 * Glide bitmap transformation that draws the source image into a bitmap of the same size with
 * rounded corners, in ARGB_8888. The radius is given in dp and converted to pixels once, using the
 * system display density. transform ignores the requested output size and hands the work to
 * roundBitmap. getId adds the rounded pixel radius to the cache key, so different radii do not
 * share cached results.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {

    private float radius = 0f;

    public RoundedCornerTransform(Context context) {
        // The default radius is 4 dp, for example 8 px at density 2.0.
        this(context, 4);
    }

    public RoundedCornerTransform(Context context, int dp) {
        super(context);
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // Reuses a pooled bitmap of the same size when one is available; otherwise a new one is
        // allocated.
        Bitmap circledBitmap = pool.get(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (circledBitmap == null) {
            circledBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(circledBitmap);
        Paint paint = new Paint();
        // With CLAMP and a rect equal to the source size, the shader maps source pixels one to
        // one. Only the area inside the rounded rect is drawn.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0.0f, 0.0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);


        return circledBitmap;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    @Override
    public String getId() {
        // For example, 4 dp at density 3.0 gives a radius of 12, so the id ends in
        // "RoundedCornerTransform12".
        return getClass().getName() + Math.round(radius);
    }


}
