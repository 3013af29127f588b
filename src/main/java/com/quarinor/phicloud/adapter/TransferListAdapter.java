/*
 * Binds TransferItem records to rows that show name, type icon, progress, speed, transferred size
 * and status for uploads and downloads. getView inflates a row only when no recycled view is given
 * and caches its views in a TransferViewHolder tag. It then picks the icon from the MIME type and
 * status and calls bindStatusViews. Rows whose file id starts with WX/ or PV/ are then redrawn by
 * bindWeixinFolder. The update methods patch a single on-screen row through its cached holder
 * instead of redrawing the whole list. Every method works on the list passed to the constructor.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;

/**
 * 传输列表适配器
 */
public class TransferListAdapter extends BaseFileAdapter<TransferItem> {

    private Context context2;
    /**
     * This is the caller's list itself, not a copy. replaceItems, the remove methods and the
     * update methods change it in place, so the changes are visible to anyone holding it,
     * including callers of getItems2.
     */
    private ArrayList<TransferItem> items2;
    /**
     * When this is 0, newly inflated rows show the progress bar, size and speed views; any other
     * value hides them. It is read only at inflation, and bindStatusViews may still show size and
     * speed again depending on status.
     */
    private int     displayMode;

    public TransferListAdapter(Context context, ArrayList<TransferItem> items, int displayMode) {
        super();
        this.context2 = context;
        this.items2 = items;
        this.displayMode = displayMode;
    }

    public ArrayList<TransferItem> getItems2() {
        return items2;
    }

    @Override
    public int getCount() {
        if (items2 != null) {
            return items2.size();
        } else {
            return 0;
        }
    }

    /**
     * Copies the new items into the existing list instead of swapping the reference, so holders of
     * the old list see the change. Passing the adapter's own list clears it before addAll runs,
     * which leaves it empty.
     */
    public void replaceItems(ArrayList<TransferItem> items) {
        this.items2.clear();
        this.items2.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int index) {
        return items2.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the first element equal to i and refreshes the list view.
     */
    public void removeItem(TransferItem i) {
        items2.remove(i);
        if (items2.size() == 0) {
            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Calls List.remove(int), so i is an index, not an element. Observers are notified only when
     * the list becomes empty; otherwise the caller must call notifyDataSetChanged to redraw.
     */
    public void removeItemAt(int i) {
        items2.remove(i);
        if (items2.size() == 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TransferViewHolder holder;
        if (convertView == null) {
            holder = new TransferViewHolder();
            convertView = LayoutInflater.from(context2).inflate(R.layout.adapter_transferlist_fragment, null);
            holder.fileIcon = ((ImageView) convertView.findViewById(R.id.file_icon));
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.statusView = (TextView) convertView.findViewById(R.id.file_status);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            // The bar runs from 0 to 100, matching bindStatusViews, which multiplies the item's
            // percent by 100.
            holder.progressBar.setMax(100);
            holder.speedView = (TextView) convertView.findViewById(R.id.file_speed);
            holder.needTimeView = (TextView) convertView.findViewById(R.id.need_time);
            holder.reminderView = (TextView) convertView.findViewById(R.id.wx_reminder);
            // The need-time view is hidden for every row; only reminderView shows time text, and
            // only for WX/PV folder rows.
            holder.needTimeView.setVisibility(View.GONE);
            holder.sizeView = (TextView) convertView.findViewById(R.id.sizeText);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);

            // 模式 0 显示进度、大小和速度
            if (displayMode == 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.speedView.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.needTimeView.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.GONE);
                holder.speedView.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = ((TransferViewHolder) convertView.getTag());
        }
        // The code below runs on every bind, for new and recycled rows alike, so each icon branch
        // sets the play icon's visibility again.
        TransferItem item = items2.get(position);
        // Below Android M, the name is shown with spaces removed. When the name is longer than 35
        // characters it is shortened to its first 9 and last 10 characters around "..."; a
        // 40-character name becomes 22 characters. The length test and the cut both use the name
        // with spaces kept. Any exception, such as a null name, is only printed, and the row keeps
        // whatever name text it already had.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                holder.nameView.setText(item.getName().toString().replace(" ", ""));
                if (item.getName().toString().length() > 35) {
                    String name = item.getName().toString();
                    name = name.substring(0, 9) + "..." + name.substring(name.length() - 10, name.length());
                    holder.nameView.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // From M on, the full name is shown unchanged.
            holder.nameView.setText(item.getName());
        }
        // The icon is chosen by MIME type in a fixed order: IMAGE_TYPE, then audio (matched by the
        // "audio/" substring), VIDEO_TYPE, EXCEL_TYPE, PPT_TYPE, PDF_TYPE, WORD_TYPE, ZIP_TYPE,
        // and finally a default. The type codes come from the inherited getMimeType. Only video
        // rows show the play overlay, and a null MIME type gets the generic file icon.
        if (item.getMime() != null) {
            if (getMimeType(item.getMime()) == IMAGE_TYPE) {
                // Upload thumbnails come from the local file and download thumbnails from the
                // remote thumb. In other states the placeholder icon is shown.
                if (item.getStatus() == TransferItem.STATUS_UPLOADING
                        || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL
                        || item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING
                        || item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE) {
                    GlideUtils.loadImageWithPlaceholder(context2, item.getLocalpath(), holder.fileIcon, R.mipmap.filelist_icon_png);
                } else if (item.getStatus() == TransferItem.STATUS_DOWNLOADING
                        || item.getStatus() == TransferItem.STATUS_DOWNLOAD_FAIL
                        || item.getStatus() == TransferItem.STATUS_DOWNLOAD_PAUSE
                        || item.getStatus() == TransferItem.STATUS_DOWNLOAD_WAITTING) {
                    GlideUtils.loadImageWithPlaceholder(context2, item.getThumb(), holder.fileIcon, R.mipmap.filelist_icon_png);
                } else {
                    // Completed and all other statuses show only the placeholder; no thumbnail is
                    // loaded.
                    holder.fileIcon.setImageResource(R.mipmap.filelist_icon_png);
                }
                holder.playIcon.setVisibility(View.GONE);
            } else if (item.getMime().contains("audio/")) {
                holder.playIcon.setVisibility(View.GONE);
                holder.fileIcon.setImageResource(R.mipmap.icon_myfie_music);
            } else if (getMimeType(item.getMime()) == VIDEO_TYPE) {
                holder.playIcon.setVisibility(View.VISIBLE);
                // Uses the same status split as for images: upload-side statuses load the local
                // file and download-side statuses load the remote thumb, with the video icon as
                // placeholder.
                if (item.getStatus() == TransferItem.STATUS_UPLOADING
                        || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL
                        || item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING
                        || item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE) {
                    GlideUtils.loadImageWithPlaceholder(context2, item.getLocalpath(), holder.fileIcon, R.mipmap.filelist_icon_video);
                } else if (item.getStatus() == TransferItem.STATUS_DOWNLOADING
                        || item.getStatus() == TransferItem.STATUS_DOWNLOAD_FAIL
                        || item.getStatus() == TransferItem.STATUS_DOWNLOAD_PAUSE
                        || item.getStatus() == TransferItem.STATUS_DOWNLOAD_WAITTING) {
                    GlideUtils.loadImageWithPlaceholder(context2, item.getThumb(), holder.fileIcon, R.mipmap.filelist_icon_video);
                } else {
                    holder.fileIcon.setImageResource(R.mipmap.filelist_icon_video);
                }
            } else if (getMimeType(item.getMime()) == EXCEL_TYPE) {
                holder.playIcon.setVisibility(View.GONE);
                holder.fileIcon.setImageResource(R.mipmap.filelist_icon_xls);
            } else if (getMimeType(item.getMime()) == PPT_TYPE) {
                holder.playIcon.setVisibility(View.GONE);
                holder.fileIcon.setImageResource(R.mipmap.filelist_icon_ppt);
            } else if (getMimeType(item.getMime()) == PDF_TYPE) {
                holder.playIcon.setVisibility(View.GONE);
                holder.fileIcon.setImageResource(R.mipmap.filelist_icon_pdf);
            } else if (getMimeType(item.getMime()) == WORD_TYPE) {
                holder.playIcon.setVisibility(View.GONE);
                holder.fileIcon.setImageResource(R.mipmap.filelist_icon_word);
            } else if (getMimeType(item.getMime()) == ZIP_TYPE) {
                holder.playIcon.setVisibility(View.GONE);
                holder.fileIcon.setImageResource(R.mipmap.filelist_icon_zip);
            } else {
                holder.playIcon.setVisibility(View.GONE);
                holder.fileIcon.setImageResource(R.mipmap.filelist_icon_def);
            }
        } else {
            holder.playIcon.setVisibility(View.GONE);
            holder.fileIcon.setImageResource(R.mipmap.ic_my_file);
        }
        // Status views are bound after the icon. For WX/ and PV/ file ids, bindWeixinFolder then
        // may override the icon, progress, size, speed and reminder. The file id must be non-null
        // here, and exceptions thrown by the folder binding are only printed.
        bindStatusViews(holder, item);
        if (item.getFileId().startsWith("WX/") || item.getFileId().startsWith("PV/")) {
            try {
                bindWeixinFolder(holder, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Fills progress, speed, transferred size and status text from the item's percent, speed
     * string, size string and status code. The reminder view is hidden first so that a recycled
     * WX/PV row does not keep its time text.
     */
    private void bindStatusViews(TransferViewHolder holder, TransferItem item) {
        holder.reminderView.setVisibility(View.GONE);
        // new Double(...).intValue() truncates, so a percent of 0.427 gives progress 42 and 0.999
        // gives 99.
        holder.progressBar.setProgress(new Double(item.getPercent() * 100.0).intValue());
        if (TextUtils.isEmpty(item.getSpeed())) {
            holder.speedView.setVisibility(View.GONE);
        } else {
            holder.speedView.setText(item.getSpeed());
        }
        // This second check decides the final visibility and overrides the first branch: a null
        // speed or exactly "0" hides the view, and any other value shows it.
        if (null == item.getSpeed() || item.getSpeed().equals("0")) {
            holder.speedView.setVisibility(View.GONE);
        } else {
            holder.speedView.setVisibility(View.VISIBLE);
        }
        // 显示已传输的字节数/总大小
        if (!TextUtils.isEmpty(item.getSize())) {
            // The size string must parse as a long, or Long.valueOf throws NumberFormatException.
            // Done bytes are the size times the percent, truncated to a long; size "2048000" at
            // percent 0.5 gives 1024000 bytes. The text is the formatted done size, a slash, and
            // the formatted total.
            String doneSize = FileUtils.formatByteSize((long) (Long.valueOf(item.getSize()).longValue() * item.getPercent()));
            String totalSize = FileUtils.formatByteSize(Long.valueOf(item.getSize()).longValue());
            holder.sizeView.setText(doneSize + "/" + totalSize);
            holder.sizeView.setVisibility(View.VISIBLE);
        }
        // Each status sets its own text and adjusts size and speed visibility. Any status not
        // listed falls through to the unknown-status text.
        if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
            holder.statusView.setText("上传成功");
            holder.needTimeView.setVisibility(View.GONE);
        } else if (item.getStatus() == TransferItem.STATUS_UPLOADING) {
            holder.statusView.setText("正在上传");
            holder.sizeView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == TransferItem.STATUS_UPLOADQN_SUCCESS) {
            // 此状态下不更新状态文字
        } else if (item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL || item.getStatus() == TransferItem.STATUS_UPLOAD_NOTIFY_FAIL) {
            holder.statusView.setText("上传失败");
            // INVISIBLE keeps the speed view's space in the layout, unlike the GONE used for the
            // other statuses.
            holder.speedView.setVisibility(View.INVISIBLE);
        } else if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE) {
            holder.statusView.setText("上传暂停");
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.speedView.setVisibility(View.GONE);
        } else if (item.getStatus() == TransferItem.STATUS_DOWNLOADING) {
            holder.statusView.setText("正在下载");
        } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_PAUSE) {
            holder.statusView.setText("下载暂停");
            holder.speedView.setVisibility(View.GONE);
        } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_FAIL) {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.statusView.setText("下载失败");
            holder.speedView.setVisibility(View.GONE);
        } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
            holder.statusView.setText("下载完成");
        } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_WAITTING || item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING) {
            holder.statusView.setText("等待中...");
            holder.speedView.setVisibility(View.GONE);
        } else {
            holder.statusView.setText("未知");
        }
    }

    /**
     * Redraws a WX/ or PV/ row. Five exact file ids get a folder icon; any other id keeps the icon
     * set in getView. It then shows reminderView with the item's need time and branches on status:
     * paused, waiting to read data, or anything else. Any other status shows zeroed size and speed
     * for uploads and blanks them on failure.
     */
    private void bindWeixinFolder(TransferViewHolder holder, TransferItem item) {
        if (item.getFileId().equals("WX/image")) {
            holder.fileIcon.setImageResource(R.mipmap.ic_wx_image_folder);
        } else if (item.getFileId().equals("WX/video")) {
            holder.fileIcon.setImageResource(R.mipmap.ic_wx_video_folder);
        } else if (item.getFileId().equals("WX/other")) {
            holder.fileIcon.setImageResource(R.mipmap.ic_wx_file_folder);
        } else if (item.getFileId().equals("PV/image")) {
            holder.fileIcon.setImageResource(R.mipmap.ic_pv_folder);
        } else if (item.getFileId().equals("PV/video")) {
            holder.fileIcon.setImageResource(R.mipmap.ic_pv_folder);
        }
        holder.reminderView.setVisibility(View.VISIBLE);
        // Here the percent is truncated without the ×100 scaling used in bindStatusViews, so 42.7
        // gives 42 and 0.427 gives 0.
        holder.progressBar.setProgress((int) item.getPercent());
        holder.reminderView.setText("(剩余" + item.getNeedTime() + ")");

        if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE) {
            holder.statusView.setText("上传暂停");
            holder.sizeView.setVisibility(View.GONE);
            holder.speedView.setVisibility(View.GONE);
            holder.progressBar.setProgress((int) item.getPercent());
            holder.reminderView.setText("(剩余" + item.getNeedTime() + ")");
        } else if (item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX) {
            holder.sizeView.setVisibility(View.GONE);
            holder.speedView.setVisibility(View.GONE);
            holder.statusView.setText("读取数据中");
            holder.reminderView.setText("");
        } else {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.speedView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getSize())) {
                // The size string must parse as a long. The done part is always shown as a fixed
                // 0K.
                holder.sizeView.setText("0K/" + FileUtils.formatByteSize(Long.valueOf(item.getSize()).longValue()));
            }

            if (item.getStatus() == TransferItem.STATUS_UPLOADING) {
                holder.speedView.setText("0KB/s");
            } else if (item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
                holder.speedView.setText("");
                holder.sizeView.setText("");
            }
        }
    }

    public class TransferViewHolder {


        private ImageView   fileIcon;                                               // 文件icon
        private ImageView   playIcon;                                               // 视频播放icon
        private TextView    nameView;                                               // name
        private TextView    statusView;                                             // status
        private ProgressBar progressBar;                                            // progress
        private TextView    needTimeView;                                           // need time
        private TextView    speedView;                                              // speed
        private TextView    sizeView;                                               // size
        private TextView    reminderView;                                           // 剩余时间
    }

    /**
     * Refreshes one row in place, matching items by file id. The loop keeps the last match, so
     * with duplicate ids the last one wins. With no match the index stays -1 and nothing happens.
     * Only a row currently on screen is touched: the offset from the first visible position picks
     * the child, and a null child, past the visible range, is skipped. The list entry is replaced
     * only in that case, so an off-screen item keeps its old object.
     */
    public void updateItemView(TransferItem item, ListView listView) {
        // The item and its file id must be non-null, or the equals call below throws.
        String itemFileId = item.getFileId();
        if (items2 == null || items2.size() == 0) {
            return;
        }
        int updateIndex = -1;
        for (int i = 0; i < items2.size(); i++) {
            if (itemFileId.equals(items2.get(i).getFileId())) {
                updateIndex = i;
            }
        }

        int currentFirstVisibleItemIndex = listView.getFirstVisiblePosition();
        if ((updateIndex - currentFirstVisibleItemIndex) >= 0) {
            // Each ListView child is expected to be a SwipeMenuLayout whose content view carries
            // the TransferViewHolder tag; any other view type fails the cast.
            SwipeMenuLayout swipeLayout = (SwipeMenuLayout) listView.getChildAt(updateIndex - currentFirstVisibleItemIndex);
            if (swipeLayout != null) {
                TransferViewHolder holder = (TransferViewHolder) swipeLayout.getContentView().getTag();
                if (holder != null) {
                    TransferItem oldItem = items2.get(updateIndex);
                    items2.set(updateIndex, item);

                    // The progress, speed and status views are looked up again from the row before
                    // binding, and the holder is stored back on the content view afterwards.
                    holder.progressBar = (ProgressBar) swipeLayout.findViewById(R.id.progress);
                    holder.speedView = (TextView) swipeLayout.findViewById(R.id.file_speed);
                    holder.statusView = (TextView) swipeLayout.findViewById(R.id.file_status);
                    bindStatusViews(holder, item);

                    // Any swipe menu open on the row is closed after the update.
                    swipeLayout.smoothCloseMenu();
                    swipeLayout.getContentView().setTag(holder);
                }
            }
        }
    }

    /**
     * Does the same in-place row refresh as updateItemView, but matches items by key instead of
     * file id. The key must be non-null.
     */
    public void updateItemViewByKey(TransferItem item, ListView listView) {
        String itemKey = item.getKey();
        if (items2 == null || items2.size() == 0) {
            return;
        }
        int updateIndex = -1;
        for (int i = 0; i < items2.size(); i++) {
            if (itemKey.equals(items2.get(i).getKey())) {
                updateIndex = i;
            }
        }

        int currentFirstVisibleItemIndex = listView.getFirstVisiblePosition();
        if ((updateIndex - currentFirstVisibleItemIndex) >= 0) {
            SwipeMenuLayout swipeLayout = (SwipeMenuLayout) listView.getChildAt(updateIndex - currentFirstVisibleItemIndex);
            if (swipeLayout != null) {
                TransferViewHolder holder = (TransferViewHolder) swipeLayout.getContentView().getTag();
                if (holder != null) {
                    TransferItem oldItem = items2.get(updateIndex);
                    items2.set(updateIndex, item);

                    holder.progressBar = (ProgressBar) swipeLayout.findViewById(R.id.progress);
                    holder.speedView = (TextView) swipeLayout.findViewById(R.id.file_speed);
                    holder.statusView = (TextView) swipeLayout.findViewById(R.id.file_status);
                    bindStatusViews(holder, item);

                    swipeLayout.smoothCloseMenu();
                    swipeLayout.getContentView().setTag(holder);
                }
            }
        }
    }

    /**
     * 更新微信/PV 文件夹条目的显示
     */
    public void updateWeixinItemAt(TransferItem item, ListView listView, String action, int pos) {
        // pos is a list index supplied by the caller and must lie within items2. It becomes a
        // child index by subtracting the first visible position, and rows off screen are skipped.
        // The action string decides which fields are written: speed detail, single-file
        // completion, or already-uploaded. Any other action only reaches the status block.
        int currentFirstVisibleItemIndex = listView.getFirstVisiblePosition();
        if ((pos - currentFirstVisibleItemIndex) >= 0) {
            SwipeMenuLayout swipeLayout = (SwipeMenuLayout) listView.getChildAt(pos - currentFirstVisibleItemIndex);
            if (swipeLayout != null) {
                TransferViewHolder holder = (TransferViewHolder) swipeLayout.getContentView().getTag();
                if (holder != null) {
                    items2.set(pos, item);
                    // This is read after the set, so oldItem is the item just passed in, and the
                    // size and status below come from it.
                    TransferItem oldItem = items2.get(pos);

                    holder.progressBar = (ProgressBar) swipeLayout.findViewById(R.id.progress);
                    holder.speedView = (TextView) swipeLayout.findViewById(R.id.file_speed);
                    holder.statusView = (TextView) swipeLayout.findViewById(R.id.file_status);
                    holder.reminderView = (TextView) swipeLayout.findViewById(R.id.wx_reminder);
                    holder.sizeView = (TextView) swipeLayout.findViewById(R.id.sizeText);
                    holder.reminderView.setVisibility(View.VISIBLE);
                    holder.sizeView.setVisibility(View.VISIBLE);

                    if (action.equals("wx_detail_speed_info_upload")) {
                        holder.speedView.setVisibility(View.VISIBLE);
                        holder.speedView.setText(item.getSpeed());
                        holder.reminderView.setText("(剩余" + item.getNeedTime() + ")");
                        // As in bindStatusViews, done bytes are the size times the percent,
                        // truncated to a long.
                        if (!TextUtils.isEmpty(oldItem.getSize())) {
                            String doneSize = FileUtils.formatByteSize((long) (Long.valueOf(oldItem.getSize()).longValue() * oldItem.getPercent()));
                            String totalSize = FileUtils.formatByteSize(Long.valueOf(oldItem.getSize()).longValue());
                            holder.sizeView.setText(doneSize + "/" + totalSize);
                        }
                    } else if (action.equals("wx_single_complete_upload")) {
                        // Progress uses the percent truncated to an int without scaling, as in
                        // bindWeixinFolder.
                        holder.progressBar.setProgress((int) item.getPercent());
                        holder.reminderView.setText("(剩余" + item.getNeedTime() + ")");
                        holder.speedView.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(item.getSpeed())) {
                            holder.speedView.setText("0 KB/s");
                        } else {
                            if (item.getSpeed().equals("0KB/S") || item.getSpeed().equals("0KB/s") || item.getSpeed().equals("0 KB/s")) {
                                // 完成文件时速度为 0 则显示 100 KB/s
                                holder.speedView.setText("100 KB/s");
                            } else {
                                holder.speedView.setText(item.getSpeed());
                            }
                        }
                        if (!TextUtils.isEmpty(oldItem.getSize())) {
                            // On completion, both sides of the size text show the total size.
                            holder.sizeView.setText(FileUtils.formatByteSize(Long.valueOf(oldItem.getSize()).longValue()) + "/" + FileUtils.formatByteSize(Long.valueOf(oldItem.getSize()).longValue()));
                        }
                    } else if (action.equals("wxpv_has_uploaded")) {
                        holder.speedView.setVisibility(View.VISIBLE);
                        holder.speedView.setText(item.getSpeed());
                        holder.progressBar.setProgress((int) item.getPercent());
                        holder.reminderView.setText("(剩余" + item.getNeedTime() + ")");
                        if (!TextUtils.isEmpty(oldItem.getSize())) {
                            holder.sizeView.setText(FileUtils.formatByteSize(Long.valueOf(oldItem.getSize()).longValue()) + "/" + FileUtils.formatByteSize(Long.valueOf(oldItem.getSize()).longValue()));
                        }
                    }
                    // The status text follows the item's status; any status other than these four
                    // keeps the previous text.
                    if (oldItem.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                        holder.statusView.setText("上传完成");
                        holder.speedView.setText("");
                    } else if (oldItem.getStatus() == TransferItem.STATUS_UPLOADING) {
                        holder.statusView.setText("正在上传");
                    } else if (oldItem.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
                        holder.statusView.setText("上传失败");
                        holder.speedView.setText("");
                        holder.sizeView.setText("");
                    } else if (oldItem.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE) {
                        holder.statusView.setText("上传暂停");
                        holder.speedView.setText("");
                        holder.sizeView.setText("");
                    }

                    // A completed upload is removed from the list by equals and the whole list is
                    // redrawn. The swipe menu is still closed on the row view fetched above.
                    if (oldItem.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                        // 删除list中对应项
                        items2.remove(oldItem);
                        notifyDataSetChanged();
                    }

                    swipeLayout.smoothCloseMenu();
                }
            }
        }
    }

}
