/*
 * Lists WLAN schedule entries, showing each entry's mode label, day set and time range, decoded
 * from raw fields by the private formatters. Edit mode swaps each row's indicator for a checkbox
 * that mirrors the item's checked flag. The hidden flag makes the list report zero rows without
 * touching the data. Each of setEditMode, hide and show changes a flag and then calls
 * notifyDataSetChanged, so visible rows are rebuilt right away.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.router.HealthSavingListGetModel;

import java.util.List;

public class HealthSavingAdapter extends BaseAdapter {
    private Context context;
    private List<HealthSavingListGetModel.HealthItem> items;

    private boolean editMode = false;

    private boolean hidden = false;

    public HealthSavingAdapter(Context context, List<HealthSavingListGetModel.HealthItem> items) {
        this.context = context;
        this.items = items;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Leaving edit mode clears the checked flag on every item, so the next edit session starts
     * with nothing selected.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (HealthSavingListGetModel.HealthItem item : items) {
                item.setChecked(false);
            }
        }
        this.notifyDataSetChanged();
    }

    public void hide() {
        this.hidden = true;
        this.notifyDataSetChanged();
    }

    public void show() {
        this.hidden = false;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // While hidden, the list reports no rows even though items keep their contents, and
        // getItem still indexes the full list.
        return hidden ? 0 : items.size();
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
        HealthItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_health_saving_list, null);
            holder = new HealthItemHolder();
            holder.checkbox = convertView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            holder.model = convertView.findViewById(R.id.tv_model);
            holder.day = convertView.findViewById(R.id.tv_day);
            holder.time = convertView.findViewById(R.id.tv_time);
            holder.indicator = convertView.findViewById(R.id.iv_indicator);
            holder.line = convertView.findViewById(R.id.line);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);

            convertView.setTag(holder);
        } else {
            holder = (HealthItemHolder) convertView.getTag();
        }
        HealthSavingListGetModel.HealthItem item = items.get(position);
        holder.model.setText(statusLabel(item.getWlanstatus()));
        holder.day.setText(formatDays(item.getDay()));
        holder.time.setText(formatTimeRange(item.getStartTime(), item.getEndTime()));

        holder.checkbox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkbox.setSelected(item.isChecked());

        holder.indicator.setVisibility(editMode ? View.GONE : View.VISIBLE);

        // The separator between rows is dropped on the last row. The top line appears only on the
        // first row, and the bottom line only on the last. A single-item list therefore shows both
        // outer lines and no separator.
        holder.line.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.bottomLine.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Maps the status codes "75", "50" and "25" to mode names; any other code gives an empty
     * label. A null status throws, because switch on a String dereferences it.
     */
    private String statusLabel(String status) {
        String str = "";
        switch (status) {
            case "75":
                str = context.getString(R.string.model_green);
                break;
            case "50":
                str = context.getString(R.string.model_healthy);
                break;
            case "25":
                str = context.getString(R.string.model_sleep);
                break;
            default:
                break;
        }

        return str;
    }

    // days holds seven flags starting with Monday; runs of consecutive days are shown as ranges
    private String formatDays(String days) {
        String str = "";

        // Null input or a length other than 7 gives an empty string. Any character other than '0'
        // starts a run, but only '1' continues it. Setting i = j makes the outer loop resume after
        // the run. Tracing "1101110" gives Monday,Tuesday,Thursday~Saturday, with the trailing
        // comma removed. A set run at index 6 appends only Sunday, because the inner loop never
        // runs there.
        if (days != null && days.length() == 7) {

            if ("1111111".equals(days)) {
                str = context.getString(R.string.everyday);
            } else {

                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < 7; i++) {

                    if (days.charAt(i) != '0') {
                        buffer.append(dayName(i));
                        for (int j = i + 1, k = i; j < 7; j++) {
                            // The run ends at the first non-'1' day, with k as the last day before
                            // it, or at index 6, with k = 6 when that day is '1'. A run of one day
                            // adds a comma, two days list both names, and three or more are joined
                            // with '~'.
                            if (days.charAt(j) != '1' || j == 6) {
                                k = (days.charAt(j) != '1') ? j - 1 : j;

                                if (k - i == 0) {
                                    buffer.append(",");
                                } else if (k - i == 1) {
                                    buffer.append(",").append(dayName(k)).append(",");
                                } else {
                                    buffer.append("~").append(dayName(k)).append(",");
                                }

                                i = j;
                                break;
                            }
                        }
                    }
                }
                str = buffer.toString();
                if (str.length() > 0 && str.charAt(str.length() - 1) == ',') {
                    str = str.substring(0, str.length() - 1);
                }
            }
        }

        return str;
    }

    private String dayName(int day) {
        String str = "";
        switch (day) {
            case 0:
                str = context.getString(R.string.monday);
                break;
            case 1:
                str = context.getString(R.string.tuesday);
                break;
            case 2:
                str = context.getString(R.string.wednesday);
                break;
            case 3:
                str = context.getString(R.string.thursday);
                break;
            case 4:
                str = context.getString(R.string.friday);
                break;
            case 5:
                str = context.getString(R.string.saturday);
                break;
            case 6:
                str = context.getString(R.string.sunday);
                break;
            default:
                break;
        }
        return str;
    }

    private String formatTimeRange(String startTime, String endTime) {
        String str = "";
        // Both times must be four-character strings; otherwise the result is empty. For example,
        // "0830" and "2200" become "08:30~22:00".
        if (startTime != null && endTime != null && startTime.length() == 4 && endTime.length() == 4) {
            str = String.format("%s:%s~%s:%s", startTime.substring(0, 2), startTime.substring(2, 4),
                    endTime.substring(0, 2), endTime.substring(2, 4));
        }
        return str;
    }

    /**
     * Caches a row's child views, attached to the row through setTag.
     */
    static class HealthItemHolder {
        ImageView checkbox;
        TextView model;
        TextView day;
        TextView time;

        ImageView indicator;
        View line;

        View topLine;
        View bottomLine;
    }
}
