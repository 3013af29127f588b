/*
 * Two-wheel hour and minute picker built from an inflated layout that holds two LoopView wheels.
 * Each wheel shows zero-padded labels made by multiplying the row index by a step, so hourStep and
 * minuteStep convert between row index and value in both directions. The steps come from XML
 * attributes before init builds the wheels. Wheel selections update the shared hour and minute
 * fields and pass the pair to one optional OnValueChangeListener, while setTime moves the wheels
 * by dividing the values by the steps.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.views.wheelview.LoopView;
import com.quarinor.zlapp.views.wheelview.OnWheelSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 控件：时间选择器
 */

public class TimePickerView extends LinearLayout {

    /**
     * Value distance between adjacent hour rows; row index times this gives the hour.
     */
    private int hourStep = 1;
    /**
     * Minute step; the default 5 yields 60 / 5 = 12 minute rows, labelled 00 to 55.
     */
    private int minuteStep = 5;
    private LoopView hourView;
    private LoopView minuteView;
    /**
     * Last values reported by the wheels or given to setTime; each callback sends both, so a move
     * on one wheel reports the other wheel's stored value.
     */
    private int hour;
    private int minute;
    /**
     * Sized at 24 labels until setRange replaces it; with the default step of 1 that is 00 to 23.
     */
    private String[] hourItems = new String[24];
    private String[] minuteItems;
    /**
     * Lists handed to the wheels; copyItems appends to them, so they must be empty before each
     * refill or old rows stay in front.
     */
    private List<String> hourList = new ArrayList<>();
    private List<String> minuteList = new ArrayList<>();
    private OnValueChangeListener valueListener;

    public TimePickerView(Context context) {
        super(context);
        init();
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init, because setupViews sizes and labels the wheels from
        // the steps.
        readAttributes(attrs);
        init();
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        init();
    }

    private void init() {
        // Inflation comes first so the wheel ids can be found in setupViews.
        View.inflate(getContext(), R.layout.view_time_picker, this);
        setupViews();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TimePickerView);
        // Values are fetched by position in the TimePickerView styleable array; the defaults match
        // the field initialisers.
        hourStep = ta.getInteger(0, 1);
        minuteStep = ta.getInteger(1, 5);
        ta.recycle();
    }

    /**
     * Rebuilds both wheels with the given row counts and moves both to the first row; e.g.
     * hourSize 12 with step 1 gives 00..11, and minuteSize 4 with step 15 gives 00, 15, 30, 45.
     * The cached hour and minute fields are left unchanged.
     */
    public void setRange(int hourSize, int minuteSize) {
        hourItems = new String[hourSize];
        hourList.clear();
        minuteList.clear();
        fillItems(hourItems, 0, hourStep);
        copyItems(hourList, hourItems);
        minuteItems = new String[minuteSize];
        fillItems(minuteItems, 0, minuteStep);
        copyItems(minuteList, minuteItems);
        hourView.setItems(hourList);
        minuteView.setItems(minuteList);
        hourView.setInitPosition(0);
        minuteView.setInitPosition(0);

    }

    private void setupViews() {
        hourView = (LoopView) findViewById(R.id.loop_view_hour);
        minuteView = (LoopView) findViewById(R.id.loop_view_minute);

        // Minute row count uses integer division, so a step that does not divide 60 drops the
        // remainder: step 7 gives 8 rows, 00 to 49.
        minuteItems = new String[60 / minuteStep];
        fillItems(hourItems, 0, hourStep);
        copyItems(hourList, hourItems);
        fillItems(minuteItems, 0, minuteStep);
        copyItems(minuteList, minuteItems);

        hourView.setFromAddress(false);
        minuteView.setFromAddress(false);

        hourView.setItems(hourList);
        minuteView.setItems(minuteList);
        hourView.setInitPosition(0);
        minuteView.setInitPosition(0);

        hourView.setListener(new OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int index) {
                // Converts row to value: index 3 with step 1 gives hour 3.
                hour = index * hourStep;
                if (valueListener != null) {
                    valueListener.onValueChanged(hour, minute);
                }
            }
        });
        minuteView.setListener(new OnWheelSelectListener() {
            @Override
            public void onWheelSelected(int index) {
                // Index 3 with the default step 5 gives minute 15.
                minute = index * minuteStep;
                if (valueListener != null) {
                    valueListener.onValueChanged(hour, minute);
                }
            }
        });

    }

    public int getCurrentHour() {
        // Reads the wheel's selection rather than the cached field, so the result follows the
        // wheel even before any callback has fired.
        return hourView.getSelectedItem() * hourStep;
    }

    public int getCurrentMinute() {
        return minuteView.getSelectedItem() * minuteStep;
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        // Value-to-row uses integer division, so an off-step value rounds down: minute 17 with
        // step 5 selects row 3, shown as 15, while the minute field keeps 17.
        hourView.setCurrentPosition(this.hour / hourStep);
        minuteView.setCurrentPosition(this.minute / minuteStep);
    }

    /**
     * 功能：向数组中填充值
     *
     * @param items 数组
     * @param start 起始值
     * @param step  步长
     */
    private void fillItems(String[] items, int start, int step) {
        // Label for row i is i*step+start, zero-padded below 10: step 5 and start 0 give 00, 05,
        // 10, 15 and so on.
        for (int i = 0; i < items.length; i++) {
            if (i * step + start < 10) {
                items[i] = String.format("0%s", i * step + start);
            } else {
                items[i] = (i * step + start) + "";
            }
        }
    }

    private void copyItems(List<String> list, String[] items) {
        for (String item : items) {
            list.add(item);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the enabled state on to both wheels so they follow the container.
        hourView.setEnabled(enabled);
        minuteView.setEnabled(enabled);
    }

    public void setNotLoop() {
        hourView.setNotLoop();
        minuteView.setNotLoop();
    }

    public void setMinuteLoopVisible(int visibility) {
        // Only the minute wheel's visibility changes; its stored value and listener stay in place.
        minuteView.setVisibility(visibility);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueListener = listener;
    }

    /**
     * Receives hour and minute values, not row indexes, after either wheel changes.
     */
    public interface OnValueChangeListener {
        void onValueChanged(int hour, int minute);
    }
}
