/*
 * Binds three switches to stored reminder settings. Each switch starts from its AppSettings value
 * and writes any change straight back. No broadcast or other side effect follows a change, so the
 * values matter only where other code reads them.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.util.AppSettings;

/**
 * Notification settings: message reminders, and whether they sound and vibrate.
 */
public class NotifyActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);
        customTitle.setCenterText(getString(R.string.notify_setting_title));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        bind(R.id.sw_msg_reminder, AppSettings.isMsgReminder());
        bind(R.id.sw_voice_reminder, AppSettings.isVoiceReminder());
        bind(R.id.sw_vibration_reminder, AppSettings.isVibrationReminder());
    }

    private void bind(int id, boolean checked) {
        Switch sw = (Switch) findViewById(id);
        // The state is set before the listener is attached, so showing the saved value does not
        // write it back.
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The three settings are stored independently. Turning message reminders off leaves the
        // stored sound and vibration values as they were, and an id matching none of the switches
        // changes nothing.
        int id = button.getId();
        if (id == R.id.sw_msg_reminder) {
            AppSettings.setMsgReminder(checked);
        } else if (id == R.id.sw_voice_reminder) {
            AppSettings.setVoiceReminder(checked);
        } else if (id == R.id.sw_vibration_reminder) {
            AppSettings.setVibrationReminder(checked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        }
    }
}
