/*
 * Lists local WeChat files as rows with a thumbnail or type icon, name, size, time and an optional
 * check box. Check state is kept apart from the items in checkedMap, keyed by row position. The
 * constructor, setData and removeAt rebuild or shift that map so each position 0..n-1 has an
 * entry. setSelectable shows or hides the check boxes and, when turning them off, clears every
 * check. Tapping a box flips its map entry, calls the OnCheckListener and redraws.
 * getSelectedPaths turns the checked positions back into file paths.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WxFileAdapter extends BaseFileAdapter<WXFileItem> {
    /**
     * getView and the click handler unbox these values, so each shown position needs a non-null
     * entry or a NullPointerException follows.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
    private OnCheckListener checkListener;
    private boolean selectable;

    public WxFileAdapter(Context context, List<WXFileItem> list) {
        super(context, list);

        // Seeds one false entry per initial item, so the unboxing in getView works from the first
        // bind.
        for (int i = 0; i < list.size(); i++) {
            checkedMap.put(i, false);
        }
    }

    public void setOnCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Turning selection off also unchecks every position; turning it on keeps the existing
        // checks.
        if (!selectable) {
            for (int i = 0; i < items.size(); i++) {
                checkedMap.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the map wholesale. The new map must cover each position with a non-null value.
     */
    public void setCheckedMap(HashMap<Integer, Boolean> map) {
        this.checkedMap = map;
    }

    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<String>();
        // Walks positions 0 to map size minus 1. This relies on the keys running contiguously from
        // 0 and on the map matching the item list in size.
        for (int i = 0; i < checkedMap.size(); i++) {
            if (checkedMap.get(i)) {
                paths.add(items.get(i).getPath());
            }
        }
        return paths;
    }

    public void setData(List<WXFileItem> items) {
        this.items = items;
        // Drops old entries and resets entries 0..n-1 to false for the new list.
        checkedMap.clear();
        for (int i = 0; i < items.size(); i++) {
            checkedMap.put(i, false);
        }
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // Shifts each later check flag down by one so it stays with its item, then drops the
        // now-unused top key. Example: with 5 items, removing position 1 copies entries 2, 3 and 4
        // into 1, 2 and 3, then removes key 4.
        items.remove(position);
        for (int i = position; i < items.size(); i++) {
            checkedMap.put(i, checkedMap.get(i + 1));
        }
        checkedMap.remove(items.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        WxFileViewHolder holder;
        if (view == null) {
            holder = new WxFileViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_my_local_wx_activity, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb);
            holder.divider = view.findViewById(R.id.view_line);
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnailImg);
            holder.nameText = (TextView) view.findViewById(R.id.nameText);
            holder.timeText = (TextView) view.findViewById(R.id.mtimeText);
            holder.riskIcon = (ImageView) view.findViewById(R.id.asterRiskImg);
            holder.sizeText = (TextView) view.findViewById(R.id.sizeText);
            holder.playIcon = (ImageView) view.findViewById(R.id.img_play);
            view.setTag(holder);
        } else {
            holder = (WxFileViewHolder) view.getTag();
        }
        WXFileItem item = items.get(position);
        // An item missing a mime or name gets the default icon. Otherwise, images and videos load
        // a preview from the file path, with a type icon as placeholder. The image test needs the
        // mime to be exactly image, while video only needs to be contained in it. Other types are
        // picked from the mime type FileUtils derives from the file; xlsx is also matched by name
        // suffix, and audio by name.
        if (TextUtils.isEmpty(item.getMime()) || TextUtils.isEmpty(item.getName())) {
            holder.thumbnail.setImageResource(R.drawable.filelist_icon_def);
        } else {
            String type = FileUtils.getMimeTypeOrDefault(new File(item.getPath()));
            if (item.getMime().equals("image")) {
                GlideUtils.loadImageWithPlaceholder(context, item.getPath(), holder.thumbnail, R.drawable.filelist_icon_png);
            } else if (item.getMime().contains("video")) {
                GlideUtils.loadImageWithPlaceholder(context, item.getPath(), holder.thumbnail, R.drawable.filelist_icon_video);
            } else if (type.equals("text/xml") || type.equals("application/vnd.ms-excel") || item.getName().endsWith("xlsx")) {
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_xls);
            } else if (type.equals("application/vnd.ms-powerpoint") || type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_ppt);
            } else if (type.equals("application/pdf")) {
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_pdf);
            } else if (type.equals("application/msword") || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_word);
            } else if (type.contains("application/rar") || type.contains("application/zip")) {
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_zip);
            } else if (type.contains("text/plain")) {
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_txt);
            } else if (FileUtils.isAudioFile(item.getName())) {
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_audio);
            } else {
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_def);
            }
        }

        // The play badge depends only on the stored mime containing video, independent of the icon
        // chosen above.
        if (!TextUtils.isEmpty(item.getMime()) && item.getMime().contains("video")) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        holder.checkBox.setChecked(checkedMap.get(position));
        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.sizeText.setVisibility(View.VISIBLE);
        // A size that doesn't parse as a long is printed, and the size text is left as it was.
        try {
            holder.sizeText.setText(FileUtils.formatByteSize(Long.valueOf(item.getSize())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.nameText.setText(item.getName());
        // A zero or negative time is shown as the current time.
        if (item.getmTime() > 0) {
            holder.timeText.setText(DateUtils.formatMinuteMillis(item.getmTime()));
        } else {
            holder.timeText.setText(DateUtils.formatMinuteMillis(System.currentTimeMillis()));
        }

        // position is captured per bind, so a recycled row's listener toggles the position the row
        // was last bound to. The OnCheckListener must be set before any box is tapped, since it is
        // called directly.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkedMap.get(position)) {
                    checkedMap.put(position, false);
                    setCheckedMap(checkedMap);
                } else {
                    checkedMap.put(position, true);
                    setCheckedMap(checkedMap);
                }
                checkListener.onClick();
                notifyDataSetChanged();
            }
        });
        return view;
    }

    private class WxFileViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView nameText;
        TextView timeText;
        ImageView riskIcon;
        TextView sizeText;
        ImageView playIcon;
        View divider;
    }

    /**
     * Called after each check box tap, once the map entry has been flipped and before the list is
     * redrawn.
     */
    public interface OnCheckListener {
        void onClick();
    }
}
