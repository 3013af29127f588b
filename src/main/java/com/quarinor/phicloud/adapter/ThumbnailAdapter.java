/*
 * Fills a grid with one thumbnail per FileItem and reports taps to an OnThumbnailClickListener.
 * Each thumbnail is loaded from getThumbnail_big through Glide, with icon_file as both placeholder
 * and error image. setItems keeps the list by reference and does not call notifyDataSetChanged, so
 * the caller must trigger the redraw.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
    private List<FileItem> items;
    private Context context;
    private OnThumbnailClickListener listener;
    private ArrayList<View> views = new ArrayList<>();

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    public List<FileItem> getItems() {
        return items;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; a caller that needs the row object reads getItems().get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ThumbnailViewHolder holder;
        if (convertView == null) {
            holder = new ThumbnailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_bp, null);
            holder.image = (ImageView) convertView.findViewById(R.id.img_bp);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.img_play);
            holder.blackMask = convertView.findViewById(R.id.view_black);
            convertView.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }
        // The play overlay and the dark mask are hidden on every bind, so no row in this adapter
        // shows them.
        holder.playIcon.setVisibility(View.GONE);
        holder.blackMask.setVisibility(View.GONE);

        GlideUtils.loadImageWithPlaceholderAndError(context, items.get(position).getThumbnail_big(), holder.image, R.drawable.icon_file, R.drawable.icon_file);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read when the tap happens, not when the row was bound. The listener
                // is called without a null check, so setListener must be called first.
                listener.onThumbnailClick(items.get(position));
            }
        });
        return convertView;
    }

    public interface OnThumbnailClickListener {
        public void onThumbnailClick(FileItem item);
    }

    static class ThumbnailViewHolder {
        ImageView image, playIcon;
        View blackMask;
    }

}
