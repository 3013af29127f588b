/*
 * Shows search record strings in a list, one TextView per row, and reuses rows through a holder
 * stored in the row tag.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference.
     */
    private List<String> records = new ArrayList<>();

    public SearchRecordAdapter(Context context, List<String> list) {
        this.context = context;
        this.records = list;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecordViewHolder holder;
        if (null == convertView) {
            // First use inflates the row and caches its text view; recycled rows read the view
            // back from the tag.
            convertView = View.inflate(context, R.layout.item_search_record, null);
            holder = new RecordViewHolder();
            holder.recordText = (TextView) convertView.findViewById(R.id.tv_record);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        holder.recordText.setText(records.get(position));
        return convertView;
    }

    static class RecordViewHolder {
        TextView recordText;
    }
}
