/*
 * Lists image buckets, showing each bucket's name, its count, and a thumbnail taken from its first
 * image. ImageLoader2 loads the thumbnail with a placeholder. Rows are recycled through a holder
 * stored in the view tag.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.storage.ImageBucket;
import com.quarinor.zlapp.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;


public class ImageBucketAdapter extends BaseAdapter {

    private List<ImageBucket> buckets;
    private Context context;

    public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
        this.context = context;
        this.buckets = buckets;
        // A null list becomes an empty one, so getCount can call size without a null check.
        if (this.buckets == null) {
            this.buckets = new ArrayList<ImageBucket>();
        }
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null, so callers need their own reference to the bucket list to
        // find the bucket behind a row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BucketHolder holder = null;
        if (convertView == null) {
            holder = new BucketHolder();
            convertView = View.inflate(context, R.layout.item_image_bucket, null);
            holder.icon = convertView.findViewById(R.id.iv);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.countText = convertView.findViewById(R.id.tv_count);

            convertView.setTag(holder);

        } else {
            holder = (BucketHolder) convertView.getTag();

        }
        if (buckets != null && buckets.size() > 0) {
            ImageBucket bucket = buckets.get(position);

            holder.nameText.setText(bucket.bucketName);
            // Concatenating with "" makes count text, so setText takes the string rather than an
            // overload that could read a number as a resource id.
            holder.countText.setText("" + bucket.count);
            // The first image serves as the cover, so a bucket with an empty imageList throws
            // IndexOutOfBoundsException here.
            String path = bucket.imageList.get(0).sourcePath;
            ImageLoader2.loadImageWithPlaceholder(context, path, holder.icon, R.mipmap.icon_unknow_photo);
        } else {
            holder.icon.setImageBitmap(null);
        }

        return convertView;
    }

    /**
     * Holds a row's icon, name and count views, attached to the row through setTag.
     */
    public final class BucketHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView countText;
    }

}
