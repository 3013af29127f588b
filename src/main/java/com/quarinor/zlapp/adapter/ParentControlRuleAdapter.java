/*
 * Shows parent-control rules, each row giving the active weekdays and a time range, with a
 * checkbox replacing the indicator in edit mode. getView turns the rule's 7-character day mask
 * into weekday names with runs compressed, and turns its 4-character start and end strings into an
 * HH:MM~HH:MM range. Leaving edit mode clears every rule's checked flag before redrawing.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个控制规则条目的展示适配器
 *
 *
 */
public class ParentControlRuleAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the list instance passed in; the count, items and rows all read it directly.
     */
    private List<ParentControlListGetModel.ControlItem> rules = new ArrayList<>();
    private boolean editMode = false;

    public ParentControlRuleAdapter(Context context, List<ParentControlListGetModel.ControlItem> rules) {
        this.context = context;
        this.rules = rules;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Unchecks every rule on leaving edit mode, so a later edit session starts with nothing
        // selected.
        if (!this.editMode) {
            for (ParentControlListGetModel.ControlItem rule : rules) {
                rule.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RuleViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_parent_control_rules_list, null);
            holder = new RuleViewHolder();
            holder.checkbox = (ImageView) convertView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            holder.dayView = (TextView) convertView.findViewById(R.id.tv_day);
            holder.indicatorIcon = (ImageView) convertView.findViewById(R.id.iv_indicator);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.line = convertView.findViewById(R.id.line);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (RuleViewHolder) convertView.getTag();
        }

        ParentControlListGetModel.ControlItem rule = rules.get(position);
        holder.dayView.setText(formatDays(rule.getDay()));
        holder.timeView.setText(formatTimeRange(rule.getStartTime(), rule.getEndtime()));

        // 多选情况下隐藏indicatorIcon并显示checkbox
        holder.checkbox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkbox.setSelected(rule.isChecked());
        holder.indicatorIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // With one rule, both borders show and the divider is hidden; otherwise the top border
        // appears on the first row only, and the bottom border replaces the divider on the last.
        holder.line.setVisibility(position == rules.size() - 1 ? View.GONE : View.VISIBLE);
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.bottomLine.setVisibility(position == rules.size() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /*
     * 根据7位的星期字符串（周一至周日，'1'表示生效）描述出工作日
     */
    private String formatDays(String days) {
        // A null mask or one not exactly 7 characters gives an empty string; all ones uses the
        // everyday string.
        if (days == null || days.length() != 7) {
            return "";
        }
        if ("1111111".equals(days)) {
            return context.getString(R.string.everyday);
        } else {
            StringBuffer tempstrings = new StringBuffer();
            // Index 0 is Monday through 6 Sunday. A one-day run ends with ",", a two-day run
            // becomes "A,B,", and three or more become "A~C,". For "1110010", Monday opens a run,
            // Tuesday and Wednesday extend it, the '0' at index 3 closes it as "Mon~Wed,", index 5
            // adds "Sat,", and trimming gives "Mon~Wed,Sat".
            for (int i = 0; i < 7; ++i) {
                if (days.charAt(i) != '0') {
                    tempstrings.append(weekdayName(i));
                    int j = i + 1;
                    int k = i;
                    // 处理连续的几天
                    for (; j < 7; ++j) {
                        if (days.charAt(j) != '1') {
                            if (k - i == 0) {
                                tempstrings.append(",");
                            } else if (k - i == 1) {
                                tempstrings.append(",").append(weekdayName(k)).append(",");
                            } else {
                                tempstrings.append("~").append(weekdayName(k)).append(",");
                            }
                            // i jumps to the closing index, and the outer ++i then steps past it;
                            // that position was not '1', so it cannot start a run.
                            i = j;
                            break;
                        }
                        k = j;
                        // A run that reaches Sunday has no later day to close it, so it is closed
                        // here; for example, "0000011" gives "Sat,Sun,".
                        if (j == 6) {
                            if (k - i == 0) {
                                tempstrings.append(",");
                            } else if (k - i == 1) {
                                tempstrings.append(",").append(weekdayName(k)).append(",");
                            } else {
                                tempstrings.append("~").append(weekdayName(k)).append(",");
                            }
                            i = j;
                            break;
                        }
                    }
                }
            }
            String strings = tempstrings.toString();
            // Strips the single trailing comma; a lone Sunday at i = 6 never enters the inner loop
            // and so adds none.
            if (strings.length() > 0 && strings.charAt(strings.length() - 1) == ',') {
                strings = strings.substring(0, strings.length() - 1);
            }
            return strings;
        }
    }

    // 周几
    private String weekdayName(int i) {
        String tempstrings = "";

        // Indexes outside 0 to 6 match no case and yield an empty string.
        switch (i) {
            case 0:
                tempstrings = context.getString(R.string.monday);
                break;
            case 1:
                tempstrings = context.getString(R.string.tuesday);
                break;
            case 2:
                tempstrings = context.getString(R.string.wednesday);
                break;
            case 3:
                tempstrings = context.getString(R.string.thursday);
                break;
            case 4:
                tempstrings = context.getString(R.string.friday);
                break;
            case 5:
                tempstrings = context.getString(R.string.saturday);
                break;
            case 6:
                tempstrings = context.getString(R.string.sunday);
                break;
        }
        return tempstrings;
    }

    private String formatTimeRange(String start, String end) {
        // Both times must be exactly four characters, split as two plus two; for example, "0830"
        // and "1730" become "08:30~17:30". Anything else yields an empty string.
        if (start == null || end == null || start.length() != 4 || end.length() != 4) {
            return "";
        }
        return String.format("%s:%s~%s:%s", start.substring(0, 2), start.substring(2, 4), end.substring(0, 2), end
                .substring(2, 4));
    }

    static class RuleViewHolder {
        ImageView checkbox;
        TextView dayView;
        TextView timeView;
        ImageView indicatorIcon;
        View line;
        View topLine;
        View bottomLine;
    }
}
