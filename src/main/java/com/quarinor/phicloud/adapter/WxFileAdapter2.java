/*
 * Lists WXFileItem entries as folder-like rows with an icon, name, count text and date, reusing
 * rows through a holder kept in the tag. The icon depends only on the row's position, not on the
 * item, and setItems swaps in a new list and redraws.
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
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.util.DateUtils;

import java.util.List;

public class WxFileAdapter2 extends BaseAdapter {

    private List<WXFileItem> items;

    private Context context;

    public WxFileAdapter2(Context context, List<WXFileItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list reference; a null list shows as empty through getCount.
     */
    public void setItems(List<WXFileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        WxFileViewHolder holder;
        // Views are looked up once per inflated row and taken from the tag afterwards.
        if (convertView == null) {
            holder = new WxFileViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_wx_fragment, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailImg);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.ic_arrow_down);
            convertView.setTag(holder);
        } else {
            holder = (WxFileViewHolder) convertView.getTag();
        }
        WXFileItem item = items.get(position);

        // icon
        if (position == 0) {
            // Position 0 always gets the image folder icon and position 1 the video folder icon,
            // so the list's order fixes which entry gets which; any later position, e.g. 4, gets
            // the general file folder icon.
            holder.thumbnail.setImageResource(R.drawable.ic_wx_image_folder);
        } else if (position == 1) {
            holder.thumbnail.setImageResource(R.drawable.ic_wx_video_folder);
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_wx_file_folder);
        }
        // name
        holder.nameText.setText(item.getName());
        holder.countText.setText(item.getSize());

        //time
        try {
            // mTime is formatted to day precision with the yyyy-MM-dd pattern; any exception is
            // logged and the date text is left unchanged.
            holder.timeText.setText(DateUtils.formatDate(item.getmTime(), "yyyy-MM-dd"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private class WxFileViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView timeText;
        TextView countText;
        ImageView arrowIcon;
    }
}
