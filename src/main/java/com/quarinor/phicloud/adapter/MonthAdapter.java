/*
 * Backs a grid or list of four month cells. Tapping a cell sends the current yearMonth joined by
 * "-" to that cell's zero-based position to the OnMonthSelectedListener. yearMonth and the
 * listener must be set before the first tap. The months list is stored and returned through its
 * accessors only.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;

import java.util.List;

public class MonthAdapter extends BaseAdapter {

    private Context context;
    private List<String> months;
    private String yearMonth;
    private OnMonthSelectedListener listener;


    public void setListener(OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    public MonthAdapter(Context context) {
        this.context = context;
    }

    public List<String> getMonths() {
        return months;
    }

    public void setMonths(List<String> months) {
        this.months = months;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    @Override
    public int getCount() {
        // The row count is fixed at four, whatever the months list holds.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no data object, so callers must not rely on getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_month, null);
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.item_month);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is bound again on each call so a recycled cell reports its new position.
        // With yearMonth "X" and position 2 it reports "X-2". A tap before setListener throws
        // NullPointerException.
        viewHolder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMonthSelected(yearMonth + "-" + position);
            }
        });
        return convertView;
    }

    /**
     * Holds the one label view of a recycled month cell.
     */
    private class ViewHolder {
        TextView labelView;
    }

    /**
     * Receives the "yearMonth-position" string of the tapped cell.
     */
    public interface OnMonthSelectedListener {
        void onMonthSelected(String month);
    }


}
