/*
 * Backs a picker grid of local photos and videos, tracking which items the user selects and
 * numbering them in the order they were picked. getView binds each ImageItem to a recycled cell,
 * loads its thumbnail and attaches two click handlers. Tapping the thumbnail reports an image's
 * position through ImageViewCallback, and tapping the select area toggles selection. The select
 * handler keeps currentCount, mSelectedList and each item's count in step, then reports the new
 * total through updateCount. setCallback has to be called before any cell is tapped, and
 * setCurrentCount can seed the running count from outside.
 */
package com.quarinor.communitynative.adapters;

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

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private List<ImageItem> mImageItemList;
    private Context mContext;
    public int selectTotal = 0;
    public long mFileLength = 0;
    /**
     * Paths in the order they were selected; deselecting removes the first entry equal to the
     * path.
     */
    public ArrayList<String> mSelectedList = new ArrayList<>();
    private int mLoadSituation;
    /**
     * Cap on how many items may be selected in this grid; totalCount is compared with it to pick
     * the limit message, and their difference is reported as the number already added.
     */
    private int maxCount;
    private int totalCount;
    /**
     * Number of items currently selected; it also supplies badge numbers, so a new pick gets
     * currentCount + 1.
     */
    private int currentCount = 0;
    /**
     * Codes compared against ImageItem.type to tell stills from videos.
     */
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private ImageViewCallback mCallback;
    private boolean isFromPostThread;
    private boolean isSupportGif = true;
    /**
     * Edge length in pixels for the square thumbnails decoded for cells.
     */
    private int mSize;

    public ImageGridAdapter(Context context, List<ImageItem> imageItemList, int loadSituation, int maxCount, int
            totalCount) {
        mContext = context;
        mImageItemList = imageItemList;
        this.mLoadSituation = loadSituation;
        this.maxCount = maxCount;
        this.totalCount = totalCount;
        // Below the 160 max-memory threshold cells decode at an eighth of the screen width instead
        // of a quarter, e.g. a 1080 px screen gives 135 rather than 270.
        if (CommonUtils.getMaxMemory(mContext) < 160) {
            mSize = CommonUtils.getScreenWidth(mContext) / 8;
        } else {
            mSize = CommonUtils.getScreenWidth(mContext) / 4;
        }
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return mImageItemList != null ? mImageItemList.size() : 0;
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
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        Holder viewHolder;
        // Children are looked up once per inflated cell and cached in a Holder on its tag, so
        // recycled cells skip findViewById.
        if (convertView == null) {
            viewHolder = new Holder();
            convertView = View.inflate(mContext,
                    R.layout.item_image_grid_community, null);
            viewHolder.ivMain = (ImageView) convertView.findViewById(R.id.iv_main);
            viewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            viewHolder.rlSelect = (RelativeLayout) convertView.findViewById(R.id.rl_select);
            viewHolder.rlVideoSign = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            viewHolder.tvSelect = (TextView) convertView.findViewById(R.id.tv_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView
                    .getTag();
        }
        if (mLoadSituation != 0) {
        }
        final ImageItem imageItem = mImageItemList.get(position);
        // Clearing the bitmap first keeps a recycled cell from showing the previous item's picture
        // while the new one loads; items flagged isLoaded skip loading entirely.
        if (!imageItem.isLoaded) {
            viewHolder.ivMain.setImageBitmap(null);
            // Videos load from a file Uri with the video placeholder and show the video marker;
            // anything else loads resized to mSize square with the photo placeholder.
            if (imageItem.type == VIDEO) {
                ImageUtil.loadImage(mContext, Uri.fromFile(new File(imageItem.sourcePath)), viewHolder.ivMain, R
                        .mipmap.icon_unknow_video);
                viewHolder.rlVideoSign.setVisibility(View.VISIBLE);
            } else {
                ImageUtil.loadStaticImageWithResize(mContext, imageItem.sourcePath, viewHolder.ivMain, R.mipmap
                        .icon_unknow_photo, mSize, mSize);
                viewHolder.rlVideoSign.setVisibility(View.GONE);
            }
        }
        // Selected cells show their pick number in place of the empty select icon.
        if (imageItem.isSelected) {
            viewHolder.ivSelect.setVisibility(View.GONE);
            viewHolder.tvSelect.setVisibility(View.VISIBLE);
            viewHolder.tvSelect.setText(imageItem.count + "");
        } else {
            viewHolder.ivSelect.setVisibility(View.VISIBLE);
            viewHolder.tvSelect.setVisibility(View.GONE);
        }
        viewHolder.ivMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only images are forwarded for preview; tapping a video thumbnail does nothing
                // here.
                if (imageItem.type == IMAGE) {
                    mCallback.onListener(position);
                }
            }
        });
        // Final copy so the select listener can update this cell's views.
        final Holder holder = viewHolder;
        viewHolder.rlSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = mImageItemList.get(position).sourcePath;
                Log.d("ImageGridAdapter", "path: " + path);
                // Picking a new item is refused once currentCount reaches maxCount; deselecting is
                // still allowed.
                if (imageItem.sourcePath.equalsIgnoreCase(path) && !imageItem.isSelected && currentCount >= maxCount) {
                    // With maxCount 9, or nothing added earlier, a plain limit toast is shown;
                    // otherwise, e.g. totalCount 9 and maxCount 6, the toast reports 3 already
                    // added and 6 allowed this time.
                    if (maxCount == 9 || (totalCount - maxCount) == 0) {
                        if (isFromPostThread) {
                            CommonUtils.showToast(mContext, "最多只能选择" + maxCount + "张图片！");
                        } else {
                            CommonUtils.showToast(mContext, "最多添加4张哦~");
                        }
                    } else {
                        CommonUtils.showToast(mContext, "已添加" + (totalCount - maxCount) + "张，本次最多可选择" + 
                                maxCount + "张！");
                    }
                    return;
                }
                if (!imageItem.isSelected) {
                    // GIFs may be unsupported or limited to 1 MB
                    if (imageItem.sourcePath.endsWith(".gif")) {
                        if (!isSupportGif) {
                            CommonUtils.showToast(mContext, R.string.unsupport_gif);
                            return;
                        }
                        // File.length counts bytes, so the limit is 1048576; a file that cannot be
                        // read reports 0 and passes.
                        if (new File(imageItem.sourcePath).length() > 1024 * 1024) {
                            CommonUtils.showToast(mContext, R.string.big_gif);
                            return;
                        }
                    }
                    // On selection the item takes the incremented count as its badge, e.g. with
                    // two already picked it becomes 3.
                    imageItem.isSelected = !imageItem.isSelected;
                    holder.tvSelect.setVisibility(View.VISIBLE);
                    holder.ivSelect.setVisibility(View.GONE);
                    currentCount++;
                    holder.tvSelect.setText(currentCount + "");
                    imageItem.count = currentCount;
                    mSelectedList.add(path);
                    // Only this cell changes when selecting, so no full refresh is made here.
                    mCallback.updateCount(currentCount);
                } else if (imageItem.isSelected) {
                    // This always sets isSelected to false.
                    imageItem.isSelected = !imageItem.isSelected ? true : false;
                    holder.tvSelect.setVisibility(View.GONE);
                    holder.ivSelect.setVisibility(View.VISIBLE);
                    currentCount--;
                    mSelectedList.remove(path);
                    // shift down the numbers of items selected after this one
                    for (ImageItem item : mImageItemList) {
                        // E.g. with badges 1, 2 and 3, deselecting 2 turns 3 into 2, keeping
                        // numbers contiguous.
                        if (item.isSelected && item.count > imageItem.count) {
                            item.count -= 1;
                        }
                    }
                    // A full refresh is needed because renumbered badges may sit in other cells.
                    notifyDataSetChanged();
                    mCallback.updateCount(currentCount);
                }
            }
        });
        return convertView;
    }

    public void setFromPostThread(boolean fromPostThread) {
        isFromPostThread = fromPostThread;
    }

    public void setSupportGif(boolean supportGif) {
        isSupportGif = supportGif;
    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag.
     */
    public final class Holder {
        ImageView ivMain;
        ImageView ivSelect;
        RelativeLayout rlVideoSign;
        RelativeLayout rlSelect;
        TextView tvSelect;
    }

    public void setCallback(ImageViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Within this adapter only onListener(int) and updateCount are called.
     */
    public interface ImageViewCallback {
        void onListener(int position);

        void onListener(ImageItem imageItem);

        void onListener(String path);

        void updateCount(int currentCount);
    }

    /**
     * Later picks are numbered from this value plus one.
     */
    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    /**
     * Builds a video thumbnail on a background thread and puts it into the given view when done.
     */
    public void showImageByAsyncTask(ImageView view, String path) {
        NewsAsyncTask newsAsyncTask = new NewsAsyncTask(view, path);
        newsAsyncTask.execute(new String[]{path});
    }

    public List<ImageItem> getmImageItemList() {
        return mImageItemList;
    }

    class NewsAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView mImageView;
        private String mUrl;

        public NewsAsyncTask(ImageView imageView, String url) {
            mImageView = imageView;
            mUrl = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            // Thumbnail is requested at 117 by 117.
            return ImageUtils.createVideoThumbnail(params[0], 117, 117);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // If no thumbnail could be made the video placeholder is shown instead.
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            } else {
                mImageView.setImageResource(R.mipmap.icon_unknow_video);
            }
        }
    }
}
