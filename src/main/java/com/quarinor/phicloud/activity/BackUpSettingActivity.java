/*
 * Binds four switches to their stored settings and writes each change straight back to
 * AppSettings. bind sets each switch's stored value before attaching the listener, so opening the
 * screen neither rewrites settings nor sends broadcasts. Only switching photo or video backup on
 * sends a local broadcast; the Wi-Fi and charging switches just store their value.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.util.AppSettings;
import android.content.Intent;

/**
 * Photo and video auto-backup settings: which media back up by themselves, over Wi-Fi only or
 * not, and pausing on low battery; the albums covered are chosen in ChooseAlbumActivity. Turning a
 * kind on asks the backup service to check for pending items at once.
 */
public class BackUpSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_setting);
        customTitle.setCenterText(getString(R.string.backup_setting_title));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        // Each switch is checked before its listener is attached, so the stored value is shown
        // without triggering onCheckedChanged.
        bind(R.id.sw_auto_photo, AppSettings.isAutoBackupPhoto());
        bind(R.id.sw_auto_video, AppSettings.isAutoBackupVideo());
        bind(R.id.sw_wifi_only, AppSettings.isBackupOnlyInWifi());
        bind(R.id.sw_pause_by_charge, AppSettings.isAutoPauseBackupByCharge());
        findViewById(R.id.tv_choose_album).setOnClickListener(this);
    }

    private void bind(int id, boolean checked) {
        Switch sw = (Switch) findViewById(id);
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        int id = button.getId();
        if (id == R.id.sw_auto_photo) {
            AppSettings.setAutoBackupPhoto(checked);
            if (checked) {
                // Turning backup off only stores the setting; there is no broadcast to stop work
                // already queued.
                sendLocalBroadcast("check_pv_photo_autobackup");
            }
        } else if (id == R.id.sw_auto_video) {
            AppSettings.setAutoBackupVideo(checked);
            if (checked) {
                sendLocalBroadcast("check_pv_video_autobackup");
            }
        } else if (id == R.id.sw_wifi_only) {
            AppSettings.setBackupOnlyInWifi(checked);
        } else if (id == R.id.sw_pause_by_charge) {
            AppSettings.setAutoPauseBackupByCharge(checked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // title_left_img is the title bar's back image, whose click listener is registered in
        // onCreate.
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_choose_album) {
            startActivity(new Intent(this, ChooseAlbumActivity.class));
        }
    }
}
