/*
 * Backs a grid of local photos and videos from which the user can pick items. getView binds each
 * ImageItem's thumbnail, video overlay and selection look. The select control toggles the item's
 * isSelected flag, keeps three public running totals (selectedCount, selectedSize in bytes and
 * selectedPaths) in step, and reports the new count to an optional ImageSelectionListener. Taps on
 * a photo's thumbnail go to the listener's onPhotoClicked, and ThumbnailLoadTask can decode a
 * video frame on a background thread for a given ImageView.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.ImageUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private Handler handler;
    private ImageSelectionListener selectionListener;
    /**
     * Running totals changed only by the select control's click handler; selectedSize adds
     * File.length of each picked path, so a file that does not exist counts as 0 bytes.
     */
    public int selectedCount = 0;
    public long selectedSize = 0;
    /**
     * Key and value are both the path, so the map works as a set of picked paths.
     */
    public Map<String, String> selectedPaths = new HashMap<>();
    /**
     * Any value other than 0 hides the select control.
     */
    private int selectMode;
    private final static int TYPE_PHOTO = 1;
    private final static int TYPE_VIDEO = 2;

    List<ImageItem> items;

    public ImageGridAdapter(Context context, List<ImageItem> items, Handler handler, int selectMode) {
        this.context = context;
        this.items = items;
        this.handler = handler;
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_image_grid, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_main);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rl_select);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With the select control hidden, only the thumbnail tap is left to the user.
        if (selectMode != 0) {
            holder.selectLayout.setVisibility(View.GONE);
        }

        final ViewHolder capturedHolder = holder;
        final ImageItem item = items.get(position);
        // Thumbnails are requested only for items not yet marked loaded. The image is cleared
        // first so a recycled row does not show its previous picture. Videos load from a file Uri
        // and show the video overlay; photos hide it.
        if (!item.isLoaded) {
            holder.thumbnail.setImageBitmap(null);
            if (item.type == TYPE_VIDEO) {
                ImageLoader2.loadUri(context, Uri.fromFile(new File(item.sourcePath)), holder.thumbnail, R.mipmap.icon_unknow_video);
                holder.videoLayout.setVisibility(View.VISIBLE);
            } else {
                ImageLoader2.loadImageSourceCache(context, item.sourcePath, holder.thumbnail, R.mipmap.icon_unknow_photo);
                holder.videoLayout.setVisibility(View.GONE);
            }
        }
        // Selected items are dimmed to 60% opacity and get the orange check icon; the click
        // handler below applies the same look when it toggles an item.
        if (item.isSelected) {
            holder.thumbnail.setAlpha(0.6f);
            holder.selectIcon.setImageResource(com.quarinor.communitynative.R.mipmap.icon_fuxuan_orange);
            holder.videoLayout.setAlpha(0.6f);
        } else {
            holder.thumbnail.setAlpha(1f);
            holder.selectIcon.setImageResource(com.quarinor.communitynative.R.mipmap.icon_fuxuan_grey);
            holder.videoLayout.setAlpha(1f);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only photos respond to thumbnail taps; taps on videos do nothing.
                if (item.type == TYPE_PHOTO && selectionListener != null) {
                    selectionListener.onPhotoClicked(item);
                }
            }
        });

        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = items.get(position).sourcePath;
                FileLogger.verbose("ImageGridAdapter", "path: " + path);
                // The path is read again from the list at this position, and the toggle happens
                // only if it still matches the captured item's path, ignoring case.
                if (item.sourcePath.equalsIgnoreCase(path)) {
                    item.isSelected = !item.isSelected;
                }
                // Example: picking files of 1000 and 2500 bytes gives a count of 2 and a size of
                // 3500; unpicking the first gives a count of 1 and a size of 2500, and its path
                // leaves selectedPaths.
                if (item.isSelected) {
                    capturedHolder.thumbnail.setAlpha(0.6f);
                    capturedHolder.selectIcon.setImageResource(com.quarinor.communitynative.R.mipmap.icon_fuxuan_orange);
                    capturedHolder.videoLayout.setAlpha(0.6f);
                    selectedCount++;
                    selectedSize += new File(path).length();
                    if (selectionListener != null) {
                        selectionListener.onSelectedCountChanged(selectedCount);
                    }
                    selectedPaths.put(path, path);
                } else if (!item.isSelected) {
                    capturedHolder.thumbnail.setAlpha(1f);
                    capturedHolder.selectIcon.setImageResource(com.quarinor.communitynative.R.mipmap.icon_fuxuan_grey);
                    capturedHolder.videoLayout.setAlpha(1f);
                    selectedCount--;
                    selectedSize -= new File(path).length();
                    if (selectionListener != null) {
                        selectionListener.onSelectedCountChanged(selectedCount);
                    }
                    selectedPaths.remove(path);
                }
            }
        });
        return convertView;
    }

    public void loadThumbnail(ImageView imageView, String path) {
        new ThumbnailLoadTask(imageView, path).execute(path);
    }

    /**
     * Decodes a frame of the video at the given path off the main thread, then shows it in the
     * target view, or shows the unknown-video icon when no frame comes back.
     */
    class ThumbnailLoadTask extends AsyncTask<String, Object, Object> {

        private String path;
        private ImageView imageView;

        public ThumbnailLoadTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        @Override
        protected Object doInBackground(String... params) {
            Bitmap bitmap =decodeThumbnail(params);
            return bitmap;
        }

        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);
        }

        protected Bitmap decodeThumbnail(String... params){
            String path = params[0];
            return ImageUtils2.getVideoFrame(params[0],117,117);
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.mipmap.icon_unknow_video);
            }
        }

    }

    public final class ViewHolder {
        ImageView thumbnail;
        ImageView selectIcon;
        RelativeLayout selectLayout;
        RelativeLayout videoLayout;
    }

    /**
     * Listener for thumbnail taps and selection changes; onSelectedCountChanged receives the new
     * total after each toggle.
     */
    public interface ImageSelectionListener {
        void onPhotoClicked(ImageItem item);

        void onPathSelected(String path);

        void onSelectedCountChanged(int selectedCount);
    }

    public void setSelectionListener(ImageSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
