/*
 * Feeds a list of strings to a drop-down. Each row is the item_popup layout with its string in
 * tv_name, reused through convertView.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.communitynative.R;

import java.util.List;

/**
 * The choices of a drop-down list, one text each.
 */
public class PopupAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mItems;

    public PopupAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // The list must not be null, because it is read here without a check. getItem returns the
        // string itself.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popup, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mItems.get(position));
        return convertView;
    }
}
