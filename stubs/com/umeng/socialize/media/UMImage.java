// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served on Maven Central.
package com.umeng.socialize.media;

import android.content.Context;

import com.umeng.socialize.utils.ContextUtil;

/** A share thumbnail: either an image URL or a drawable resource id. */
public class UMImage {
    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        ContextUtil.setContext(context);
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        ContextUtil.setContext(context);
        this.url = null;
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }
}
