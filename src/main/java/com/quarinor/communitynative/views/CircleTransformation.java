/*
 * Glide BitmapTransformation that keeps the centre square of a bitmap and draws it as an
 * anti-aliased circle on an ARGB_8888 bitmap, taken from the pool when it has one.
 */
package com.quarinor.communitynative.views;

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
 * Glide 变换的实现类，用于裁切圆形图片
 */
public class CircleTransformation extends BitmapTransformation {
    public CircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used. The output size comes from the shorter side of the
        // source.
        return circleCrop(pool, toTransform);
    }


    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        // For a 300x200 source, size is 200, x is 50 and y is 0, so the middle 200x200 area is
        // kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // A new bitmap is created only when pool.get gives none back.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // 将源图居中对齐到正方形画布
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader by (-x, -y) maps the crop's top-left corner to the canvas
            // origin.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        // Draws a circle of radius size/2 centred in the square; pixels outside it are not drawn.
        canvas.drawCircle(r, r, r, paint);

        return result;
    }

    @Override
    public String getId() {
        // The class name is the cache key Glide uses for this transformation, so every instance
        // counts as the same transform.
        return getClass().getName();
    }
}
