/*
 * Feeds a grid with one image cell per ChatEmoji, showing the drawable resource held in the
 * emoji's id; cells are reused as they scroll.
 */
package com.torretro.wskcss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torretro.wskcss.bean.ChatEmoji;

import java.util.List;

/**
 * One page of the emoji panel: an image cell per emoji.
 */
public class EmojiGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChatEmoji> emojis;

    public EmojiGridAdapter(Context context, List<ChatEmoji> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id means the same emoji only while the list stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects every recycled view to be an ImageView made here; only a new cell gets
        // its size and scale type, while a reused one just changes its image.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // The height is 32 dp in pixels, so at density 2.0 a cell is 64 px tall; the width
            // fills its grid column.
            int size = (int) (32 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        imageView.setImageResource(emojis.get(position).getId());
        return imageView;
    }
}
