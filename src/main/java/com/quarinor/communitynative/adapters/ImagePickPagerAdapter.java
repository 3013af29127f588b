/*
 * Pages through picked ImageItems in a ViewPager, one zoomable PhotoView per page. instantiateItem
 * builds a page's view, adds it to the container and returns that same view as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes it again. A tap on any
 * page is passed to an optional OnPhotoClickListener.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;

import java.util.List;

public class ImagePickPagerAdapter extends PagerAdapter {
    private Context mContext;
    private OnPhotoClickListener mOnPhotoClickListener;
    private List<ImageItem> mImageItemList;
    private int mSize;

    public ImagePickPagerAdapter(List<ImageItem> imageItemList, Context context) {
        mImageItemList = imageItemList;
        mContext = context;
        // Pages decode at a third of the screen width on devices below the 160 max-memory
        // threshold and at half otherwise, e.g. 360 or 540 on a 1080 px screen.
        if (CommonUtils.getMaxMemory(mContext) < 160) {
            mSize = CommonUtils.getScreenWidth(mContext) / 3;
        } else {
            mSize = CommonUtils.getScreenWidth(mContext) / 2;
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        mOnPhotoClickListener = onPhotoClickListener;
    }

    @Override
    public int getCount() {
        // The list has to be non-null, since its size is read directly.
        return mImageItemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Now just add PhotoView to ViewPager and return it
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageUtil.loadStaticImageWithResize(mContext, mImageItemList.get(position).sourcePath, photoView, R.mipmap.icon_unknow_photo, mSize, mSize);

        // Turns on the view's gesture zoom.
        photoView.enable();

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; taps are dropped when none is set.
                if (mOnPhotoClickListener != null) {
                    mOnPhotoClickListener.onPhotoClick();
                }
            }
        });
        container.addView(photoView, layoutParams);

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((PhotoView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views themselves, so identity is the match.
        return view==object;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick();
    }
}
