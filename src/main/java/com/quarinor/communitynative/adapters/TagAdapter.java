/*
 * Feeds a grid of tags that shows at most twelve cells while collapsed, four per line over three
 * lines, and adds a final toggle cell once the list holds more than twelve tags. getCount, getItem
 * and getItemViewType all derive from the tag count and isCollapsed. Tapping the toggle flips
 * isCollapsed and redraws, which changes how many cells the grid asks for.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.TagTypeModel;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends BaseAdapter {

    private List<TagTypeModel.TagModel> tags = new ArrayList<>();
    private Context mContext;
    /**
     * Stays true until the toggle cell is tapped; it has no effect while there are twelve tags or
     * fewer.
     */
    private boolean isCollapsed = true;
    private static final int PERLINE_COUNT = 4;
    private static final int MIN_LINES = 3;
    private static final int MIN_TAG_COUNT = PERLINE_COUNT * MIN_LINES;
    private static final int TYPE_TAG = 0;
    private static final int TYPE_MORE = 1;

    public TagAdapter(Context context, List<TagTypeModel.TagModel> tags) {
        mContext = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // With 20 tags, collapsed gives 12 cells, tags 0 to 10 plus the toggle at 11; expanded
        // gives 21 cells, tags 0 to 19 plus the toggle at 20. With twelve or fewer tags every cell
        // is a tag.
        if (tags.size() <= MIN_TAG_COUNT) {
            return tags.size();
        } else {
            return isCollapsed ? MIN_TAG_COUNT : tags.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        if (tags.size() <= MIN_TAG_COUNT) {
            return tags.get(position);
        } else {
            // The toggle cell's item is the Boolean collapsed state, not a tag, so callers must
            // check the position before casting.
            return getCount() - 1 == position ? isCollapsed : tags.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The toggle is always the last cell and exists only above twelve tags.
        return tags.size() > MIN_TAG_COUNT && getCount() - 1 == position ? TYPE_MORE : TYPE_TAG;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_TAG) {
            // A new row is inflated on each call whatever convertView holds, so every cell is
            // built from scratch.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
            TagHolder tagHolder = new TagHolder();
            tagHolder.mTagTextView = (TextView) convertView.findViewById(R.id.tv_tag);
            convertView.setTag(tagHolder);
            TagTypeModel.TagModel tagModel = tags.get(position);
            tagHolder.mTagTextView.setText(tagModel.getName());
            tagHolder.mTagTextView.setSelected(tagModel.isSelected());
            // Selected tags get theme orange text along with the selected state; the others are
            // black.
            tagHolder.mTagTextView.setTextColor(mContext.getResources().getColor(tagModel.isSelected() ?
                    R.color.theme_orange : R.color.black));
        } else if (type == TYPE_MORE) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag_more, parent, false);
            MoreHolder moreHolder = new MoreHolder();
            moreHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_tag);
            moreHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_tag);
            moreHolder.mMoreTagLayout = (LinearLayout) convertView.findViewById(R.id.ll_tag);
            convertView.setTag(moreHolder);
            moreHolder.mTextView.setText(isCollapsed ? R.string.community_more : R.string.community_shrink);
            moreHolder.mImageView.setImageResource(isCollapsed ? R.mipmap.icon_tag_down : R.mipmap.icon_tag_up);
            moreHolder.mMoreTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the state and calling notifyDataSetChanged makes the grid re-read
                    // getCount, so the visible cells grow or shrink.
                    isCollapsed = !isCollapsed;
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    public interface OnOptionsClickListener {
        void collapse();
    }

    class TagHolder {
        TextView mTagTextView;
    }

    class MoreHolder {
        TextView mTextView;
        ImageView mImageView;
        LinearLayout mMoreTagLayout;
    }

}
