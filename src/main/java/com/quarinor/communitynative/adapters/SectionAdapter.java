/*
 * Shows SectionBean entries in the community_item_section layout. Each row has the name in
 * tv_name, and the iv_arrow arrow appears only when the section's sub-node list is non-empty. A
 * null section list gives no rows.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.SectionBean;

import java.util.List;

/**
 * Sections a post can go to; an arrow marks one that has sub-sections to choose from.
 */
public class SectionAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SectionBean> mSections;

    public SectionAdapter(Context context, List<SectionBean> sections) {
        mContext = context;
        mSections = sections;
    }

    @Override
    public int getCount() {
        return mSections == null ? 0 : mSections.size();
    }

    @Override
    public Object getItem(int position) {
        return mSections.get(position);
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
        SectionBean section = mSections.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(section.getName());
        // Visibility is set both ways because a reused row may come from a section in the other
        // state. A null or empty sub-node list hides the arrow with GONE, so it takes no room.
        boolean hasSub = section.getSubNodes() != null && !section.getSubNodes().isEmpty();
        convertView.findViewById(R.id.iv_arrow).setVisibility(hasSub ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
