/*
 * Shows the chosen tags in an AdapterView, one text row per TagModel displaying its name. It holds
 * the list passed in rather than a copy, reuses recycled rows through a holder kept in the view
 * tag, and uses the position as the item id.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.TagTypeModel;

import java.util.ArrayList;
import java.util.List;

public class ChosenTagAdapter extends BaseAdapter {
    private List<TagTypeModel.TagModel> tags = new ArrayList<>();
    private Context mContext;

    public ChosenTagAdapter(Context context, List<TagTypeModel.TagModel> tags) {
        this.mContext = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagHolder holder;
        // A new row is inflated and its TextView cached in a TagHolder only when no recycled view
        // is offered; recycled rows get that holder back from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chosen_tag, parent, false);
            holder = new TagHolder();
            holder.mTagTextView = (TextView) convertView.findViewById(R.id.tv_tag);
            convertView.setTag(holder);
        } else {
            holder = (TagHolder) convertView.getTag();
        }
        TagTypeModel.TagModel tag = tags.get(position);
        holder.mTagTextView.setText(tag.getName());
        return convertView;
    }

    class TagHolder {
        TextView mTagTextView;
    }
}
