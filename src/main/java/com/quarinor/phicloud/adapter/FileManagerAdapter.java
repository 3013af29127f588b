/*
 * Shows local files and folders in a list, each with a name, a type icon and a selection checkbox,
 * and collects the entries the user ticked. The constructor relies on the base class's no-argument
 * constructor and fills its own context and files fields. The base items list therefore stays
 * null, and getCount, getView and the selection methods all work on files; setFiles replaces what
 * is shown. Checkbox clicks, selectAll and deselectAll change the selected flag on the FileBean
 * objects themselves and then call the OnCheckBoxCheckListener. That listener is called without a
 * null check, so it must be set first.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerAdapter extends BaseFileAdapter<FileBean> {
    private Context context;
    private List<FileBean> files;
    private OnCheckBoxCheckListener listener;

    @Override
    public Object getItem(int position) {
        // Overridden so the row object comes from files rather than from the base class's items
        // list.
        return getFile(position);
    }

    public void setListener(OnCheckBoxCheckListener listener) {
        this.listener = listener;
    }

    public FileManagerAdapter(Context context, List<FileBean> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        // A null files list gives an empty list, so getFile and getView are not asked for rows in
        // that case.
        return files == null ? 0 : files.size();
    }

    public FileBean getFile(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final FileViewHolder holder;
        // A newly inflated row keeps its looked-up child views in a FileViewHolder tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_file_manager, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_folder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        final FileBean file = files.get(position);
        // Below API 23 the name is shown with spaces removed. A name longer than 35 characters is
        // cut to its first 9 and last 10 characters, taken from the name with its spaces; a
        // 40-character name becomes 9 + 3 + 10 = 22 characters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                holder.nameText.setText(file.getName().toString().replace(" ", ""));
                if (file.getName().toString().length() > 35) {
                    String name = file.getName().toString();
                    holder.nameText.setText(name.substring(0, 9) + "..." + name.substring(name.length() - 10, name.length()));
                }
            } catch (Exception e) {
                // Any failure while shortening, such as a null name, is only printed, and the row
                // keeps whatever text it had before.
                e.printStackTrace();
            }
        } else {
            holder.nameText.setText(file.getName());
        }

        // The checkbox shows only for paths that are not directories. INVISIBLE rather than GONE
        // keeps the checkbox's space in the row layout for folders.
        if (!new File(file.getDir()).isDirectory()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        // Selection is tracked with an OnClickListener, not an OnCheckedChangeListener, so
        // restoring a recycled row's state with setChecked does not toggle the bean.
        holder.checkBox.setChecked(file.isSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click flips the bean's own selected flag, so the selection survives scrolling
                // and is what getSelectedFiles reads later.
                if (file.isSelected()) {
                    file.setSelected(false);
                } else {
                    file.setSelected(true);
                }
                listener.checkBoxCheck();
            }
        });

        // An empty MIME string marks a folder: it gets the folder icon and blank size text. Every
        // branch sets playIcon visibility because a recycled row may still show the play overlay
        // from a video.
        if (file.getMime().equals("")) {
            holder.icon.setImageResource(R.drawable.filelist_icon_folder);
            holder.playIcon.setVisibility(View.GONE);
            holder.sizeText.setText("");
        } else if (getMimeType(file.getMime()) == IMAGE_TYPE) {
            holder.playIcon.setVisibility(View.GONE);
            GlideUtils.loadImageWithPlaceholder(context, file.getDir(), holder.icon, R.drawable.filelist_icon_png);
        } else if (getMimeType(file.getMime()) == AUDIO_TYPE) {
            holder.playIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.icon_myfie_music);
        } else if (getMimeType(file.getMime()) == VIDEO_TYPE) {
            holder.playIcon.setVisibility(View.VISIBLE);
            GlideUtils.loadImageWithPlaceholder(context, file.getDir(), holder.icon, R.drawable.filelist_icon_video);
        } else if (getMimeType(file.getMime()) == EXCEL_TYPE) {
            holder.playIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.filelist_icon_xls);
        } else if (getMimeType(file.getMime()) == PPT_TYPE) {
            holder.playIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.filelist_icon_ppt);
        } else if (getMimeType(file.getMime()) == PDF_TYPE) {
            holder.playIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.filelist_icon_pdf);
        } else if (getMimeType(file.getMime()) == WORD_TYPE) {
            holder.playIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.filelist_icon_word);
        } else if (getMimeType(file.getMime()) == ZIP_TYPE) {
            holder.playIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.filelist_icon_zip);
        } else if (getMimeType(file.getMime()) == TXT_TYPE) {
            holder.playIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.filelist_icon_txt);
        } else {
            holder.playIcon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.filelist_icon_def);
        }


        return convertView;
    }

    public void setFiles(List<FileBean> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public ArrayList<FileBean> getSelectedFiles() {
        // Returns new FileBean objects that carry only the MIME type and path of each selected
        // entry, in list order. With nothing selected the list is empty.
        ArrayList<FileBean> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isSelected()) {
                FileBean bean = new FileBean();
                bean.setMime(files.get(i).getMime());
                bean.setDir(files.get(i).getDir());
                list.add(bean);
            }
        }
        return list;
    }

    public void selectAll() {
        // Selects only entries with a non-empty MIME type, that is files and not folders.
        // deselectAll below clears every entry, folders included.
        for (int i = 0; i < files.size(); i++) {
            if (!files.get(i).getMime().equals("")) {
                files.get(i).setSelected(true);
            }
        }
        listener.checkBoxCheck();
        // Redraws so every visible checkbox picks up the changed flags.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setSelected(false);
        }
        listener.checkBoxCheck();
        notifyDataSetChanged();
    }

    /**
     * Called after any change to the selected flags, whether from a row click, selectAll or
     * deselectAll.
     */
    public interface OnCheckBoxCheckListener {
        public void checkBoxCheck();
    }

    private class FileViewHolder {
        ImageView icon, playIcon;
        TextView nameText, sizeText;
        CheckBox checkBox;
    }

}
