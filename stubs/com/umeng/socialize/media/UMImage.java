// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served on Maven Central.
package com.umeng.socialize.media;

import android.content.Context;

import com.umeng.socialize.utils.ContextUtil;

/**
 * A share thumbnail (an image URL or a drawable id). The stand-in shares pages as text, so the
 * image itself is not sent.
 */
public class UMImage {

    public UMImage(Context context, String url) {
        ContextUtil.setContext(context);
    }

    public UMImage(Context context, int resId) {
        ContextUtil.setContext(context);
    }
}
