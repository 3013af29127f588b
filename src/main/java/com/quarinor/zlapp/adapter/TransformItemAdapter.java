/*
 * Shows transfer tasks in a ListView, one row each with file name, time key, transferred and total
 * size, progress bar, file-type icon, and state icon with text. enterEditMode and exitEditMode
 * switch an edit mode that swaps the state icon for a checkbox, whose image follows each task's
 * removable flag. Tapping the state icon of a restartable task posts a ConfigEvent carrying that
 * task on the default EventBus, and its subscribers do the restart. Rows are recycled through a
 * holder in the view tag, so each bind resets the shown fields.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.backup.TransferTask;
import com.quarinor.zlapp.events.ConfigEvent;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.SmbUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输列表数据适配器
 */
public class TransformItemAdapter  extends BaseAdapter{

    private List<TransferTask> items = new ArrayList<TransferTask>();
    private Context context;
    /**
     * getView reads this for every row, and only the two mode methods change it, each followed by
     * a full redraw.
     */
    private boolean editMode = false;

    public TransformItemAdapter(Context context,List<TransferTask> items) {
        super();
        this.context = context;
        this.items  =items;
    }
    /**
     * Clears the removable flag on every task before the checkboxes appear, so the selection
     * starts empty and each checkbox draws its unselected image.
     */
    public void enterEditMode(){
        editMode = true;
        for (TransferTask items:items) {
            items.setRemovable(false);
        }
        notifyDataSetChanged();
    }
    /**
     * Each task's removable flag stays as it was, and only the visibility of the views changes on
     * the redraw.
     */
    public void exitEditMode(){
        editMode = false;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransferTask task = items.get(position);
        TransformItemViewHolder holder;
        if (convertView == null) {
            holder = new  TransformItemViewHolder();
            convertView = View.inflate(context,R.layout.item_file_transform_list,null);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv);
            holder.stateIcon = (ImageView)convertView.findViewById(R.id.iv_state);
            holder.currentSizeView = (TextView)convertView.findViewById(R.id.tv_current_size);
            holder.sizeView = (TextView)convertView.findViewById(R.id.tv_size);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.checkBox = (ImageView)convertView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress);
            holder.stateView =  (TextView)convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (TransformItemViewHolder)convertView.getTag();
        }
        // type 0 is a download, anything else an upload
        holder.nameView.setText(SmbUtils.getFileName(task.getType() == 0 ? task.getLocalUrl():task.getNetUrl()));
        holder.timeView.setText(task.getSortKey());
        // A zero start offset leaves the current size blank. Otherwise the formatted size gets a
        // trailing space that separates it from the total shown beside it.
        holder.currentSizeView.setText(task.getStart()==0 ?"":FileUtils2.formatFileSize(task.getStart())+" ");
        holder.sizeView.setText(FileUtils2.formatFileSize(task.getLength()));

        // Edit mode shows the checkbox and hides the state icon, and normal mode does the reverse,
        // so a row shows only one of the two.
        holder.checkBox.setVisibility(editMode ? View.VISIBLE:View.GONE);
        holder.stateIcon.setVisibility(editMode ? View.GONE:View.VISIBLE);
        // The image is set even while the checkbox is hidden, so it is already right when edit
        // mode shows it.
        holder.checkBox.setImageResource(task.isRemovable() ? com.quarinor.communitynative.R.mipmap.icon_fuxuan_orange
                : com.quarinor.communitynative.R.mipmap.icon_fuxuan_grey);
        // ProgressBar takes int values, so tasks above 1 GiB are measured in KiB. A 3 GiB task
        // (3221225472 bytes) gets a max of 3145728, and smaller tasks use bytes directly.
        if (task.getLength() > 1024 * 1024 * 1024) {
            int maxSize = (int) (task.getLength() / 1024);
            int currentSize = (int) (task.getStart() / 1024);
            holder.progressBar.setMax(maxSize);
            holder.progressBar.setProgress(currentSize);
        } else {
            holder.progressBar.setMax((int) task.getLength());
            holder.progressBar.setProgress((int) task.getStart());
        }
        setTypeIcon(task.getFileType(),holder.iconView);
        updateStatus(task,holder.stateIcon,holder.progressBar,holder.stateView);
        // The listener is replaced on every bind, so a recycled row never acts for the task it
        // showed before. The state is checked at tap time, not at bind time.
        holder.stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // failed (13) or paused (11) tasks can be restarted
                if(task.getState() == 13 || task.getState() == 11){
                    EventBus.getDefault().post(new ConfigEvent(task));
                }
            }
        });
        return convertView;
    }

    /**
     * Only types 8, 9, 10 and 20 get an icon of their own, and every other value, listed or not,
     * falls to the generic one.
     */
    private void setTypeIcon(int fileType,ImageView imageView){
        switch (fileType){
            case 8:
                imageView.setImageResource(R.mipmap.file);
                break;
            case 9:
                imageView.setImageResource(R.mipmap.icon_video);
                break;
            case 10:
                imageView.setImageResource(R.mipmap.pic);
                break;
            case 11:
                imageView.setImageResource(R.mipmap.another);
                break;
            case 12:
                imageView.setImageResource(R.mipmap.another);
                break;
            case 13:
                imageView.setImageResource(R.mipmap.another);
                break;
            case 15:
                imageView.setImageResource(R.mipmap.another);
                break;
            case 17:
                imageView.setImageResource(R.mipmap.another);
                break;
            case 18:
                imageView.setImageResource(R.mipmap.another);
                break;
            case 19:
                imageView.setImageResource(R.mipmap.another);
                break;
            case 20:
                imageView.setImageResource(R.mipmap.icon_excel);
                break;
            case 21:
                imageView.setImageResource(R.mipmap.another);
                break;
            default:
                imageView.setImageResource(R.mipmap.another);
                break;
        }
    }
    /**
     * Sets the state icon, progress bar visibility and state text from the task's state. Unknown
     * states change none of them, and state 16 clears the text.
     */
    private void updateStatus(TransferTask transferTask,ImageView stateIcon,ProgressBar progressBar, TextView textView){
        switch(transferTask.getState()){
            case 10 :
                progressBar.setVisibility(View.VISIBLE);
                // Type 0 uses a different start icon from every other type, while the text rule
                // below is the same for both.
                if(transferTask.getType() == 0){
                    stateIcon.setImageResource(R.mipmap.icon_start2);
                    // With no extra info and nothing transferred yet, the row reads as waiting.
                    // Otherwise the extra info is shown as it is. getExtraInfo must not return
                    // null here, since equals is called on its result.
                    if(transferTask.getExtraInfo().equals("")&&transferTask.getStart()==0){
                        textView.setText(R.string.waiting);
                    }else {
                        textView.setText(transferTask.getExtraInfo());
                    }


                }else{
                    stateIcon.setImageResource(R.mipmap.icon_start);
                    if(transferTask.getExtraInfo().equals("")&&transferTask.getStart()==0){
                        textView.setText(R.string.waiting);
                    }else {
                        textView.setText(transferTask.getExtraInfo());
                    }
                }
                break;
            // Queued tasks hide the progress bar, and only state 10 makes it visible again.
            case 12 :
                stateIcon.setImageResource(R.mipmap.wait);
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.waiting);
                break;
            case 11 :
                stateIcon.setImageResource(R.mipmap.icon_fail);
                textView.setText(R.string.pause);
                progressBar.setVisibility(View.GONE);
                break;
            case 13 :
                stateIcon.setImageResource(R.mipmap.icon_fail);
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.fail);
                break;
            case 16 :
                stateIcon.setImageResource(R.mipmap.transform_ok);
                progressBar.setVisibility(View.GONE);
                textView.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Holds a row's views, found once at inflation and fetched back from the view tag on reuse.
     */
    static class TransformItemViewHolder{
        TextView nameView;
        ImageView iconView;
        ImageView stateIcon;
        TextView currentSizeView;
        TextView sizeView;
        TextView timeView;
        ImageView checkBox;
        ProgressBar progressBar;
        TextView stateView;
    }
}
