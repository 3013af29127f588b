/*
 * Glide transformation that takes the centered square of a bitmap and paints it as an antialiased
 * circle onto a square ARGB_8888 bitmap, taken from the pool when one is available.
 */
package com.torretro.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransformation extends BitmapTransformation {

    public CircleCropTransformation(Context context) {
        super(context);
    }


    public static Bitmap cropCircle(BitmapPool pool,Bitmap source) {
        if (source == null) return null;

        // The side is the shorter edge and the offsets center it; for example, a 300x200 source
        // gives size 200, x = 50 and y = 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // The pool can return null when it holds no matching bitmap, and a new bitmap is then
        // allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool,toTransform);
    }

    /**
     * Glide uses this id in its cache key, so every instance counts as the same transformation.
     */
    @Override public String getId() {
        return getClass().getName();
    }
}
