/*
 * Feeds a RecyclerView of transfer tasks in two row kinds. Tasks in state 16 use a finished layout
 * with time and size, and all others use a running layout with progress, status text and a
 * tappable status icon. Running tasks must come first and finished ones last, and setFinishedCount
 * must hold the number of finished ones, because both group headers and their counts are placed
 * from that number. Row taps and long taps go to a TransformItemListener, and status-icon taps go
 * to a TransformActionListener, either of which may be absent. File types 10 and 9 get previews
 * from ImageLoader2 and SmbImageLoader.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.backup.TransferTask;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.SmbImageLoader;
import com.quarinor.zlapp.utils.SmbUtils;

import java.util.List;

public class TransformListAdapter extends RecyclerView.Adapter {
    /**
     * Tag for the log line written in getItemViewType.
     */
    private String TAG = "StorageTransformListAdapter";
    private List<TransferTask> items;
    private Context context;
    private boolean editMode;
    /**
     * Count of finished tasks at the end of the list. Position items.size() - finishedCount is the
     * first finished row.
     */
    private int finishedCount;
    private TransformItemListener itemClickListener;
    private TransformActionListener actionListener;
    /**
     * Target size for the cropped image thumbnails, fixed in the constructor.
     */
    private int thumbWidth;
    private int thumbHeight;
    private static final int VIEW_TYPE_RUNNING = 0;
    private static final int VIEW_TYPE_FINISHED = 1;

    /**
     * Header templates in which %d receives the task count of the group.
     */
    private String downloadingFormat = "正在下载（%d）";
    private String downloadedFormat = "下载完成（%d）";
    private String uploadingFormat = "正在上传（%d）";
    private String uploadedFormat = "上传完成（%d）";

    private SmbImageLoader imageLoader;

    public TransformListAdapter(Context context, List<TransferTask> data) {
        super();
        this.context = context;
        this.items = data;

        // Both sides come from the screen width, which gives square thumbnails a quarter of it
        // wide. For example, a 1080-pixel-wide screen gives 270 by 270.
        thumbWidth = DeviceUtils.getScreenWidth(context) / 4;
        thumbHeight = DeviceUtils.getScreenWidth(context) / 4;

        imageLoader = SmbImageLoader.getInstance(context);
    }

    /**
     * Rebinds every row, so checkboxes appear and status views hide, or the reverse.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * This does not notify, so set it before refreshing the list, or the headers keep their old
     * positions and counts.
     */
    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public void setItemClickListener(TransformItemListener listener) {
        this.itemClickListener = listener;
    }

    public void setActionListener(TransformActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type comes from getItemViewType, so tasks in state 16 get the finished layout.
        if (viewType == VIEW_TYPE_RUNNING) {
            return new RunningViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_file_transform_unfinish_list, parent, false));
        } else {
            return new FinishedViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_file_transform_finish_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TransferTask item = items.get(position);
        if (holder instanceof RunningViewHolder) {

            final RunningViewHolder runningHolder = (RunningViewHolder) holder;
            // A reported long click is consumed, so no click follows it.
            runningHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(runningHolder.itemView, position);
                        return true;
                    }
                    return false;
                }
            });
            runningHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(runningHolder.itemView, position);
                    }
                }
            });

            // type 0 is a download, anything else an upload
            if (position == 0) {
                // The header on the first row counts running tasks as the list size minus
                // finishedCount. With 5 tasks, 2 of them finished, it reads 正在下载（3） when the first
                // task is a download. The direction comes from that first task alone.
                runningHolder.runningLabel.setText(String.format(item.getType() == 0 ? downloadingFormat : uploadingFormat, items.size() - finishedCount));
                runningHolder.runningLabel.setVisibility(View.VISIBLE);
            } else {
                runningHolder.runningLabel.setVisibility(View.GONE);
            }
            runningHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

            // The checkbox image follows the removable flag and is loaded even outside edit mode,
            // so it is already right when the checkbox is shown.
            ImageLoader2.loadResourceWithPlaceholder(context, item.isRemovable() ? R.mipmap.icon_chosen : R.mipmap.icon_choose_file, runningHolder.checkBox, -1);
            // Downloads always show the icon for their file type. Uploads read a preview from the
            // local path for types 10 and 9 and fall back to the type icon for other types.
            if (item.getType() == 0) {
                ImageLoader2.loadResourceWithPlaceholder(context, getFileIconRes(item.getFileType()), runningHolder.fileIcon, -1);
            } else {
                if (item.getFileType() == 10) {
                    ImageLoader2.loadImageCropped(context, item.getLocalUrl(), runningHolder.fileIcon, R.mipmap.icon_picture, thumbHeight, thumbWidth);
                } else if (item.getFileType() == 9) {
                    runningHolder.fileIcon.setTag(R.id.iv_file, item.getLocalUrl());
                    imageLoader.displayVideoThumbnail(item.getLocalUrl(), runningHolder.fileIcon);
                } else {
                    ImageLoader2.loadResourceWithPlaceholder(context, getFileIconRes(item.getFileType()), runningHolder.fileIcon, -1);
                }
            }

            // Downloads are named from the local path and uploads from the network path.
            runningHolder.nameView.setText(SmbUtils.getFileName(item.getType() == 0 ? item.getLocalUrl() : item.getNetUrl()));

            // state 13: failed
            if (item.getState() == 13) {
                // Text and colour are both set in each branch, so a recycled row does not keep the
                // red colour from an earlier failure.
                runningHolder.progressText.setText(item.getType() == 0 ? R.string.download_fail : R.string.upload_fail);
                runningHolder.progressText.setTextColor(context.getResources().getColor(R.color.button_red_alpha100));
            } else {
                runningHolder.progressText.setText(String.format(item.getType() == 0 ? "已下载：%s/%s" : "已上传：%s/%s",
                        FileUtils2.formatFileSize(item.getStart()), FileUtils2.formatFileSize(item.getLength())));
                runningHolder.progressText.setTextColor(context.getResources().getColor(R.color.warm_grey));
            }
            // Tasks above 1 GiB are scaled to KiB so the int max and progress stay in range. For
            // example, 3221225472 bytes gives a max of 3145728.
            if (item.getLength() > 1024 * 1024 * 1024) {
                int maxSize = (int) (item.getLength() / 1024);
                int currentSize = (int) (item.getStart() / 1024);
                runningHolder.progressBar.setMax(maxSize);
                runningHolder.progressBar.setProgress(currentSize);
            } else {
                runningHolder.progressBar.setMax((int) item.getLength());
                runningHolder.progressBar.setProgress((int) item.getStart());
            }

            // The icon depends on both the direction and the state, as picked by getStatusIconRes.
            ImageLoader2.loadResourceWithPlaceholder(context, getStatusIconRes(item.getType(), item.getState()), runningHolder.statusIcon, -1);

            // state 10: running, state 12: waiting
            if (item.getState() == 10) {
                runningHolder.statusText.setTextColor(context.getResources().getColor(R.color.theme_orange));
                runningHolder.statusText.setText(item.getExtraInfo());
            } else if (item.getState() == 12) {
                runningHolder.statusText.setTextColor(context.getResources().getColor(R.color.warm_grey));
                runningHolder.statusText.setText(R.string.waiting);
            } else {
                // Other states blank the text but keep whatever colour the recycled row last had.
                runningHolder.statusText.setText("");
            }
            // In edit mode the status icon and text give way to the checkbox.
            runningHolder.statusIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
            runningHolder.statusText.setVisibility(editMode ? View.GONE : View.VISIBLE);

            // The state is read when the icon is tapped, so the action matches the task's current
            // state. Tasks in any other state ignore the tap.
            runningHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        if (item.getState() == 13) {
                            actionListener.onRetry(item);
                        } else if (item.getState() == 10) {
                            actionListener.onPause11(item);
                        } else if (item.getState() == 12) {
                            actionListener.onStart(item);
                        }
                    }
                }
            });
        } else {

            final FinishedViewHolder finishedHolder = (FinishedViewHolder) holder;
            finishedHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(finishedHolder.itemView, position);
                        return true;
                    }
                    return false;
                }
            });
            finishedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(finishedHolder.itemView, position);
                    }
                }
            });
            // Only the first finished row, at the list size minus finishedCount, shows the
            // finished header. With 5 tasks and 2 finished, that is position 3, reading 下载完成（2）
            // for a download.
            if (position == items.size() - finishedCount) {
                finishedHolder.finishedLabel.setText(String.format(item.getType() == 0 ? downloadedFormat : uploadedFormat, finishedCount));
                finishedHolder.finishedLabel.setVisibility(View.VISIBLE);
            } else {
                finishedHolder.finishedLabel.setVisibility(View.GONE);
            }
            finishedHolder.nameView.setText(SmbUtils.getFileName(item.getType() == 0 ? item.getLocalUrl() : item.getNetUrl()));
            finishedHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

            ImageLoader2.loadResourceWithPlaceholder(context, item.isRemovable() ? R.mipmap.icon_chosen : R.mipmap.icon_choose_file, finishedHolder.checkBox, -1);

            // Finished rows choose previews by file type alone, for both directions, reading from
            // the local path.
            if (item.getFileType() == 10) {
                ImageLoader2.loadImageCropped(context, item.getLocalUrl(), finishedHolder.fileIcon, R.mipmap.icon_picture, thumbHeight, thumbWidth);
            } else if (item.getFileType() == 9) {
                finishedHolder.fileIcon.setTag(R.id.iv_file, item.getLocalUrl());
                imageLoader.displayVideoThumbnail(item.getLocalUrl(), finishedHolder.fileIcon);
            } else {
                ImageLoader2.loadResourceWithPlaceholder(context, getFileIconRes(item.getFileType()), finishedHolder.fileIcon, -1);
            }
            // The sort key must be a decimal long string, or Long.valueOf throws
            // NumberFormatException.
            finishedHolder.timeView.setText(DeviceUtils.formatDateTimeWithSeconds(Long.valueOf(item.getSortKey())));
            finishedHolder.sizeView.setText(FileUtils2.formatFileSize(item.getLength()));
        }
    }

    public void prepareItem(int position) {
        TransferTask item = items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the state, so a task moving into or out of state 16
        // changes layout when it is next rebound.
        Log.d(TAG, "getItemViewType:" + position + " " + items.get(position).getType());
        // state 16: transfer finished
        return items.get(position).getState() == 16 ? VIEW_TYPE_FINISHED : VIEW_TYPE_RUNNING;
    }

    /**
     * Looks up every row view once at creation, so binding only sets values.
     */
    private class RunningViewHolder extends RecyclerView.ViewHolder {
        TextView runningLabel;
        ImageView checkBox;
        ImageView fileIcon;
        TextView nameView;
        ProgressBar progressBar;
        TextView progressText;
        ImageView statusIcon;
        TextView statusText;

        public RunningViewHolder(View itemView) {
            super(itemView);
            runningLabel = (TextView) itemView.findViewById(R.id.tv_running);
            checkBox = (ImageView) itemView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            fileIcon = (ImageView) itemView.findViewById(R.id.iv_file);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    private class FinishedViewHolder extends RecyclerView.ViewHolder {
        TextView finishedLabel;
        ImageView checkBox;
        ImageView fileIcon;
        TextView nameView;
        TextView timeView;
        TextView sizeView;

        public FinishedViewHolder(View itemView) {
            super(itemView);

            finishedLabel = (TextView) itemView.findViewById(R.id.tv_finish);
            checkBox = (ImageView) itemView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            fileIcon = (ImageView) itemView.findViewById(R.id.iv_file);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
        }
    }

    /**
     * Each call passes the adapter position the row was bound with.
     */
    public interface TransformItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * The state at tap time picks the method: onRetry for 13, onPause11 for 10 and onStart for 12.
     */
    public interface TransformActionListener {
        void onRetry(TransferTask item);

        void onPause11(TransferTask item);

        void onStart(TransferTask item);
    }

    /**
     * Types without a case, such as 12, get the generic icon.
     */
    private int getFileIconRes(int fileType) {
        switch (fileType) {
            case 8:
                return R.mipmap.icon_finder;
            case 9:
                return R.mipmap.icon_video;
            case 10:
                return R.mipmap.icon_picture;
            case 11:
                return R.mipmap.icon_audio;
            case 13:
                return R.mipmap.icon_zip;
            case 14:
                return R.mipmap.icon_doc;
            case 15:
                return R.mipmap.icon_apk;
            case 16:
                return R.mipmap.icon_disk;
            default:
                return R.mipmap.icon_other;
        }
    }

    /**
     * Only the failure icon differs by direction. Running uses the same icon for both directions,
     * and every other state gets the wait icon.
     */
    private int getStatusIconRes(int transformType, int state) {
        if (transformType == 0) {
            switch (state) {
                case 10:
                    return R.mipmap.icon_running;
                case 13:
                    return R.mipmap.icon_download_fail;
                default:
                    return R.mipmap.icon_download_wait;
            }
        } else {
            switch (state) {
                case 10:
                    return R.mipmap.icon_running;
                case 13:
                    return R.mipmap.icon_upload_fail;
                default:
                    return R.mipmap.icon_download_wait;
            }
        }
    }
}
