package com.quarinor.zlapp.configs;

import android.content.Context;

import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.a.f;
import com.bumptech.glide.load.engine.a.g;
import com.bumptech.glide.load.engine.a.h;
import com.bumptech.glide.m;

/**
 * Glide全局参数类
 */

public class GlideModuleConfig implements com.bumptech.glide.d.a {

    protected static final int CACHE_SIZE = 200 * 1024 * 1024; // 200m

    /**
     * Computed once when the class loads. With a 256 MB heap limit this gives 268,435,456 / 8 =
     * 33,554,432 bytes.
     */
    protected static final int MEMORY_CACHE_SIZE = (int) Runtime.getRuntime().maxMemory() / 8;

    @Override
    public void a(Context context, l options) {
    }

    @Override
    public void a(Context context, m builder) {
        // The two calls below share the same 209,715,200-byte limit (200 × 1024 × 1024).
        builder.a(new g(context, "glidecache", CACHE_SIZE));
        builder.a(new f(context, "cache", CACHE_SIZE));
        builder.a(new h(MEMORY_CACHE_SIZE));
        builder.a(new com.bumptech.glide.load.engine.bitmap_recycle.f(MEMORY_CACHE_SIZE));
    }

}
