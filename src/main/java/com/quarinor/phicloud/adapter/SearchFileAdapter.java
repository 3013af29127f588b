/*
 * Shows search results as list rows, each with a thumbnail, a name and a path. Inflated rows are
 * reused through a holder kept in the view's tag. The row icon comes from a remote thumbnail when
 * one exists; otherwise it comes from the item's mime category, and a few fixed cloud folder keys
 * then replace it with their own icon. The item list lives in the base class's items field, and
 * appendItems and removeByKey change it in place without refreshing, so callers follow them with
 * notifyDataSetChanged.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.SearchFileItem;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFileAdapter extends BaseFileAdapter<SearchFileItem> {

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that ArrayList
     * show up in the adapter.
     */
    public SearchFileAdapter(Context context, ArrayList<SearchFileItem> items) {
        super(context);
        this.items = items;
    }

    /**
     * This override and the overrides below it, down to getItemId, pass straight through to
     * BaseFileAdapter unchanged.
     */
    @Override
    public List<SearchFileItem> getItems() {
        return super.getItems();
    }

    @Override
    public void setItems(List<SearchFileItem> items) {
        super.setItems(items);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Adds to the end of the shared list and does not notify, so the rows only update after
     * notifyDataSetChanged.
     */
    public void appendItems(ArrayList<SearchFileItem> items2) {
        items.addAll(items2);
    }

    @Override
    public void addItems(List<SearchFileItem> items) {
        super.addItems(items);
    }

    @Override
    public void clearItems() {
        super.clearItems();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ImageView thumbnail;
        ImageView playIcon;
        TextView nameText, timeText;
        ViewHolder viewHolder;
        // Inflates a fresh row and caches its four child views in a holder tag, so a recycled row
        // skips the findViewById lookups.
        if (v == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout params declared on the layout's root are not applied.
            v = LayoutInflater.from(context).inflate(R.layout.adapter_search_file, null);

            thumbnail = (ImageView) v.findViewById(R.id.thumbnailImg);
            playIcon = (ImageView) v.findViewById(R.id.img_play);
            nameText = (TextView) v.findViewById(R.id.nameText);
            timeText = (TextView) v.findViewById(R.id.mtimeText);
            viewHolder.thumbnail = thumbnail;
            viewHolder.playIcon = playIcon;
            viewHolder.nameText = nameText;
            viewHolder.timeText = timeText;
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
            thumbnail = viewHolder.thumbnail;
            playIcon = viewHolder.playIcon;
            nameText = viewHolder.nameText;
            timeText = viewHolder.timeText;
        }

        SearchFileItem item = items.get(position);
        if (item.getKey() != null) {
            if (item.getKey().equals(CloudPaths.getWechatImagePath()) ||
                    item.getKey().equals(CloudPaths.getWechatNotePath()) ||
                    item.getKey().equals(CloudPaths.getWechatFilePath()) ||
                    item.getKey().equals(CloudPaths.getWechatVideoPath()) ||
                    item.getKey().equals(CloudPaths.getAlbumPath()) ||
                    item.getKey().equals(CloudPaths.getAlbumImagePath()) ||
                    item.getKey().equals(CloudPaths.getAlbumVideoPath()) ||
                    item.getKey().equals(CloudPaths.getWechatPath())
                    ) {

            }
            else if (item.getKey().equals(CloudPaths.getWechatVoicePath())) {
            }
        }

        // Hides the play icon before showing it again only when the mime contains "video/",
        // because a recycled row may still show it from a previous item; for example, "video/mp4"
        // shows it and "image/png" leaves it hidden.
        if (item.getThumbnail() != null && !TextUtils.isEmpty(item.getThumbnail())) {
            playIcon.setVisibility(View.GONE);
            GlideUtils.loadImageWithPlaceholder(context, item.getThumbnail(), thumbnail, R.drawable.ic_bg_main_logo);
            if (item.getMime() != null && item.getMime().contains("video/")) {
                playIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty mime string is treated as a folder, and any other mime is matched against
            // the base-class category constants; a null or unmatched mime gets the default icon.
            // Every branch sets the play icon explicitly because row views are recycled.
            if (item.getMime() != null) {
                if (item.getMime().equals("")) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_folder);
                } else if (getMimeType(item.getMime()) == IMAGE_TYPE) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_png);
                } else if (getMimeType(item.getMime()) == AUDIO_TYPE) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.icon_myfie_music);
                } else if (getMimeType(item.getMime()) == EXCEL_TYPE) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_xls);
                } else if (getMimeType(item.getMime()) == PPT_TYPE) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_ppt);
                } else if (getMimeType(item.getMime()) == PDF_TYPE) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_pdf);
                } else if (getMimeType(item.getMime()) == WORD_TYPE) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_word);
                } else if (getMimeType(item.getMime()) == VIDEO_TYPE) {
                    playIcon.setVisibility(View.VISIBLE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_video);
                } else if (getMimeType(item.getMime()) == ZIP_TYPE) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_zip);
                } else if (getMimeType(item.getMime()) == TXT_TYPE) {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_txt);
                } else {
                    playIcon.setVisibility(View.GONE);
                    thumbnail.setImageResource(R.drawable.filelist_icon_def);
                }
            } else {
                playIcon.setVisibility(View.GONE);
                thumbnail.setImageResource(R.drawable.filelist_icon_def);
            }

            // Runs after the mime icon is set, so these cloud folder keys override it, for example
            // replacing the folder icon of an empty-mime item with a dedicated one. This only
            // happens when there is no thumbnail.
            if (item.getKey().equals(CloudPaths.getWechatImagePath())) {
                thumbnail.setImageResource(R.drawable.ic_wx_image_folder);
            } else if (item.getKey().equals(CloudPaths.getWechatVoicePath())) {
                thumbnail.setImageResource(R.drawable.ic_wx_amr_folder);
            } else if (item.getKey().equals(CloudPaths.getWechatNotePath())) {
                thumbnail.setImageResource(R.drawable.ic_wx_note_folder);
            } else if (item.getKey().equals(CloudPaths.getWechatFilePath())) {
                thumbnail.setImageResource(R.drawable.ic_wx_file_folder);
            } else if (item.getKey().equals(CloudPaths.getWechatVideoPath())) {
                thumbnail.setImageResource(R.drawable.ic_wx_video_folder);
            }

        }
        nameText.setText(item.getName());
        // The second text view shows the item's path.
        timeText.setText(item.getPath());

        return v;
    }

    /**
     * Removes only the first item whose key equals the given key, because the break stops the loop
     * after one match. The key must be non-null since equals is called on it, and no refresh is
     * triggered.
     */
    public void removeByKey(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getKey())) {
                items.remove(items.get(i));
                break;
            }
        }
    }

    /**
     * Holds a row's child views; it is stored in the row's tag when the row is inflated and read
     * back on reuse.
     */
    private class ViewHolder {
        ImageView thumbnail;
        ImageView playIcon;
        TextView nameText, timeText;
    }
}
