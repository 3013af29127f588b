/*
 * Configures Glide's global caches when the library calls applyOptions: a disk cache of CACHE_SIZE
 * bytes, plus a memory cache and a bitmap pool each sized at MEMORY_CACHE_SIZE.
 */
package com.quarinor.zlapp.configs;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide全局参数类
 */

public class GlideModuleConfig implements GlideModule {

    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes, the disk cache limit.
     */
    protected static final int CACHE_SIZE = 200 * 1024 * 1024; // 200m

    /**
     * One eighth of the heap limit in bytes; for example, a 268,435,456-byte limit gives
     * 33,554,432.
     */
    protected static final int MEMORY_CACHE_SIZE = (int) Runtime.getRuntime().maxMemory() / 8;

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glidecache", CACHE_SIZE));
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "cache", CACHE_SIZE));
        builder.setMemoryCache(new LruResourceCache(MEMORY_CACHE_SIZE));
        // The bitmap pool reuses the memory cache's size, so together they can take a quarter of
        // the heap limit.
        builder.setBitmapPool(new LruBitmapPool(MEMORY_CACHE_SIZE));
    }

}
