/*
 * Lists cloud files and folders with an icon or thumbnail, name, time and size, and an optional
 * selection checkbox shown in edit mode. Rows draw from the files list kept here. Folders are
 * recognised by an empty MIME string, and the other type icons come from the base class's
 * getMimeType categories. Selection state lives on each FileBean itself. The checkboxes,
 * selectAll, deselectAll and getSelectedFiles all read or write that flag, so the selection is
 * lost only when beans are replaced. Some mutators redraw at once while others leave
 * notifyDataSetChanged to the caller.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseFileAdapter<FileBean> {
    private ArrayList<FileBean> files = new ArrayList<>();
    private boolean editable;

    public FileListAdapter(Context context) {
        super(context);
    }

    /**
     * The caller's list is kept, not copied, so later setFiles or remove calls change that same
     * list.
     */
    public FileListAdapter(Context context, ArrayList<FileBean> files) {
        super(context);
        this.files = files;
    }

    public boolean getEditable() {
        return editable;
    }

    /**
     * Does not redraw; rows pick up the new mode on their next getView.
     */
    public void setEditable(boolean show) {
        this.editable = show;
    }

    @Override
    public List<FileBean> getItems() {
        return super.getItems();
    }

    /**
     * Copies the entries into the existing list rather than replacing it; a null argument throws
     * NullPointerException from addAll.
     */
    public void setFiles(ArrayList<FileBean> list) {
        files.clear();
        files.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Does not call notifyDataSetChanged; the caller must redraw, or the view may ask for an index
     * that no longer exists.
     */
    public void removeFileAt(int position) {
        files.remove(position);
    }

    public void removeFile(FileBean fileNode) {
        files.remove(fileNode);
        notifyDataSetChanged();
    }

    public void clearFiles() {
        files.clear();
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Arrow and checkbox start hidden. The checkbox is shown again below whenever edit
            // mode is on.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_file_list, null);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameText);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.mtimeText);
            viewHolder.riskView = (ImageView) convertView.findViewById(R.id.asterRiskImg);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.sizeText);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.ic_arrow_down);
            viewHolder.arrowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_arrow);
            viewHolder.arrowView.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final FileBean bean = files.get(position);
        Log.i("fcr", "bean:::" + bean.getDir());
        viewHolder.checkBox.setChecked(bean.isSelected());
        // Tapping flips the bean's own selected flag, which getSelectedFiles later reads; no
        // redraw is needed because the checkbox already shows the new state.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean.isSelected()) {
                    bean.setSelected(false);
                } else {
                    bean.setSelected(true);
                }
            }
        });
        // Below API 23 the name is shown without spaces. A name longer than 35 characters is cut
        // to its first 9 and last 10 characters of the unstripped name around "...", so a
        // 40-character name becomes 22 characters. Any exception here, such as a null name, is
        // only printed and the row keeps whatever text it had.
        if (Build.VERSION.SDK_INT < 23) {
            //低于API 23时去掉空格，过长的文件名截断显示
            try {
                viewHolder.nameView.setText(bean.getName().toString().replace(" ", ""));
                if (bean.getName().toString().length() > 35) {
                    String str = bean.getName().toString();
                    viewHolder.nameView.setText(str.substring(0, 9) + "..." + str.substring(str.length() - 10, str.length()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.nameView.setText(bean.getName());
        }
        // Time and size formatting are delegated to DateUtils and FileUtils; size is cleared again
        // below for folders.
        viewHolder.timeView.setText(DateUtils.formatDateMinute(bean.getTime()));
        viewHolder.sizeView.setText(FileUtils.formatByteSize(bean.getSize()));

        /**
         * 判读类型显示对应的图标
         */
        if (editable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // An empty MIME string marks a folder. getMime() must be non-null for every bean, or
        // equals and contains throw.
        if (bean.getMime().equals("")) {
            //文件夹类型
            viewHolder.thumbnailView.setImageResource(R.drawable.filelist_icon_folder);
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.sizeView.setText("");
        } else if (getMimeType(bean.getMime()) == IMAGE_TYPE) {
            //图片类型加载缩略图
            viewHolder.playIcon.setVisibility(View.GONE);
            // Images and videos load a thumbnail from the file's path through Glide, with a type
            // icon as placeholder; other types get a fixed icon.
            GlideUtils.loadImageWithPlaceholder(context, bean.getDir(), viewHolder.thumbnailView, R.drawable.filelist_icon_png);
        } else if (getMimeType(bean.getMime()) == AUDIO_TYPE) {
            //音频类型
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.icon_myfie_music);
        } else if (getMimeType(bean.getMime()) == VIDEO_TYPE) {
            //视频类型加载缩略图并显示播放图标
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            GlideUtils.loadImageWithPlaceholder(context, bean.getDir(), viewHolder.thumbnailView, R.drawable.filelist_icon_video);
        } else if (getMimeType(bean.getMime()) == EXCEL_TYPE) {
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.filelist_icon_xls);
        } else if (getMimeType(bean.getMime()) == PPT_TYPE) {
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.filelist_icon_ppt);
        } else if (getMimeType(bean.getMime()) == PDF_TYPE) {
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.filelist_icon_pdf);
        } else if (getMimeType(bean.getMime()) == WORD_TYPE) {
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.filelist_icon_word);
        } else if (getMimeType(bean.getMime()) == ZIP_TYPE) {
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.filelist_icon_zip);
        } else if (getMimeType(bean.getMime()) == TXT_TYPE) {
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.filelist_icon_txt);
        } else {
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumbnailView.setImageResource(R.drawable.filelist_icon_def);
        }
        // Runs after the type branches and decides the final play-icon state: visible only when
        // the MIME contains "video/", whatever the branches above set.
        if (bean.getMime().contains("video/")) {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playIcon.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Cached row views; riskView, arrowView and arrowLayout are looked up but only arrowView is
     * touched, to hide it.
     */
    private class ViewHolder {
        CheckBox checkBox;
        ImageView thumbnailView;
        ImageView playIcon;
        TextView nameView;
        TextView timeView;
        ImageView riskView;
        TextView sizeView;
        ImageView arrowView;
        RelativeLayout arrowLayout;

    }


    //全选
    public void selectAll() {
        // Marks every bean selected and redraws so all checkboxes show as checked.
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setSelected(true);
        }
        notifyDataSetChanged();
    }


    //全不选
    public void deselectAll() {
        // Clears every flag but does not redraw; the caller must call notifyDataSetChanged for
        // visible checkboxes to update.
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setSelected(false);
        }
    }


    //获取选择的文件
    public ArrayList<FileBean> getSelectedFiles() {
        // Returns a new list in display order holding the same bean objects, so changes to them
        // show in the adapter.
        ArrayList<FileBean> selectedList = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isSelected()) {
                selectedList.add(files.get(i));
            }
        }
        return selectedList;
    }


}
