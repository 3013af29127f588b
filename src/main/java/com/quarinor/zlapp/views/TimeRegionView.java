/*
 * Combines a start and an end TimePickerView with an all-day toggle row, and keeps the chosen
 * times as two-digit hour and minute strings. Picker callbacks and the setters keep those strings
 * in step with the wheels, and getStartTime and getEndTime join them into four-character HHmm text
 * such as 0830. Tapping the all-day row flips its selected state. When it becomes selected, the
 * range is pinned to 00:00 through 23:59 or 24:00, depending on allDayEndPoint, and both pickers
 * are disabled.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;

/**
 * 控件：时间选择器复合，包含起始时间和结束时间选择
 */

public class TimeRegionView extends LinearLayout implements View.OnClickListener {

    /**
     * End hour used by the all-day toggle; only 24 is special, giving end strings 24 and 00, while
     * any other value gives 23 and 59.
     */
    int allDayEndPoint = 23;
    private LinearLayout allDayLayout;
    private TimePickerView startPicker;
    private TimePickerView endPicker;
    /**
     * The cached strings start as 00:00 to 23:59, so the getters return a full-day range before
     * any wheel moves.
     */
    private String startHour = "00";
    private String startMinute = "00";
    private String endHour = "23";
    private String endMinute = "59";

    public TimeRegionView(Context context) {
        super(context);
        init();
    }

    public TimeRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        View.inflate(getContext(), R.layout.view_time_region, this);
        initViews();
    }

    private void initViews() {
        allDayLayout = (LinearLayout) findViewById(R.id.ll_all_day);
        startPicker = (TimePickerView) findViewById(R.id.tpv_start);
        endPicker = (TimePickerView) findViewById(R.id.tpv_end);
        allDayLayout.setOnClickListener(this);
        // Only the start wheels are positioned at 00:00 here; the end picker keeps its own initial
        // rows.
        startPicker.setTime(0, 0);
        startPicker.setOnValueChangeListener(new TimePickerView.OnValueChangeListener() {
            @Override
            public void onValueChanged(int hour, int minute) {
                // Callbacks store formatted strings, so a wheel move replaces any time given
                // earlier through setStartTime.
                startHour = formatTime(hour);
                startMinute = formatTime(minute);
            }
        });
        endPicker.setOnValueChangeListener(new TimePickerView.OnValueChangeListener() {
            @Override
            public void onValueChanged(int hour, int minute) {
                endHour = formatTime(hour);
                endMinute = formatTime(minute);
            }
        });
    }

    public void setRange(int hourSize, int minuteSize) {
        startPicker.setRange(hourSize, minuteSize);
        endPicker.setRange(hourSize, minuteSize);
    }

    /**
     * Pads values below 10 with a leading zero: 5 becomes 05, 15 stays 15.
     */
    public String formatTime(int time) {
        String timeStr = String.valueOf(time);
        if (time < 10) {
            timeStr = String.format("0%s", time);
        }
        return timeStr;
    }

    /**
     * Joins the strings without a separator: 08 and 30 give 0830.
     */
    public String getStartTime() {
        return String.format("%s%s", startHour, startMinute);
    }

    public void setStartTime(String time) {
        // Expects at least four characters in HHmm form; 0930 gives hour 09 and minute 30.
        startHour = time.substring(0, 2);
        startMinute = time.substring(2, 4);
        // parseInt turns 09 into 9, which the picker divides by its step to find the row.
        startPicker.setTime(Integer.parseInt(startHour), Integer.parseInt(startMinute));
    }

    public String getEndTime() {
        return String.format("%s%s", endHour, endMinute);
    }

    public void setEndTime(String time) {
        endHour = time.substring(0, 2);
        endMinute = time.substring(2, 4);
        endPicker.setTime(Integer.parseInt(endHour), Integer.parseInt(endMinute));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        startPicker.setEnabled(enabled);
        endPicker.setEnabled(enabled);
    }

    public void setAllDayEndPoint(int allDayEndPoint) {
        this.allDayEndPoint = allDayEndPoint;
    }

    @Override
    public void onClick(View view) {
        // The toggle flips first, so the branch below acts on the new state.
        allDayLayout.setSelected(!allDayLayout.isSelected());
        if (allDayLayout.isSelected()) {
            startPicker.setTime(0, 0);
            // The end wheel shows 24:00 when allDayEndPoint is 24, and otherwise
            // allDayEndPoint:59.
            endPicker.setTime(allDayEndPoint, allDayEndPoint == 24 ? 0 : 59);
            // The strings are set explicitly so that the getters return the all-day range whatever
            // the picker callbacks did.
            startHour = "00";
            startMinute = "00";
            endHour = allDayEndPoint == 24 ? "24" : "23";
            endMinute = allDayEndPoint == 24 ? "00" : "59";
            // Disables this view and both pickers; deselecting enables them again but leaves the
            // all-day times in place.
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }

    public void setAllDay() {
        // Marks the row selected and disables the pickers without touching the cached times or the
        // wheels, unlike onClick.
        allDayLayout.setSelected(true);
        setEnabled(false);
    }

    public void hideMinutePickers() {
        // Hides only the minute wheels; the minute strings keep their last values and still appear
        // in getStartTime and getEndTime.
        startPicker.setMinuteLoopVisible(GONE);
        endPicker.setMinuteLoopVisible(GONE);
    }

    public void setNotLoop() {
        // Moves the end picker to hour 24, minute 0 before looping is turned off on both pickers;
        // the cached end strings are not updated.
        endPicker.setTime(24, 00);
        startPicker.setNotLoop();
        endPicker.setNotLoop();
    }
}
