/*
 * Renders each string of the given list as one text row, reusing inflated rows through a holder
 * stored in the view tag. The list is held by reference, so changes the caller makes to it appear
 * after the caller notifies.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

import java.util.List;

/**
 * 类型通用的列表adapter
 */
public class TypeListAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;

    public TypeListAdapter(Context context, List<String> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
        TypeViewHolder holder;
        if (convertView == null) {
            holder = new TypeViewHolder();
            // Inflating against the parent without attaching keeps the row's layout parameters and
            // leaves adding the row to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type_list, parent, false);
            // The text view is found by the tv_product_type id inside item_type_list, so that
            // layout must contain a view with this id.
            holder.typeNameView = (TextView) convertView.findViewById(R.id.tv_product_type);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }
        holder.typeNameView.setText(items.get(position));

        return convertView;
    }

    static class TypeViewHolder {
        TextView typeNameView;
    }
}
