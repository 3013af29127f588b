/*
 * Lists the SectionModel.SubNode entries of one section in the same row layout as the section
 * list, showing only each name. A null list gives no rows.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.SectionModel;

import java.util.List;

/**
 * The sub-sections of one section.
 */
public class SubSectionAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SectionModel.SubNode> mSubNodes;

    public SubSectionAdapter(Context context, List<SectionModel.SubNode> subNodes) {
        mContext = context;
        mSubNodes = subNodes;
    }

    @Override
    public int getCount() {
        return mSubNodes == null ? 0 : mSubNodes.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the SubNode itself, so a caller can cast it and read its fields.
        return mSubNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_item_section, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mSubNodes.get(position).getName());
        // The shared layout's arrow is hidden on every row here, since this list has no deeper
        // level. Setting GONE each time keeps recycled rows without the arrow's space.
        convertView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        return convertView;
    }
}
