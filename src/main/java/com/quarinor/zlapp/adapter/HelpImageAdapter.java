/*
 * Backs a grid of picked image paths in which one slot acts as an "add picture" tile and the
 * others show the image with a delete area. The last entry of imagePaths is always drawn as the
 * add tile, whatever its value. The slot at addButtonPosition is drawn empty and reported
 * disabled. Taps go to one ActionListener: onAction for the add tile and onActionCode(position)
 * for deleting an image.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.views.ActionListener;

import java.util.List;

public class HelpImageAdapter extends BaseAdapter {

    private List<String> imagePaths;
    private Context context;
    private ActionListener listener;
    /**
     * Index of the slot that is hidden and disabled. It is checked before the last-slot rule, so
     * if it equals the last index that slot shows nothing.
     */
    private int addButtonPosition;

    static class ViewHolder {
        ImageView image;
        ImageView deleteIcon;
        RelativeLayout deleteArea;
    }

    public HelpImageAdapter(Context context, List<String> imagePaths, ActionListener listener, int addButtonPosition) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.listener = listener;
        this.addButtonPosition = addButtonPosition;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the addButtonPosition slot is disabled, so the grid's own item clicks are ignored
        // there.
        return position != addButtonPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The last position always inflates a new view instead of reusing convertView, so the add
        // tile never inherits a recycled image row's listeners or state.
        if (convertView == null || position == imagePaths.size() - 1) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_help_image, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.deleteArea = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == addButtonPosition) {
            holder.image.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteArea.setVisibility(View.GONE);
        } else if (position == imagePaths.size() - 1) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteArea.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.mipmap.add_picture);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            });
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteArea.setVisibility(View.VISIBLE);
            ImageLoader2.loadImageWithPlaceholder(context, imagePaths.get(position), holder.image, -1);
            // Clears the add-tile click handler that a recycled view may carry, so tapping an
            // image does not call onAction.
            holder.image.setOnClickListener(null);
            holder.deleteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the position bound here. The listener is expected to remove that
                        // path from the list and refresh the grid.
                        listener.onActionCode(position);
                    }
                }
            });
        }
        return convertView;
    }
}
