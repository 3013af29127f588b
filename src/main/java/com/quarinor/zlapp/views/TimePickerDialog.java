/*
 * Shows a time picker as a full-width dialog docked to the bottom of the screen and hands the
 * chosen hour and minute back through OnTimeSetListener. The caller gives the listener together
 * with a tag, which also sets the title, and may preset the wheels with setTime before showing.
 * Both buttons close the dialog, but only the finish button reports the time.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

/**
 * Bottom dialog with an hour and a minute wheel (minutes in steps of 1). The screen gives a tag
 * with the listener (start or end time) and gets it back with the chosen time on confirm.
 */
public class TimePickerDialog extends Dialog implements View.OnClickListener {

    private final TimePickerView timePicker;
    private OnTimeSetListener listener;
    /**
     * The tag comes back unchanged in onTimeSet, so one listener can serve several pickers and
     * tell them apart.
     */
    private String tag;

    public TimePickerDialog(Context context) {
        super(context, R.style.ZLDialog);
        setContentView(R.layout.dialog_time_picker);
        timePicker = (TimePickerView) findViewById(R.id.time_picker);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * A tag starting with "START" gives the start-time title; any other tag, null included, gives
     * the end-time title.
     */
    public void setOnTimeSetListener(OnTimeSetListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
        ((TextView) findViewById(R.id.tv_title)).setText(tag != null && tag.startsWith("START")
                ? R.string.time_picker_start : R.string.time_picker_end);
    }

    public void setTime(int hour, int minute) {
        timePicker.setTime(hour, minute);
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses. Finish reports the current wheel values and then dismisses, and
        // with no listener set it too just dismisses.
        if (v.getId() == R.id.finish && listener != null) {
            listener.onTimeSet(tag, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
        dismiss();
    }

    public interface OnTimeSetListener {
        void onTimeSet(String tag, int hour, int minute);
    }
}
