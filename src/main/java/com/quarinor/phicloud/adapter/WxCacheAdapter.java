/*
 * Shows a list of WxCacheBean files with thumbnail, name, size and time, and supports a select
 * mode in which each row shows a checkbox. Selection lives in checkedMap, keyed by list position;
 * the constructor, setData and removeItem rebuild or shift the map so its keys stay 0 to size - 1
 * in step with items. A checkbox click toggles that row's flag, notifies the
 * OnSelectChangeListener and redraws, and getSelectedPaths turns true flags into file paths. The
 * items list and context are inherited from BaseFileAdapter.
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
import com.quarinor.phicloud.bean.WxCacheBean;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WxCacheAdapter extends BaseFileAdapter<WxCacheBean> {
    private boolean selectMode;
    /**
     * Position to checked flag; getView and getSelectedPaths unbox these values, so each shown
     * position needs an entry.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    private OnSelectChangeListener listener;

    public WxCacheAdapter(Context context, List<WxCacheBean> items) {
        super(context, items);
        // Starts every row unchecked.
        for (int i = 0; i < items.size(); i++) {
            checkedMap.put(i, false);
        }
    }

    public void setListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode clears all flags so the next selection starts empty; entering it keeps
     * existing flags. Both cases redraw so checkboxes appear or vanish.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            for (int i = 0; i < items.size(); i++) {
                checkedMap.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the map outright; getSelectedPaths walks indices 0 to map size - 1 and reads items
     * at those same indices.
     */
    public void setCheckedMap(HashMap<Integer, Boolean> map) {
        this.checkedMap = map;
    }

    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        // Example: flags {0:false, 1:true, 2:true} yield the paths of items 1 and 2, in list
        // order.
        for (int i = 0; i < checkedMap.size(); i++) {
            if (checkedMap.get(i)) {
                paths.add(items.get(i).getPath());
            }
        }
        return paths;
    }

    /**
     * Resets flags only for indices 0 to size - 1 of the new list. Keys beyond that are dropped.
     */
    public void setData(List<WxCacheBean> items) {
        this.items = items;
        checkedMap.clear();
        for (int i = 0; i < items.size(); i++) {
            checkedMap.put(i, false);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        items.remove(pos);
        // Shifts each flag after pos down one slot so flags follow their items. Example: items
        // a,b,c,d with flags F,T,F,T; removing 1 leaves a,c,d, the loop sets 1 to F and 2 to T,
        // and key 3 is then removed, giving F,F,T.
        for (int i = pos; i < items.size(); i++) {
            checkedMap.put(i, checkedMap.get(i + 1));
        }
        checkedMap.remove(items.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fresh row: inflate it and look up all child views once, then keep the holder in the tag
        // for recycled calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_local_wx_activity, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.mtimeText = (TextView) convertView.findViewById(R.id.mtimeText);
            holder.riskImage = (ImageView) convertView.findViewById(R.id.asterRiskImg);
            holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WxCacheBean item = items.get(position);

        // 缩略图
        if (TextUtils.isEmpty(item.getMime())) {
            // 文件夹
            holder.thumbnail.setImageResource(R.drawable.filelist_icon_folder);
        } else {
            // 文件
            String mimeType = FileUtils.getMimeTypeOrDefault(new File(item.getPath()));
            // The bean's own mime decides images and videos, which get Glide thumbnails with a
            // folder or video placeholder; every other file falls through to mimeType, derived
            // from the file path, to pick a fixed icon. A blank mime was already treated as a
            // folder above.
            if (item.getMime().equals("image")) {
                // 图片, 加载缩略图
                GlideUtils.loadImageWithPlaceholder(context, item.getPath(), holder.thumbnail, R.drawable.filelist_icon_folder);
            } else if (item.getMime().contains("video")) {
                // 视频, 加载缩略图
                GlideUtils.loadImageWithPlaceholder(context, item.getPath(), holder.thumbnail, R.drawable.filelist_icon_video);
            } else if (mimeType.equals("text/xml") || mimeType.equals("application/vnd.ms-excel")) {
                // excel
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_xls);
            } else if (mimeType.equals("application/vnd.ms-powerpoint") ||
                    mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                // ppt
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_ppt);
            } else if (mimeType.equals("application/pdf")) {
                // pdf
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_pdf);
            } else if (mimeType.equals("application/msword") ||
                    mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                // doc
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_word);
            } else if (mimeType.contains("application/rar") || mimeType.contains("application/zip")) {
                // 压缩包
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_zip);
            } else if (mimeType.contains("text/plain")) {
                // txt
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_txt);
            } else {
                //其他
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_def);
            }
        }
        // 视频
        if (!TextUtils.isEmpty(item.getMime()) && item.getMime().contains("video")) {
            // Play overlay only for video rows; the GONE branch clears it on recycled rows.
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
        // checkBox
        holder.checkBox.setChecked(checkedMap.get(position));

        // line
        if (selectMode) {
            // In select mode the checkbox takes the divider line's place; outside it the line
            // shows instead.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        }
        // sizeText
        holder.sizeText.setVisibility(View.VISIBLE);
        try {
            // getSize is parsed as a long byte count; a non-numeric value is logged and the text
            // left as it was.
            holder.sizeText.setText(FileUtils.formatByteSize(Long.valueOf(item.getSize())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // nameText
        holder.nameText.setText(item.getName());
        // mtimeText
        if (item.getmTime() > 0) {
            // Only a positive mtime is shown; otherwise the row shows the current time in the same
            // format.
            holder.mtimeText.setText(DateUtils.formatMinuteMillis(item.getmTime()));
        } else {
            holder.mtimeText.setText(DateUtils.formatMinuteMillis(System.currentTimeMillis()));
        }
        // listener
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final parameter of the getView call that attached this listener;
                // each rebind attaches a new listener with the row's current position.
                if (checkedMap.get(position)) {
                    checkedMap.put(position, false);
                    setCheckedMap(checkedMap);
                } else {
                    checkedMap.put(position, true);
                    setCheckedMap(checkedMap);
                }
                // Called before redrawing, so the listener already sees the updated flags, for
                // example through getSelectedPaths.
                listener.onSelectChanged();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView nameText;
        TextView mtimeText;
        TextView sizeText;
        ImageView riskImage;
        ImageView playIcon;
        View lineView;
    }

    public interface OnSelectChangeListener {
        void onSelectChanged();
    }
}
