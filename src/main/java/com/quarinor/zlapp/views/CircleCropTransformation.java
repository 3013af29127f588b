/*
 * Glide transformation that cuts the largest centered square out of a bitmap and draws it as an
 * anti-aliased circle on a square ARGB_8888 bitmap, taken from the bitmap pool when one of that
 * size is available.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形处理，主要用在图片显示为圆形。
 */

public class CircleCropTransformation extends BitmapTransformation {

    public CircleCropTransformation(Context context){
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source){
        // Example: a 300x200 source gives size 200, x 50 and y 0, so the shader is shifted 50
        // pixels left and the circle comes from the middle.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size)/2;
        int y = (source.getHeight() - size)/2;

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Falls back to a new bitmap when the pool has none of this size and config.
        if (result == null){
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0){
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            bitmapShader.setLocalMatrix(matrix);
        }

        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);

        // The radius is half the side and the center is at (r, r), so the circle touches all four
        // edges of the square.
        float r = size/2f;
        canvas.drawCircle(r, r, r, paint);

        return result;
    }

    @Override
    public String getId() {
        // The class name is the cache key, so all instances share cached results.
        return getClass().getName();
    }
}
