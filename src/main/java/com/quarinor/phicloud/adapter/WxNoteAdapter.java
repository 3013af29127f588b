/*
 * Shows saved notes as a list where each row's icon and text depend on the note's type string.
 * Type "1" shows a thumbnail loaded from its URL and the title, "2" a location icon and the
 * description, and any other value a text icon and the description. replaceItems and addItems
 * change the held list in place and refresh the view, and getItems returns that same list.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.WxNoteBean;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;


public class WxNoteAdapter extends BaseAdapter {
    private ArrayList<WxNoteBean> items;
    private Context context;

    public WxNoteAdapter(Context context, ArrayList<WxNoteBean> items) {
        this.context = context;
        this.items = items;
    }

    public ArrayList<WxNoteBean> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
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

    /**
     * Clears the held list, which is the caller's original list, before copying the new items in.
     */
    public void replaceItems(ArrayList<WxNoteBean> list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<WxNoteBean> list) {
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_wx_note, null);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.thumbnailImg);
            holder.smallIcon = convertView.findViewById(R.id.small_icon);
            holder.nameText = convertView.findViewById(R.id.nameText);
            holder.dateText = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        WxNoteBean wxNoteBean = items.get(position);
        // The type is compared with equals on the string, so every note needs a non-null type.
        if(wxNoteBean.getType().equals("1")){
            GlideUtils.loadImageWithPlaceholder(context,wxNoteBean.getThumbnail_url(),holder.thumbnail,R.drawable.ic_link);
            // Each branch sets smallIcon's visibility explicitly, because a recycled row may still
            // carry the state of a row of another type.
            holder.smallIcon.setVisibility(View.GONE);
            holder.nameText.setText(wxNoteBean.getTitle());
        }else if(wxNoteBean.getType().equals("2")){
            holder.thumbnail.setImageResource(R.drawable.ic_location);

            holder.smallIcon.setVisibility(View.VISIBLE);
            holder.smallIcon.setImageResource(R.drawable.ic_small_location);
            holder.nameText.setText(wxNoteBean.getDescription());
        }else {
            holder.thumbnail.setImageResource(R.drawable.filelist_icon_txt);
            holder.smallIcon.setVisibility(View.VISIBLE);
            holder.smallIcon.setImageResource(R.drawable.ic_small_wxmsg);
            holder.nameText.setText(wxNoteBean.getDescription());
        }

        // The time is a numeric string. Long.valueOf throws NumberFormatException for anything
        // else.
        holder.dateText.setText(DateUtils.formatDateMinute(Long.valueOf(wxNoteBean.getTime())));
        return convertView;
    }

    public class ViewHolder{
        ImageView thumbnail;
        ImageView smallIcon;
        TextView nameText;
        TextView subtitle;
        TextView dateText;
    }
}
