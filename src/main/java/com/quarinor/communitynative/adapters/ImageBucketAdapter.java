/*
 * Lists ImageBucket albums. Each row shows the bucket name, its count field and a cover image. The
 * cover is loaded through ImageUtil from the first image's source path, with the unknown-photo
 * icon as the fallback. A null bucket list gives no rows.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.ImageBucket;
import com.quarinor.communitynative.utils.ImageUtil;

import java.util.List;

/**
 * The phone's albums: the first image as cover, the album name and its image count.
 */
public class ImageBucketAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ImageBucket> mBuckets;

    public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
        mContext = context;
        mBuckets = buckets;
    }

    @Override
    public int getCount() {
        return mBuckets == null ? 0 : mBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_bucket, parent, false);
        }
        ImageBucket bucket = mBuckets.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bucket.bucketName);
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(String.valueOf(bucket.count));
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv);
        // A missing or empty image list sets the icon directly, which also replaces any cover left
        // in a recycled row. When a first image exists, the same icon is passed to ImageUtil along
        // with its path.
        if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
            ImageUtil.loadImage(mContext, bucket.imageList.get(0).sourcePath, cover, R.mipmap.icon_unknow_photo);
        } else {
            cover.setImageResource(R.mipmap.icon_unknow_photo);
        }
        return convertView;
    }
}
