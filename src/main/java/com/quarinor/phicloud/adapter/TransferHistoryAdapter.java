/*
 * Shows the transfer history as a list that mixes date header rows with transfer rows, all taken
 * from one list of HistoryTransferItem. An entry whose date is a non-empty string is drawn as a
 * header showing that date. An entry with an empty date is drawn as a transfer row from its
 * wrapped TransferItem, with name, date, a type icon or preview, a status label and an arrow
 * button. Arrow taps go to an optional ArrowClickListener. getItemViewType picks the row kind, and
 * getViewTypeCount makes the list recycle rows only within the same kind.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.HistoryTransferItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.listener.ArrowClickListener;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;

public class TransferHistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HistoryTransferItem> items;
    private ArrowClickListener listener;

    /**
     * Type ids must stay within 0..getViewTypeCount()-1, as BaseAdapter requires.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Construct the adapter.
     *
     * @param context   The adapter's context, used for LayoutInflater.
     * @param items     The  items to be displayed.
     */
    public TransferHistoryAdapter(Context context, ArrayList<HistoryTransferItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ArrowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(ArrayList<HistoryTransferItem> items) {
        // The update is skipped only when both the old and the new list are null. Otherwise the
        // new list, even a null one, replaces the old one and the view refreshes.
        if (this.items != null || items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this assumes items is not null.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeItem(TransferItem item) {
        // Removes only the first entry whose wrapped TransferItem equals the argument and then
        // stops, so indexes shifted by the removal are never walked. A null argument removes
        // nothing but still refreshes the view.
        for (int i = 0; i < items.size(); i++) {
            if (item != null && item.equals(items.get(i).getItem())) {
                items.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public void clearItems() {
        // Empties the list object in place, so anything else holding that list sees it emptied.
        // items must not be null here.
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-empty date string makes the row a header and "" makes it an item. A position
        // past the end, or an empty list, also gives TYPE_ITEM.
        if (items != null && items.size() > 0) {
            if (position < items.size()) {
                return items.get(position).getDate().equals("") ? TYPE_ITEM : TYPE_TITLE;

            }
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // With two row layouts, the ListView hands each getView a convertView of the matching
        // kind, so the getTag casts below match their holder classes.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                TitleViewHolder holder;
                if (convertView == null) {
                    holder = new TitleViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_history_fragment_title, null);
                    holder.dateText = (TextView) convertView.findViewById(R.id.title_date);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleViewHolder) convertView.getTag();
                }
                bindTitleDate(holder, items.get(position).getDate());
                break;
            case TYPE_ITEM:
                ItemViewHolder itemViewHolder;
                if (convertView == null) {
                    itemViewHolder = new ItemViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_history_fragment, null);
                    itemViewHolder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
                    itemViewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
                    itemViewHolder.statusText = (TextView) convertView.findViewById(R.id.file_status);
                    itemViewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.ic_arrow_down);
                    itemViewHolder.dateText = (TextView) convertView.findViewById(R.id.dataText);
                    itemViewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
                    convertView.setTag(itemViewHolder);
                } else {
                    itemViewHolder = (ItemViewHolder) convertView.getTag();
                }
                final TransferItem transferItem = items.get(position).getItem();
                itemViewHolder.arrowIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("fcr", "transferItem---" + transferItem.getName());
                        Log.i("fcr", "transferItem--iiiiiii-" + position);
                        // If a listener is set, it receives the transfer item and position
                        // captured when this row was bound, plus the fixed value 1.
                        if (listener != null) {
                            listener.onArrowClick(transferItem, position, 1);
                        }
                    }
                });
                bindItemView(itemViewHolder, transferItem);
                break;

        }
        return convertView;
    }

    /*
     * bind Title Date
     */
    public void bindTitleDate(TitleViewHolder holder, String date) {
        holder.dateText.setText(date);
    }

    private void bindItemView(ItemViewHolder holder, TransferItem item) {
        // Names are shown the same way as in FileManagerAdapter. Below API 23 spaces are removed,
        // and names over 35 characters become the first 9 characters plus "..." plus the last 10,
        // cut from the name with its spaces. Any exception is only printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                holder.nameText.setText(item.getName().toString().replace(" ", ""));
                if (item.getName().toString().length() > 35) {
                    String name = item.getName().toString();
                    holder.nameText.setText(name.substring(0, 9) + "..." + name.substring(name.length() - 10, name.length()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.nameText.setText(item.getName());
        }
        if (item.getDate() != null) {
            holder.dateText.setText(item.getDate());
        }

        // A non-empty MIME type picks the icon with this method's own tests, separate from
        // BaseFileAdapter.getMimeType. For example, application/ogg gets the default icon here
        // although getMimeType calls it audio, and any type containing "video" counts as video.
        if (!TextUtils.isEmpty(item.getMime())) {
            if (item.getMime().equals("image/png")
                    || item.getMime().equals("image/jpeg")
                    || item.getMime().contains("image/")) {
                // For a finished upload the preview comes from the local source path, and for a
                // finished download from the download directory plus the file name. No preview is
                // loaded here for other statuses.
                if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                    GlideUtils.loadImageWithPlaceholder(context, item.getLocalpath(), holder.icon, R.drawable.filelist_icon_png);
                } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                    String filePath = AppSettings.downloadDirectory + item.getName();
                    GlideUtils.loadImageWithPlaceholder(context, filePath, holder.icon, R.drawable.filelist_icon_png);
                }
                holder.playIcon.setVisibility(View.GONE);
            } else if (item.getMime().contains("video")) {
                if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                    GlideUtils.loadImageWithPlaceholder(context, item.getLocalpath(), holder.icon, R.drawable.filelist_icon_video);
                } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                    String filePath = AppSettings.downloadDirectory + item.getName();
                    GlideUtils.loadImageWithPlaceholder(context, filePath, holder.icon, R.drawable.filelist_icon_video);
                }
                // Video rows are the only ones that show the play overlay. Every other branch
                // hides it because rows are recycled.
                holder.playIcon.setVisibility(View.VISIBLE);
            } else if (item.getMime().equals("text/xml")
                    || item.getMime().equals("application/vnd.ms-excel")
                    || item.getMime().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                holder.playIcon.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.filelist_icon_xls);
            } else if (item.getMime().equals("application/vnd.ms-powerpoint")
                    || item.getMime().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                holder.playIcon.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.filelist_icon_ppt);
            } else if (item.getMime().equals("application/pdf")) {
                holder.playIcon.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.filelist_icon_pdf);
            } else if (item.getMime().equals("application/msword")
                    || item.getMime().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                holder.playIcon.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.filelist_icon_word);
            } else if (item.getMime().contains("application/rar")
                    || item.getMime().contains("application/zip")) {
                holder.playIcon.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.filelist_icon_zip);
            } else if (item.getMime().contains("text/plain")) {
                holder.playIcon.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.filelist_icon_txt);
            } else if (item.getMime().contains("audio/")) {
                holder.playIcon.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.icon_myfie_music);
            } else {
                holder.playIcon.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.filelist_icon_def);
            }
        } else {
            // Entries without a MIME type are folders. The fixed ids below choose special folder
            // icons, with both PV ids sharing one, and any other id gets the generic folder icon.
            holder.playIcon.setVisibility(View.GONE);
            if (item.getFileId().equals("WX/image")) {
                holder.icon.setImageResource(R.drawable.ic_wx_image_folder);
            } else if (item.getFileId().equals("WX/video")) {
                holder.icon.setImageResource(R.drawable.ic_wx_video_folder);
            } else if (item.getFileId().equals("WX/other")) {
                holder.icon.setImageResource(R.drawable.ic_wx_file_folder);
            } else if (item.getFileId().equals("PV/image")) {
                holder.icon.setImageResource(R.drawable.ic_pv_folder);
            } else if (item.getFileId().equals("PV/video")) {
                holder.icon.setImageResource(R.drawable.ic_pv_folder);
            } else {
                holder.icon.setImageResource(R.drawable.ic_my_file);
            }
        }

        // Four statuses have their own label; any other status value shows the fallback label.
        if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
            holder.statusText.setText("上传成功");
        } else if (item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
            holder.statusText.setText("上传失败");
        } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_FAIL) {
            holder.statusText.setText("下载失败");
        } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
            holder.statusText.setText("下载完成");
        } else {
            holder.statusText.setText("未知");
        }
    }


    /**
     * A holder is set as the row's tag, so a recycled row of the same kind reuses its looked-up
     * views.
     */
    private class TitleViewHolder {
        private TextView dateText;

    }

    private class ItemViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView statusText;
        private TextView dateText;
        private ImageView arrowIcon;
        private ImageView playIcon;
    }
}
