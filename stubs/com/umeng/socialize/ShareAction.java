// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served on Maven Central.
// Shares a web page as text through the platform's own app (ACTION_SEND to its package); when
// that app is not installed, the listener gets an error whose message says so.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        if (platform == null || web == null) {
            fail(new Throwable("share platform or content missing"));
            return;
        }
        StringBuilder text = new StringBuilder();
        if (web.getTitle() != null) {
            text.append(web.getTitle()).append('\n');
        }
        if (web.getDescription() != null) {
            text.append(web.getDescription()).append('\n');
        }
        text.append(web.toUrl());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(platform.getAppPackage());
        intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            fail(new Throwable("没有安装应用 " + platform.getAppPackage()));
            return;
        }
        try {
            UMShareAPI.get(activity).startShare(activity, intent, platform, listener);
        } catch (ActivityNotFoundException e) {
            fail(new Throwable("没有安装应用 " + platform.getAppPackage(), e));
        }
    }

    private void fail(Throwable t) {
        if (listener != null) {
            listener.onError(platform, t);
        }
    }
}
