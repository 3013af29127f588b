/*
 * Shows year rows, each holding a grid of months backed by its own MonthAdapter. It also
 * implements the month-selected callback and forwards selections to a stored listener. The
 * listener reaches each MonthAdapter only when a row is first inflated. getItem reads dateList by
 * position, so dateList needs an entry for each position requested.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectAdapter extends BaseAdapter implements MonthAdapter.OnMonthSelectedListener {

    private Context context;
    private List<String> dateList;
    private MonthAdapter.OnMonthSelectedListener listener;

    public TimeSelectAdapter(Context context, List<String> dateList) {
        super();
        this.context = context;
        this.dateList = dateList;
    }

    /**
     * Set this before the list is shown: existing rows keep the listener they were given at
     * inflation, and later calls do not reach them.
     */
    public void setListener(MonthAdapter.OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return dateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Each new row gets its own MonthAdapter in the holder, so a recycled row reuses its
            // adapter.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_time, null);
            holder.yearText = (TextView) convertView.findViewById(R.id.tv_year);
            holder.timeGrid = (NoScrollGridView) convertView.findViewById(R.id.gv_time);
            holder.monthAdapter = new MonthAdapter(context);
            holder.monthAdapter.setListener(listener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.yearText.setText("2017");
        // On every bind the months are reset to a new empty list and the adapter is reattached to
        // the grid.
        holder.monthAdapter.setMonths(new ArrayList<String>());
        holder.timeGrid.setAdapter(holder.monthAdapter);
        return convertView;
    }

    /**
     * Forwards to the stored listener, which must have been set first or this throws a
     * NullPointerException.
     */
    @Override
    public void onMonthSelected(String month) {
        listener.onMonthSelected(month);
    }


    private class ViewHolder {
        TextView yearText;
        NoScrollGridView timeGrid;
        MonthAdapter monthAdapter;
    }
}
