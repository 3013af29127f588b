/*
 * Adapts a list of FileItem entries to file-list rows showing a thumbnail or type icon, name,
 * modification time, size, an arrow button and, in select mode, a check box. Rows whose key equals
 * one of the CloudPaths album or WeChat folder paths are treated as fixed folders: they get a
 * right arrow and special folder icons, and they can't be checked. Check state lives on each
 * FileItem. selectAll and deselectAll also set whiteListMode, which getSelectedItems and
 * removeChecked read to decide whether the checked or the unchecked items count as the selection.
 * setSelectMode and setShowArrow only store flags, so rows change on the next bind.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.listener.ArrowClickListener;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseFileAdapter<FileItem> {
    public boolean enabled = false;

    private boolean selectMode;
    private boolean showArrow = true;

    /**
     * Index of the item last removed by removeByKey, or 0 when nothing matched. It is read through
     * getRemovedPosition.
     */
    private int removedPosition;

    //全选或者反选的时候
    private int whiteListMode = 1;

    public static int MODE_NORMAL = 0;
    public static int MODE_SELECT = 1;

    private int position;

    /**
     * Receives arrow taps from getView. While it is null, the taps do nothing.
     */
    private ArrowClickListener arrowListener;

    public FileAdapter(Context context, ArrayList<FileItem> items) {
        super(context);
        // The caller's list object is kept as is, so replaceAll, clear and the remove methods
        // change that same list.
        this.items = items;

    }

    public boolean getShowArrow() {
        return showArrow;
    }

    public int getWhiteListMode() {
        return whiteListMode;
    }

    public void setWhiteListMode(int whiteListMode) {
        this.whiteListMode = whiteListMode;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    @Override
    public List<FileItem> getItems() {
        return super.getItems();
    }

    /**
     * Clears and refills the existing list object instead of swapping references. If the argument
     * is that same list, clear empties it before addAll runs, leaving the adapter empty.
     */
    public void replaceAll(ArrayList<FileItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setArrowListener(ArrowClickListener listener) {
        this.arrowListener = listener;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Unlike replaceAll and remove, neither addAll nor removeAt calls notifyDataSetChanged, so the
     * caller has to do it.
     */
    public void addAll(ArrayList<FileItem> items) {
        this.items.addAll(items);
    }

    public void removeAt(int position) {
        items.remove(position);
    }

    public void remove(FileItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }


    public int getRemovedPosition() {
        return removedPosition;
    }

    //选择删除
    public void removeChecked() {
        // Acts only in mode 0, set by selectAll; in mode 1 nothing is removed. Walking from the
        // end keeps the indices of unvisited items stable as items are removed. No refresh is
        // requested here.
        if (whiteListMode == 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).isChecked()) {
                    items.remove(items.get(i));
                }
            }
        }
    }

    //通过key删除
    public void removeByKey(String key) {

        // Starts at 0, so a key that matches nothing reports position 0 from getRemovedPosition. A
        // matching item records its index, is removed, and the list is notified.
        removedPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item.getKey().equals(key)) {
                removedPosition = i;
                items.remove(item);
                notifyDataSetChanged();
            }
        }
    }


    //通过key查找索引
    public int indexOfKey(String key) {
        // Returns the index of the last item whose key equals the argument. When no key matches it
        // returns 0, the same as a match at the first row. Item keys must be non-null, since
        // equals is called on them.
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKey().equals(key)) {
                index = i;
            }
        }
        return index;

    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        FileViewHolder holder;
        if (view == null) {
            holder = new FileViewHolder();
            // The arrow visibility set here from showArrow is only a starting value. The per-item
            // branches below overwrite it on every bind.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_my_file_list, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb);
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnailImg);
            holder.playIcon = (ImageView) view.findViewById(R.id.img_play);
            holder.nameText = (TextView) view.findViewById(R.id.nameText);
            holder.timeText = (TextView) view.findViewById(R.id.mtimeText);
            holder.riskIcon = (ImageView) view.findViewById(R.id.asterRiskImg);
            holder.sizeText = (TextView) view.findViewById(R.id.sizeText);
            holder.arrowIcon = (ImageView) view.findViewById(R.id.ic_arrow_down);
            holder.arrowLayout = (RelativeLayout) view.findViewById(R.id.rl_arrow);

            if (showArrow) {
                holder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setVisibility(View.GONE);
            }

            view.setTag(holder);
        } else {
            holder = (FileViewHolder) view.getTag();
        }
        final FileItem item = items.get(position);

        // Before select mode is applied, fixed album and WeChat folders always show a right arrow
        // that reports action 0 to the listener, even when showArrow is false. Other items show a
        // down arrow reporting action 1, and only when showArrow is true.
        if (item.getKey() != null
                && (item.getKey().equals(CloudPaths.getWechatImagePath())
                || item.getKey().equals(CloudPaths.getWechatNotePath())
                || item.getKey().equals(CloudPaths.getWechatFilePath())
                || item.getKey().equals(CloudPaths.getWechatVideoPath())
                || item.getKey().equals(CloudPaths.getAlbumPath())
                || item.getKey().equals(CloudPaths.getWechatPath())
                || item.getKey().equals(CloudPaths.getAlbumImagePath())
                || item.getKey().equals(CloudPaths.getAlbumVideoPath())
                || item.getKey().equals(CloudPaths.getWechatVoicePath()))) {
            holder.arrowIcon.setImageResource(R.drawable.ic_right_arrow);
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (arrowListener != null) {
                        arrowListener.onArrowClick(item, position, 0);
                    }
                }
            });
        } else {
            holder.arrowIcon.setImageResource(R.drawable.arrow_down);
            if (showArrow) {
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (arrowListener != null) {
                            arrowListener.onArrowClick(item, position, 1);
                        }
                    }
                });
            } else {
                holder.arrowIcon.setVisibility(View.GONE);
                // Clearing the listener keeps a recycled row from still carrying a listener bound
                // to an earlier item.
                holder.arrowLayout.setOnClickListener(null);
            }
        }

        // Select mode hides every arrow and turns off arrow clicks. Fixed folders also lose their
        // check box; their view is unchecked here, but the check state is set again from the item
        // further down.
        if (selectMode) {
            //选择模式下，arrow不显示
            holder.arrowIcon.setVisibility(View.GONE);
            if (isFixedKey(item.getKey())) {
                holder.checkBox.setChecked(false);
                holder.checkBox.setClickable(false);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setClickable(true);
            }
            holder.arrowLayout.setClickable(false);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // A non-empty thumbnail URL is loaded through Glide with the app logo as placeholder. A
        // play badge is added when the mime contains video/, so getMime must be non-null on this
        // path.
        if (item.getThumbnail() != null && !TextUtils.isEmpty(item.getThumbnail())) {
            holder.playIcon.setVisibility(View.GONE);
            GlideUtils.loadImageWithPlaceholder(context, item.getThumbnail(), holder.thumbnail, R.drawable.ic_bg_main_logo);
            if (item.getMime().contains("video/")) {
                holder.playIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a thumbnail, the icon comes from the mime. An empty mime marks a folder,
            // whose icon is picked by key among the album, album image, album video and WeChat
            // folders. Other mimes map through getMimeType to a type icon, and only VIDEO_TYPE
            // shows the play badge. A null mime gets the default icon.
            if (null != item.getMime()) {
                if (item.getMime().equals("")) {
                    holder.playIcon.setVisibility(View.GONE);
                    if (item.getKey().equals(CloudPaths.getAlbumPath())) {
                        holder.thumbnail.setImageResource(R.drawable.filelist_folder_photo);
                    } else if (item.getKey().equals(CloudPaths.getAlbumImagePath())) {
                        holder.thumbnail.setImageResource(R.drawable.ic_wx_image_folder);
                    } else if (item.getKey().equals(CloudPaths.getAlbumVideoPath())) {
                        holder.thumbnail.setImageResource(R.drawable.ic_wx_video_folder);
                    } else if (item.getKey().equals(CloudPaths.getWechatPath())) {
                        holder.thumbnail.setImageResource(R.drawable.filelist_folder_weixin);
                    } else {
                        holder.thumbnail.setImageResource(R.drawable.filelist_icon_folder);
                    }
                } else if (getMimeType(item.getMime()) == IMAGE_TYPE) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_png);
                } else if (getMimeType(item.getMime()) == AUDIO_TYPE) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.icon_myfie_music);
                } else if (getMimeType(item.getMime()) == EXCEL_TYPE) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_xls);
                } else if (getMimeType(item.getMime()) == PPT_TYPE) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_ppt);
                } else if (getMimeType(item.getMime()) == PDF_TYPE) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_pdf);
                } else if (getMimeType(item.getMime()) == WORD_TYPE) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_word);
                } else if (getMimeType(item.getMime()) == VIDEO_TYPE) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_video);
                } else if (getMimeType(item.getMime()) == ZIP_TYPE) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_zip);
                } else if (getMimeType(item.getMime()) == TXT_TYPE) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_txt);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.filelist_icon_def);
                }
            } else {
                holder.playIcon.setVisibility(View.GONE);
                holder.thumbnail.setImageResource(R.drawable.filelist_icon_def);
            }

            // WeChat subfolder icons are applied after the mime checks and replace whatever icon
            // was chosen above. Like the folder checks, these calls need a non-null key.
            if (item.getKey().equals(CloudPaths.getWechatImagePath())) {
                holder.thumbnail.setImageResource(R.drawable.ic_wx_image_folder);
            } else if (item.getKey().equals(CloudPaths.getWechatVoicePath())) {
                holder.thumbnail.setImageResource(R.drawable.ic_wx_amr_folder);
            } else if (item.getKey().equals(CloudPaths.getWechatNotePath())) {
                holder.thumbnail.setImageResource(R.drawable.ic_wx_note_folder);
            } else if (item.getKey().equals(CloudPaths.getWechatFilePath())) {
                holder.thumbnail.setImageResource(R.drawable.ic_wx_file_folder);
            } else if (item.getKey().equals(CloudPaths.getWechatVideoPath())) {
                holder.thumbnail.setImageResource(R.drawable.ic_wx_video_folder);
            }
        }

        // Below Android M, the name is shown with all spaces removed. A name over 35 characters is
        // shortened to its first 9 and last 10 characters around an ellipsis, built from the
        // unmodified name, so its spaces stay. For a 40-character name that gives characters 0 to
        // 8, then ..., then 30 to 39: 22 characters in all. Any exception is printed, and the row
        // keeps the name set before it.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                holder.nameText.setText(item.getName().toString().replace(" ", ""));
                if (item.getName().toString().length() > 35) {
                    String shortName = item.getName().toString();
                    shortName = shortName.substring(0, 9) + "..." + shortName.substring(shortName.length() - 10, shortName.length());
                    holder.nameText.setText(shortName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            holder.nameText.setText(item.getName());
        }
        holder.timeText.setText(DateUtils.formatDateMinute(item.getMtime()));
        // An item with no size shows blank text. Otherwise the size string is parsed as a long,
        // which throws NumberFormatException for non-numeric text.
        if (item.getSize() == null) {
            holder.sizeText.setText("");
        } else {
            holder.sizeText.setText(FileUtils.formatByteSize(Long.valueOf(item.getSize())));
        }

        // The check box takes the item's own flag on every bind, so a recycled row doesn't keep
        // another item's state.
        holder.checkBox.setChecked(item.isChecked());

        // A tap toggles only the FileItem's flag. The box already shows the new state, so no
        // refresh is requested.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
            }
        });
        return view;
    }

    /**
     * 刷新列表中对应项的名称
     */
    public void refreshItem(FileItem item, ListView listview) {
        String key = item.getKey();
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            // The key must be non-null. The last match wins, and a miss leaves index at -1.
            if (key.equals(items.get(i).getKey())) {
                index = i;
            }
        }

        // Converts the adapter index to a ListView child by subtracting the first visible
        // position; for example, item 12 with first visible 10 is child 2. A negative result,
        // including the -1 of a missed key, skips the update, and getChildAt returns null for rows
        // past the screen. Children must be SwipeMenuLayout rows whose content view carries the
        // FileViewHolder tag.
        int visiblePosition = listview.getFirstVisiblePosition();
        if (index - visiblePosition >= 0) {
            SwipeMenuLayout view = (SwipeMenuLayout) listview.getChildAt(index - visiblePosition);
            if (view != null) {
                FileViewHolder holder = (FileViewHolder) view.getContentView().getTag();
                if (holder != null) {
                    // The item is replaced in the list only when its row is on screen. For an
                    // off-screen row the list keeps the old item.
                    items.set(index, item);
                    holder.nameText = (TextView) view.findViewById(R.id.nameText);
                    holder.nameText.setText(item.getName());
                }

            }
        }
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        // Only stores the flag; no refresh is requested here.
        this.selectMode = selectMode;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    //全选
    public void selectAll() {
        //选择没有不可选择的目录
        for (int i = 0; i < items.size(); i++) {
            //列表中默认不可选的目录
            if (!isFixedKey(items.get(i).getKey())) {
                // Fixed folders stay unchecked because isFixedKey skips them.
                items.get(i).setChecked(true);
            }
        }
        // Mode 0 makes getSelectedItems return the unchecked items and lets removeChecked delete
        // the checked ones.
        this.whiteListMode = 0;
        Log.i("FileAdapter", "setAllSelect isWhiteList:::::" + whiteListMode);
        notifyDataSetChanged();
    }

    //取消全选
    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(false);
        }
        // Mode 1 makes getSelectedItems return the checked items again. Unlike selectAll, this
        // loop also clears fixed folders.
        this.whiteListMode = 1;
        Log.i("FileAdapter", "cancelAllSelect isWhiteList:::::" + whiteListMode);
        notifyDataSetChanged();
    }

    //选中的项目
    public ArrayList<FileItem> getCheckedItems() {
        // Returns the checked items whatever whiteListMode is.
        ArrayList<FileItem> checkedList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                checkedList.add(items.get(i));
            }
        }
        return checkedList;
    }

    public ArrayList<FileItem> getSelectedItems() {
        ArrayList<FileItem> checkedList = new ArrayList<>();
        ArrayList<FileItem> uncheckedList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                checkedList.add(items.get(i));
            } else {
                uncheckedList.add(items.get(i));
            }
        }
        // In mode 0, set by selectAll, the unchecked items are returned; in mode 1, the checked
        // ones. Each item lands in exactly one of the two lists.
        if (whiteListMode == 0) {
            return uncheckedList;
        }
        return checkedList;
    }

    private class FileViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        ImageView playIcon;
        TextView nameText;
        TextView timeText;
        ImageView riskIcon;
        TextView sizeText;
        ImageView arrowIcon;
        RelativeLayout arrowLayout;
    }

    //列表中默认不可选的目录
    public boolean isFixedKey(String key) {
        // The key must be non-null. Returns true for the album folder and its image and video
        // subfolders, and for the WeChat folder and its image, voice, note, file and video
        // subfolders.
        return key.equals(CloudPaths.getAlbumPath())
                || key.equals(CloudPaths.getAlbumImagePath())
                || key.equals(CloudPaths.getAlbumVideoPath())
                || key.equals(CloudPaths.getWechatPath())
                || key.equals(CloudPaths.getWechatImagePath())
                || key.equals(CloudPaths.getWechatVoicePath())
                || key.equals(CloudPaths.getWechatNotePath())
                || key.equals(CloudPaths.getWechatFilePath())
                || key.equals(CloudPaths.getWechatVideoPath());
    }
}
