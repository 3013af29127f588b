/*
 * Shows photo or video album folders as a multi-select list with a cover thumbnail and an item
 * count. Each tap flips the row's entry in selectionMap and the folder's selected flag, then
 * writes the change to preferences through PrefsHelper. The folder's path is appended to or
 * removed from a comma-separated list, and its item count is added to or subtracted from a running
 * total. folderType picks which pair of preference keys is used, and isChanged tells the caller
 * whether any box was tapped since the adapter was built.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MediaFolderItem;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.GlideUtils;
import com.quarinor.phicloud.util.PrefsHelper;

import java.util.HashMap;
import java.util.List;


public class MediaFolderAdapter extends BaseAdapter {
    private List<MediaFolderItem> folders;
    private Context context;
    private HashMap<Integer, Boolean> selectionMap;
    /**
     * getView compares this with "video". The preference writes use the image keys only for
     * "photo" and the video keys for any other value.
     */
    private String folderType;
    /**
     * Set on the first checkbox tap and never cleared, so it reports whether any box was touched
     * during this adapter's life.
     */
    private boolean changed = false;

    public MediaFolderAdapter(Context context, List<MediaFolderItem> folders, String folderType) {
        this.context = context;
        this.folders = folders;
        this.folderType = folderType;
        selectionMap = new HashMap<>();
        initSelection();
    }

    /**
     * Seeds one map entry per position from the folders' flags. getView depends on this, because
     * it unboxes the map value for every shown position.
     */
    private void initSelection() {
        for (int i = 0; i < folders.size(); i++) {
            selectionMap.put(i, folders.get(i).isSelected());
        }
    }

    @Override
    public int getCount() {
        return null == folders ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_album, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.countText = (TextView) convertView.findViewById(R.id.countText);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(folders.get(position).getName());
        holder.checkBox.setChecked(selectionMap.get(position));

        GlideUtils.loadImageWithPlaceholder(context,folders.get(position).getCoverImagePath(),holder.thumbnail,R.drawable.icon_my_video);
        // Video rows show the play overlay, a video count suffix and the video placeholder. Other
        // types hide the overlay and use the photo suffix and placeholder.
        if(folderType.equals("video")) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.countText.setText(folders.get(position).getCount()+"个");
            GlideUtils.loadImageWithPlaceholder(context,folders.get(position).getCoverImagePath(),holder.thumbnail,R.drawable.icon_my_video);
        }else {
            holder.playIcon.setVisibility(View.GONE);
            holder.countText.setText(folders.get(position).getCount()+"张");
            GlideUtils.loadImageWithPlaceholder(context,folders.get(position).getCoverImagePath(),holder.thumbnail,R.drawable.filelist_icon_png);
        }

        // Rebound on every getView so a recycled row toggles the folder at its current position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changed = true;
                // Multi-select: toggling one row leaves the others unchanged, and each toggle
                // writes to preferences immediately rather than waiting for a confirm step.
                if (selectionMap.get(position)) {
                    selectionMap.put(position, false);
                    folders.get(position).setSelected(false);
                    setSelectionMap(selectionMap);

                    removeBackupPath(folders.get(position).getDirPath(), position, folderType);
                } else {
                    selectionMap.put(position, true);
                    folders.get(position).setSelected(true);
                    setSelectionMap(selectionMap);

                    addBackupPath(folders.get(position).getDirPath(), position, folderType);

                }
                // Logs the stored path list and total after the write, for the type this adapter
                // shows.
                if(folderType.equals("photo")){
                    Log.i("mira","backup_path:"+ PrefsHelper.getString(AppConstants.backupImageFolderKey,""));
                    Log.i("mira","backup_path_count:"+ PrefsHelper.getInt(AppConstants.backupImageCountKey,0 ));
                }else {
                    Log.i("mira","backup_path:"+ PrefsHelper.getString(AppConstants.backupVideoFolderKey,""));
                    Log.i("mira","backup_path_count:"+ PrefsHelper.getInt(AppConstants.backupVideoCountKey,0 ));
                }
            }
        });
        return convertView;
    }


    public boolean isChanged() {
        return changed;
    }

    public void setSelectionMap(HashMap<Integer, Boolean> selectionMap) {
        this.selectionMap = selectionMap;
    }

    /**
     * Appends the path plus a trailing comma and adds the folder's item count to the stored total.
     * For example, with "/a," and 5 stored, checking folder "/b" holding 3 gives "/a,/b," and 8.
     */
    private void addBackupPath(String path, int position, String folderType) {
        if (folderType.equals("photo")) {
            String paths = PrefsHelper.getString(AppConstants.backupImageFolderKey, "");
            paths = paths + path + ",";
            PrefsHelper.putString(AppConstants.backupImageFolderKey, paths);

            int count = PrefsHelper.getInt(AppConstants.backupImageCountKey, 0);
            count += folders.get(position).getCount();
            PrefsHelper.putInt(AppConstants.backupImageCountKey, count);
        } else {
            String paths = PrefsHelper.getString(AppConstants.backupVideoFolderKey, "");
            paths = paths + path + ",";
            PrefsHelper.putString(AppConstants.backupVideoFolderKey, paths);

            int count = PrefsHelper.getInt(AppConstants.backupVideoCountKey, 0);
            count += folders.get(position).getCount();
            PrefsHelper.putInt(AppConstants.backupVideoCountKey, count);
        }
    }

    /**
     * Removes every occurrence of the path followed by a comma and subtracts the folder's count.
     * For example, unchecking "/a" from "/a,/b," with total 8 and a 5-item folder leaves "/b," and
     * 3.
     */
    public void removeBackupPath(String path, int position, String folderType) {
        if (folderType.equals("photo")) {
            String paths = PrefsHelper.getString(AppConstants.backupImageFolderKey, "");
            String newPaths = paths.replace(path + ",", "");
            PrefsHelper.putString(AppConstants.backupImageFolderKey, newPaths);

            int count = PrefsHelper.getInt(AppConstants.backupImageCountKey, 0);
            count -= folders.get(position).getCount();
            PrefsHelper.putInt(AppConstants.backupImageCountKey, count);
        } else {
            String paths = PrefsHelper.getString(AppConstants.backupVideoFolderKey, "");
            String newPaths = paths.replace(path + ",", "");
            PrefsHelper.putString(AppConstants.backupVideoFolderKey, newPaths);

            int count = PrefsHelper.getInt(AppConstants.backupVideoCountKey, 0);
            count -= folders.get(position).getCount();
            PrefsHelper.putInt(AppConstants.backupVideoCountKey, count);
        }
    }


    class ViewHolder {
        ImageView thumbnail;
        ImageView playIcon;
        TextView nameText;
        CheckBox checkBox;
        TextView countText;
    }


    /**
     * Sums item counts over all folders, selected or not; an empty list gives 0.
     */
    public int getTotalCount(){
        int totalCount = 0;
        for(int i = 0;i<folders.size();i++){
            totalCount = totalCount + folders.get(i).getCount();
        }
        return totalCount;
    }
}
