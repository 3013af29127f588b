/*
 * Feeds a GridView of local photos and videos with numbered multi-select. Each ImageItem carries
 * its own selection flag and its 1-based order number (count). selectedCount and selectedPaths
 * track the running total and order for the whole grid. Tapping the select area adds or removes an
 * item under a maxSelectable cap, renumbers later selections on removal, and reports the new total
 * through ImageGridListener. The listener must be set before any tap, because the click handlers
 * call it without a null check.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.ImageUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter2 extends BaseAdapter {


    private static final int TYPE_PHOTO = 1;
    private static final int TYPE_VIDEO = 2;
    private List<ImageItem> items;
    private Context context;
    public int pickMode = 0;
    public long lastClickTime = 0;
    /**
     * Holds source paths in the order they were selected. A path is removed by value when its item
     * is deselected.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    private int gridColumns;
    /**
     * Running number of selected items. It is also the next order number, and can be seeded
     * through setSelectedCount.
     */
    private int selectedCount = 0;
    private int maxSelectable = 0;
    private ImageGridListener listener;
    /**
     * Used only to build the limit toast, as alreadyAddedCount minus maxSelectable.
     */
    private int alreadyAddedCount = 0;

    public ImageGridAdapter2(Context context, List<ImageItem> items, int gridColumns, int maxSelectable,
                             int alreadyAddedCount) {
        this.context = context;
        this.items = items;
        this.gridColumns = gridColumns;
        this.maxSelectable = maxSelectable;
        this.alreadyAddedCount = alreadyAddedCount;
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
            convertView = View.inflate(context, R.layout.item_image_grid_community, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_main);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.selectArea = (RelativeLayout) convertView.findViewById(R.id.rl_select);
            holder.videoArea = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (gridColumns != 0) {
        }

        final ImageItem item = items.get(position);

        // Only items not marked isLoaded get an image request here. For loaded items the view's
        // current image is left as it is.
        if (!item.isLoaded) {
            // Clears the bitmap first so a recycled cell does not show the previous item's picture
            // while the new one loads.
            holder.thumbnail.setImageBitmap(null);

            // Type 2 items are loaded from a file Uri with the unknown-video icon as fallback, and
            // the video overlay is shown. Every other type is loaded as a photo with the overlay
            // hidden.
            if (item.type == 2) {   // video thumbnail
                ImageLoader2.loadUri(context, Uri.fromFile(new File(item.sourcePath)),
                        holder.thumbnail, R.mipmap.icon_unknow_video);
                holder.videoArea.setVisibility(View.VISIBLE);

            } else {  // photo
                ImageLoader2.loadImageSourceCache(context, item.sourcePath, holder.thumbnail,
                        R.mipmap.icon_unknow_photo);

                holder.videoArea.setVisibility(View.GONE);
            }
        }

        // A selected item shows its order number in place of the empty select icon.
        if (item.isSelected) {
            holder.selectIcon.setVisibility(View.GONE);
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(item.count + "");
        } else {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.GONE);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 1 taps on the thumbnail are forwarded. Taps on type 2 videos do
                // nothing.
                if (item.type == 1) {
                    listener.onPhotoClick(position);
                }
            }
        });
        final ViewHolder currentHolder = holder;
        holder.selectArea.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // The path is read again from the list at click
                                                     // time. The equality check below then ties the limit
                                                     // test to the item captured at bind.
                                                     String path = items.get(position).sourcePath;
                                                     Log.d("ImageGridAdapter", "path: " + path);
                                                     // The cap applies only when adding. Deselecting is
                                                     // always allowed even when selectedCount has reached
                                                     // maxSelectable.
                                                     if (item.sourcePath.equalsIgnoreCase(path) && !item.isSelected && selectedCount >= maxSelectable) {

                                                         // Picks the toast. With maxSelectable 9, or
                                                         // alreadyAddedCount equal to maxSelectable, it
                                                         // states the plain limit. With alreadyAddedCount 12
                                                         // and maxSelectable 3, it reports 9 already added
                                                         // and 3 allowed this time.
                                                         if (maxSelectable == 9 || (alreadyAddedCount - maxSelectable) == 0) {
                                                             DeviceUtils.showToast(context, "最多只能选择" + maxSelectable + "张图片！");
                                                         } else {
                                                             DeviceUtils.showToast(context, "已添加" + (alreadyAddedCount - maxSelectable) + "张，本次最多可选择" + maxSelectable + "张！");
                                                         }

                                                         return;
                                                     }
                                                     if (!item.isSelected) {
                                                         // gifs larger than 1 MB are rejected
                                                         if (item.sourcePath.endsWith(".gif") && (new File(item.sourcePath).length() > (1 * 1024 * 1024))) {
                                                             DeviceUtils.showToast(context, R.string.big_gif);
                                                             return;
                                                         }
                                                         item.isSelected = !item.isSelected;
                                                         currentHolder.countText.setVisibility(View.VISIBLE);
                                                         currentHolder.selectIcon.setVisibility(View.GONE);
                                                         // The increment comes before the count is assigned,
                                                         // so the third item picked gets badge 3. Only this
                                                         // cell changes, so no full refresh is needed.
                                                         selectedCount += 1;
                                                         currentHolder.countText.setText(selectedCount + "");
                                                         item.count = selectedCount;
                                                         //添加item
                                                         selectedPaths.add(path);
                                                         listener.onSelectionChanged(selectedCount);
                                                     } else if (item.isSelected) {
                                                         // Always sets the flag to false here, because this
                                                         // branch runs only for selected items.
                                                         item.isSelected = (item.isSelected) ? false : true;
                                                         currentHolder.countText.setVisibility(View.GONE);
                                                         currentHolder.selectIcon.setVisibility(View.VISIBLE);
                                                         selectedCount -= 1;

                                                         //移除item
                                                         selectedPaths.remove(path);

                                                         // renumber the items selected after this one
                                                         for (ImageItem imageItem : items) {
                                                             if (imageItem.isSelected) {
                                                                 if (imageItem.count > item.count) {
                                                                     imageItem.count--;
                                                                 }
                                                             }
                                                         }
                                                         // A full refresh is needed because other cells'
                                                         // badges changed, not just this one.
                                                         notifyDataSetChanged();
                                                         listener.onSelectionChanged(selectedCount);
                                                     }
                                                 }
                                             }

        );
        return convertView;
    }

    /**
     * Of these callbacks, this adapter calls only onPhotoClick and onSelectionChanged.
     */
    public interface ImageGridListener {
        void onImageSelected(ImageItem item);

        void onPhotoClick(int position);

        void onSelectionChanged(int count);

        void onPathSelected(String path);
    }

    public void setListener(ImageGridListener listener) {
        this.listener = listener;
    }

    public void setSelectedCount(int count) {
        // Sets the running total that numbering continues from. It needs to match the number of
        // items already marked selected, or new badges will skip or repeat numbers.
        this.selectedCount = count;
    }

    public void loadThumbnail(ImageView view, String path) {
        // Decodes a video frame on an AsyncTask worker thread and sets it on the view from
        // onPostExecute on the main thread.
        new ThumbnailTask(view, path).execute(new String[]{path});
    }



    public final class ViewHolder {
        ImageView thumbnail;
        ImageView selectIcon;
        TextView countText;
        RelativeLayout selectArea;
        RelativeLayout videoArea;
    }

    public List<ImageItem> getItems() {
        return items;
    }

    class ThumbnailTask extends AsyncTask {

        private ImageView target;
        private String path;

        public ThumbnailTask(ImageView target, String path) {
            this.target = target;
            this.path = path;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeThumbnail((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBitmap((Bitmap) o);
        }

        protected Bitmap decodeThumbnail(String... params) {
            String path = params[0];

            // Frames are requested at a fixed 117×117 size.
            return ImageUtils2.getVideoFrame(path, 117, 117);
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                target.setImageBitmap(bitmap);
            } else {
                // A null frame, meaning decoding gave nothing, falls back to the unknown-video
                // icon.
                target.setImageResource(R.mipmap.icon_unknow_video);
            }
        }
    }
}
