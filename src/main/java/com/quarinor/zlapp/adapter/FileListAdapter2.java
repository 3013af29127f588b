/*
 * Lists FXFile entries as rows whose controls depend on an adapter-wide mode and on per-file
 * flags. In edit mode, files not marked isDict show a checkbox, and getCheckedFiles collects the
 * checked ones. Outside edit mode, a button toggles each file's own action bar. The delete and
 * download buttons act only through events: they post FileIndexEvent or FileIndexSelectEvent on
 * the default EventBus with the file's SMB handle and row position, and subscribers do the work.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.events.FileIndexEvent;
import com.quarinor.zlapp.events.FileIndexSelectEvent;
import com.quarinor.zlapp.models.storage.FXFile;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter2 extends BaseAdapter {


    private Context context;
    private List<FXFile> files;
    private boolean selectable = false;

    private boolean refreshing = false;

    /**
     * Starts in MODE_NORMAL; getView only tests for MODE_EDIT, so MODE_PENDING rows render like
     * normal ones.
     */
    private int mode = MODE_NORMAL;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_EDIT = 11;
    public static final int MODE_PENDING = 12;

    public FileListAdapter2(Context c, List<FXFile> fxFiles){
        this.context = c;
        this.files = fxFiles;
    }


    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Builds a new list on each call by scanning the files in order and skipping null entries; it
     * returns an empty list when nothing is checked.
     */
    public List<FXFile> getCheckedFiles(){
        List<FXFile> list = new ArrayList<>();
        for (FXFile file : files) {
            if(file != null && file.isChecked()){
                list.add(file);
            }
        }
        return list;
    }

    public int getMode(){
        return mode;
    }

    /**
     * Clears every file's check flag before redrawing, so each edit session starts with no
     * selection.
     */
    public void enterEditMode(){
        mode = MODE_EDIT;
        for (FXFile file : files) {
            file.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public void exitEditMode(){
        mode = MODE_NORMAL;
        notifyDataSetChanged();
    }

    /**
     * Changes the mode without notifyDataSetChanged, so visible rows update only on their next
     * bind.
     */
    public void enterPendingMode(){
        mode = MODE_PENDING;
    }

    /**
     * Same as exitEditMode; check flags are left as they are.
     */
    public void reset(){
        exitEditMode();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final FXFile file = files.get(i);
        final FileListHolder holder;
        if(view == null){
            holder = new FileListHolder();
            view = View.inflate(context, R.layout.item_file_list,null);
            
            holder.topBar = (RelativeLayout)view.findViewById(com.selleria.photo.R.id.top);
            holder.icon = (ImageView)view.findViewById(R.id.iv);
            holder.nameText = (TextView)view.findViewById(R.id.tv_name);
            holder.timeText = (TextView)view.findViewById(R.id.tv_time);
            holder.countText = (TextView)view.findViewById(R.id.tv_count);
            holder.divider = view.findViewById(R.id.line);
            holder.checkBox = (ImageView)view.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            holder.indicator = (ImageView)view.findViewById(R.id.iv_indicator);
            holder.bottomBar = (RelativeLayout)view.findViewById(com.selleria.photo.R.id.bottom);
            holder.downloadButton = (RelativeLayout)view.findViewById(R.id.download);
            holder.deleteButton = (RelativeLayout)view.findViewById(R.id.delete);
            holder.showBottomButton =  (RelativeLayout)view.findViewById(R.id.show_bottom);

            view.setTag(holder);
        }else {
            holder = (FileListHolder)view.getTag();
        }
        // Checkbox and expand button never show together: edit mode shows the checkbox, any other
        // mode shows the expand button, and isDict entries get neither.
        holder.checkBox.setVisibility(mode == MODE_EDIT && !file.isDict()? View.VISIBLE:View.GONE);
        holder.showBottomButton.setVisibility(mode != MODE_EDIT && !file.isDict() ? View.VISIBLE:View.GONE);
        holder.bottomBar.setVisibility(file.isShouldShowEditBar()  ? View.VISIBLE:View.GONE);

        // In edit mode the top bar is hidden for entries that are isDict or isUsing.
        holder.topBar.setVisibility(mode == MODE_EDIT && (file.isDict() || file.isUsing()) ? View.GONE:View.VISIBLE);
        holder.bottomBar.setVisibility(!file.isShouldShowEditBar() ? View.GONE:View.VISIBLE);
        // Reads the bottom bar visibility set just above, so it must stay after those calls;
        // icon_back marks a hidden bar and icon_back2 a shown one.
        holder.indicator.setImageResource(holder.bottomBar.getVisibility() == View.GONE ? R.mipmap.icon_back : R.mipmap.icon_back2);
        holder.showBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag lives on the FXFile, not the view, so the expanded state survives
                // recycling; the full notifyDataSetChanged redraws the bar and the indicator.
                file.setShouldShowEditBar(!file.isShouldShowEditBar());
                FileListAdapter2.this.notifyDataSetChanged();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position i is captured at bind time; a recycled view gets a new listener on its
                // next bind.
                EventBus.getDefault().post(new FileIndexEvent(file.getSmbFile(),i));
            }
        });
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new FileIndexSelectEvent(file.getSmbFile(),i));
            }
        });
        holder.checkBox.setImageResource(file.isChecked() ? com.quarinor.communitynative.R.mipmap.icon_fuxuan_orange : com.quarinor.communitynative.R.mipmap.icon_fuxuan_grey);
        holder.nameText.setText(file.getName());
        // Shows "free/total" unless both space strings are empty, in which case the last-modified
        // text is shown; for example free "20G" and total "100G" give "20G/100G".
        holder.timeText.setText(file.getFreeSpace().equals("") && file.getTotalSpace().equals("") ? file.getLastModified() : file.getFreeSpace() + "/" + file.getTotalSpace());
        // file types 8 and 16 show no size
        if (file.getFileType() == 16 || file.getFileType() == 8) {
            holder.countText.setText("");
        } else {
            // The two leading spaces are part of the shown size text.
            holder.countText.setText("  " + file.getFileSize());
        }

        setFileIcon(file.getFileType(), holder.icon);
        return view;
    }

    /**
     * Maps a numeric file type to an icon: 8 and 16 share the file icon, 9 and 10 have their own
     * icons, and 12 uses the same icon as any unlisted type.
     */
    private void setFileIcon(int fileType, ImageView fileIcon) {
        switch (fileType) {
            case 8:
                fileIcon.setImageResource(R.mipmap.file);
                break;
            case 9:
                fileIcon.setImageResource(R.mipmap.icon_video);
                break;
            case 10:
                fileIcon.setImageResource(R.mipmap.pic);
                break;
            case 12:
                fileIcon.setImageResource(R.mipmap.another);
                break;
            case 16:
                fileIcon.setImageResource(R.mipmap.file);
                break;
            default:
                fileIcon.setImageResource(R.mipmap.another);
                break;
        }
    }

    static
    class FileListHolder {
        ImageView icon;
        TextView nameText;
        TextView timeText;
        TextView countText;
        View divider;
        ImageView checkBox;
        RelativeLayout showBottomButton;
        RelativeLayout downloadButton;
        RelativeLayout deleteButton;
        RelativeLayout bottomBar;
        ImageView indicator;
        RelativeLayout topBar;
    }
}
