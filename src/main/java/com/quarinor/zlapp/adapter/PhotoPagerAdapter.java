/*
 * Pages through full-screen photos in a ViewPager from one of two sources, chosen by type:
 * PhoneFile paths when it is 1, RouterSmbFile paths otherwise. Each page is a new PhotoView that
 * is added in instantiateItem and removed in destroyItem. A tap on any page calls a single
 * no-argument listener.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.SmbImageLoader;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<PhoneFile> phoneFiles;
    private List<RouterSmbFile> smbFiles;
    private Context context;
    private OnPhotoClickListener listener;
    private int type;

    public PhotoPagerAdapter(Context context, int type, List<PhoneFile> phoneFiles, List<RouterSmbFile> smbFiles) {
        this.context = context;
        this.type = type;
        this.phoneFiles = phoneFiles;
        this.smbFiles = smbFiles;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return type == 1 ? phoneFiles.size() : smbFiles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is built for every page and never reused, and the returned view itself
        // serves as the page key.
        PhotoView imageView = new PhotoView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // type 1: photos on the phone, otherwise photos on the router share
        if (type == 1) {
            // Phone images are decoded cropped to half the screen width and half the screen
            // height, so a 1080×1920 screen gives 540×960.
            ImageLoader2.loadImageCropped(context, phoneFiles.get(position).getPath(), imageView, -1, DeviceUtils.getScreenWidth(context) / 2, DeviceUtils.getScreenHeight(context) / 2);
        } else {
            // The tag holds the full path, prefix included, and the same string is passed to the
            // loader.
            imageView.setTag(smbFiles.get(position).getPath());
            SmbImageLoader.getInstance(context).displayScaledImage(smbFiles.get(position).getPath(), imageView, DeviceUtils.getScreenWidth(context));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick();
                }
            }
        });
        imageView.enable();
        container.addView(imageView, params);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view returned by instantiateItem for this page.
        container.removeView((PhotoView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return view == object;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick();
    }
}
