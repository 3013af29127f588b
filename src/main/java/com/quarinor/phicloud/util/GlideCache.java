/*
 * Configures Glide for the whole app, decoding images as ARGB_8888 and keeping its disk cache in
 * the AppSettings directory with a size limit.
 */
package com.quarinor.phicloud.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

//自定义glide cache存储路径用于限制缓存大小
public class GlideCache implements GlideModule {
    /**
     * The disk cache limit is 1000*100*1000 = 100,000,000 bytes, about 95 MB.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        //设置图片解码格式
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        //设置磁盘缓存大小
        builder.setDiskCache(new DiskLruCacheFactory(AppSettings.glideCacheDirectory, 1000*100*1000));

    }

    /**
     * No extra components are registered, so Glide's default loaders apply.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
