/*
 * Shows folders as a checkable list that allows at most one selection, and getSelectedDir returns
 * the chosen folder's directory. The choice is kept in two places: selectionMap, keyed by row
 * position, and each FolderBean's selected flag. The click handler updates both together. The
 * constructor copies the beans' flags into the map, and setFolders replaces the list and clears
 * every selection.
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
import com.quarinor.phicloud.bean.FolderBean;

import java.util.HashMap;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private List<FolderBean> folders;
    private Context context;
    /**
     * Maps row position to checked state. getView unboxes the value for each shown position, so
     * every position needs an entry.
     */
    private HashMap<Integer, Boolean> selectionMap;

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public FolderAdapter(Context context, List<FolderBean> folders) {
        this.context = context;
        this.folders = folders;
        selectionMap = new HashMap<>();
        initSelection();

    }

    /**
     * Seeds one map entry per position from the beans, so a folder passed in already selected
     * starts checked.
     */
    private void initSelection(){
        for(int i = 0;i<folders.size();i++){
            selectionMap.put(i,folders.get(i).isSelected());
        }
    }

    @Override
    public int getCount() {
        return null == folders ? 0 : folders.size();
    }

    public FolderBean getFolder(int position) {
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
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_default_path, null);

            holder.icon = convertView.findViewById(R.id.img_folder);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.checkBox = convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(folders.get(position).getName());

        holder.checkBox.setChecked(selectionMap.get(position));

        // Rebound on each getView so a recycled row acts on its current position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a checked box unchecks it and leaves no folder selected. Tapping an
                // unchecked box checks it and clears all others. For example, with rows 0 to 2 and
                // row 0 checked, tapping row 2 leaves only row 2 true in both the map and the
                // beans.
                if (selectionMap.get(position)) {
                    selectionMap.put(position, false);
                    folders.get(position).setSelected(false);
                    // Passes back the same map instance, so the field is only reassigned to
                    // itself.
                    setSelectionMap(selectionMap);
                } else {
                    selectionMap.put(position, true);
                    folders.get(position).setSelected(true);

                    for(int i = 0;i<folders.size();i++){
                        if(i==position){
                            folders.get(i).setSelected(true);
                            selectionMap.put(i,true);
                        }else {
                            folders.get(i).setSelected(false);
                            selectionMap.put(i,false);
                        }
                    }
                    setSelectionMap(selectionMap);
                }
                // Redraws every row so boxes cleared by this click show as unchecked.
                notifyDataSetChanged();

            }
        });
        return convertView;
    }

    public void setSelectionMap(HashMap<Integer, Boolean> selectionMap) {
        this.selectionMap = selectionMap;
    }


    /**
     * The incoming beans are marked unselected and the map is rebuilt as all false. Any earlier
     * choice is dropped, and getSelectedDir returns null until the next tap.
     */
    public void setFolders(List<FolderBean> folders){
        this.folders = folders;
        for(int i = 0;i<this.folders.size();i++){
            folders.get(i).setSelected(false);
        }

        this.selectionMap.clear();
        for(int i = 0;i<this.folders.size();i++){
            selectionMap.put(i,false);
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the beans' flags, not the map. Returns the first selected folder's directory, or null
     * when none is selected.
     */
    public String getSelectedDir() {
        for(int i = 0;i<folders.size();i++){
            if(folders.get(i).isSelected()){
                Log.i("mira","selected path:"+folders.get(i).getDir());
                return folders.get(i).getDir();
            }
        }
        return null;
    }

    private class ViewHolder {
        ImageView icon;
        TextView nameText;
        CheckBox checkBox;
    }
}
