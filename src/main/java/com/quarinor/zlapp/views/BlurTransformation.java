/*
 * Glide bitmap transformation that blurs each image with RenderScript's intrinsic blur at radius
 * 5. The RenderScript context is created once per instance and reused for every transform call.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * transform for Glide, make the image blur
 */
public class BlurTransformation extends BitmapTransformation {

    private RenderScript renderScript;

    public BlurTransformation(Context context) {
        super(context);
        renderScript = RenderScript.create(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A mutable ARGB_8888 copy is blurred so the source bitmap stays unchanged; the pool and
        // requested size are not used, so the result keeps the source dimensions.
        Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(5f);
        scriptIntrinsicBlur.forEach(output);

        // The output allocation has the input's type, so it copies back into the same-sized
        // bitmap.
        output.copyTo(blurredBitmap);

        return blurredBitmap;
    }

    @Override
    public String getId() {
        // Glide uses this as the cache key, so every instance shares blurred results under the
        // same key.
        return "blur";
    }
}
