/*
 * Binds a list of OptionItem entries to rows of a single TextView showing each option's name,
 * reusing inflated rows through a ViewHolder kept in the view tag.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseListAdapter;
import com.quarinor.zlapp.models.custom.OptionItem;

import java.util.List;

public class OptionAdapter extends BaseListAdapter<OptionItem> {

    private List<OptionItem> options;
    private Context context;

    public OptionAdapter(Context context, List<OptionItem> options) {
        // The same list is passed to the base class and kept here, and getView reads this
        // reference to look up each row.
        super(options);
        this.context = context;
        this.options = options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popup, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row reads the option at its position on every bind, so changes to the list appear
        // after the list view redraws.
        OptionItem option = options.get(position);
        holder.nameText.setText(option.getmOptionName());
        return convertView;
    }

    static class ViewHolder {
        private TextView nameText;
    }
}
