/*
 * Shows one row per feedback history entry, filling each row's title and date from the entry's
 * getTitle and getTime. Rows are recycled through a holder stored in the view tag. The caller's
 * list is kept by reference rather than copied.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.community.HistoryFeedback;

import java.util.ArrayList;
import java.util.List;

public class HistoryFeedbackAdapter extends BaseAdapter {

    private Context context;

    private List<HistoryFeedback> items = new ArrayList<HistoryFeedback>();

    public HistoryFeedbackAdapter(Context context, List<HistoryFeedback> items) {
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
        // The position doubles as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder holder;
        if (convertView == null) {
            holder = new HistoryHolder();
            // Inflating with the parent and attachToRoot set to false lets the row root's layout
            // parameters take effect without adding the row to the parent twice.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_question_history_list, parent, false);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.date = convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).getTitle());

        holder.date.setText(items.get(position).getTime());


        return convertView;
    }


    static class HistoryHolder {
        TextView title;
        TextView date;

    }
}
