/*
 * Shows a fixed String array as rows of the textview_popup layout, one label per index, reusing
 * rows through a holder stored in the tag.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;

public class PopupTextAdapter extends BaseAdapter {

    private String[] labels;
    private Context context;

    public PopupTextAdapter(Context context, String[] array) {
        this.labels = array;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Row count follows the array length; the array is kept as passed in, not copied.
        return labels.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        PopupTextViewHolder holder = null;
        // Only fresh rows are inflated and searched; recycled ones bring their holder in the tag.
        if (convertView == null) {
            holder = new PopupTextViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.textview_popup, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_popup);
            convertView.setTag(holder);
        } else {
            holder = (PopupTextViewHolder) convertView.getTag();
        }

        // Label i is written whether or not the row was recycled, replacing any old text.
        holder.textView.setText(labels[i]);
        return convertView;
    }

    class PopupTextViewHolder {
        TextView textView;
    }
}
