/*
 * Either setter rebuilds imageViewsList and imgTags, then show installs a fresh adapter over the
 * live list and restarts the timer. advance reposts itself every INTERVAL ms on the main-thread
 * handler and wraps from the last page to the first. onDetachedFromWindow removes it, so the loop
 * stops with the view.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: a pager of images (local resources or URLs) that advances every few seconds.
 * Each URL image carries its URL as tag, in the order of getmImgTags.
 */
public class SlideShowView extends FrameLayout {
    private static final long INTERVAL = 4000;
    private final ViewPager pager;
    /**
     * Shared with the adapter, which reads it live. The list changes only in the setters, just
     * before a new adapter is set.
     */
    private final List<ImageView> imageViewsList = new ArrayList<>();
    /**
     * Filled only by setData. setLocalData clears it, so local banners have no tags.
     */
    private final List<String> imgTags = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // With one image or none there is no paging, but the runnable still reschedules
            // itself.
            if (imageViewsList.size() > 1) {
                // Wraps around: with 3 images, page 2 advances to page 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % imageViewsList.size());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLocalData(List<Integer> resIds) {
        imageViewsList.clear();
        imgTags.clear();
        for (Integer id : resIds) {
            ImageView iv = newImage();
            iv.setImageResource(id);
            imageViewsList.add(iv);
        }
        show();
    }

    public void setData(List<String> urls) {
        imageViewsList.clear();
        imgTags.clear();
        for (String url : urls) {
            ImageView iv = newImage();
            Glide.with(getContext()).load(url).into(iv);
            iv.setTag(url);
            imageViewsList.add(iv);
            imgTags.add(url);
        }
        show();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getmImgTags() {
        return imgTags;
    }

    public List<ImageView> getImageViewsList() {
        return imageViewsList;
    }

    private ImageView newImage() {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iv;
    }

    private void show() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViewsList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the stored ImageView itself, so each page's view is created once per setter
                // call and reused whenever the page returns.
                ImageView iv = imageViewsList.get(position);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is only detached from the pager; it stays in imageViewsList for when
                // the page comes back.
                container.removeView((View) object);
            }
        });
        // Removing the callback first keeps a single pending advance. Otherwise repeated setter
        // calls would stack timers and speed up the paging.
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
